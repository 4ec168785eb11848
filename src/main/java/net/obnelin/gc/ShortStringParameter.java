package net.obnelin.gc;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Parameter kind holding a panel and a text field. As written, every getter returns null and isOK
 * always returns false.
 */
public class ShortStringParameter extends TemplateParameter {
	private JPanel gui;
	private JTextField parameterTF;
	
	/**
	 * Returns an object with the contents of the parameter
	 * @return the parameter object
	 */
	public Object getParameter() {
		return null;
	}
	
	/**
	 * Sets the contents of the parameter based on the object
	 * in value
	 * @param value the object to copy
	 */
	public void setParameter(Object value) {
		
	}
	
	/**
	 * Returns the name of this parameter (this is shown in
	 * the gui)
	 * @return the parameter name
	 */
	public String getParameterName() {
		return null;
	}
	
	/**
	 * Returns whether this parameter has valid data
	 * or not
	 * @return okay/not okay
	 */
	public boolean isOK() {
		return false;
	}
	
	/**
	 * Returns the GUI component to be inserted in the main gui
	 * @return the gui for the main gui
	 */
	public JPanel getGUIComponent() {
		return null;
	}
	
	/**
	 * Returns a panel containing the extra gui for this 
	 * parameter, such as a preview
	 * @return the panel to be shown
	 */
	public JPanel getGUIPanel() {
		return null;
	}
}

package net.obnelin.gc;

import javax.swing.JPanel;

/**
 * Class for template parameters
 * 
 */

public abstract class TemplateParameter {
	
	/**
	 * @return Returns the parameter.
	 */	
	
	public abstract Object getParameter();
	
	/**
	 * @param value The parameter to set.
	 */	
	
	public abstract void setParameter(Object value);
	
	public abstract String getParameterName();
	
	/**
	 * Whether the current value is acceptable; StringParameter requires non-empty text.
	 */
	public abstract boolean isOK();
	
	public abstract JPanel getGUIPanel();
  
}

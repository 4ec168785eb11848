package net.obnelin.gc;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * An extension parameter that display a little description to the user. It returns null
 * as a parameter value. Used in extensions in order to give a little bit more information
 * about the extension parameters.
 */
public class DescParameter extends  TemplateParameter
{
  private JPanel panelConfig = new JPanel();
  private JTextArea text = new JTextArea();


  /**
   * Displays text only. There is no value, so setParameter ignores its argument, getParameter and
   * getParameterName return null, and isOK always reports false.
   */
  public DescParameter(String desc){
    text.setText(desc);
    // Wraps at word boundaries, so long text grows downward instead of widening the panel.
    text.setWrapStyleWord(true);
    text.setLineWrap(true);
    // Transparent so the panel background shows through.
    text.setOpaque(false);
    panelConfig.setLayout(new BorderLayout());
    panelConfig.add(text, BorderLayout.CENTER);
    System.out.println((int)panelConfig.getPreferredSize().getHeight());
  }

  /**
   * Returns the parameter value.
   * This parameter value must be cast back to a proper class type in order to be used.
   * <b>Always returns null</b>
   * @return the parameter value
   */
  public Object getParameter(){return null;}

  /**
   * Returns a null ParameterName.
   * @return null
   */
  public String getParameterName(){return null;}


  /**
   * Always reports the parameter as not OK.
   * @return false
   */
  public boolean isOK(){return false;}

  /**
   * Gets the parameter GUI configuration panel.
   * @return the GUI configuration panel
   */
  public JPanel getGUIPanel()
  {
    return panelConfig;
  }

  /**
   * This method does nothing.
   */
  public void setParameter(Object value){}
}

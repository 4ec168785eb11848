/*
 * Shows a settings panel with combo boxes for a source and a destination profile, but doTransform
 * returns the input unchanged and no method reads the selections. The type, priority, parameter
 * and description methods return 0, null or false.
 */
package net.obnelin.gc;

import java.awt.BorderLayout;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.obnelin.gc.exception.BuildException;
import net.obnelin.gc.exception.BuildWarning;

public class ImageTransform_ICC extends AbstractTransform
  {
  /**
   * The BorderLayout given here is replaced in the constructor by a vertical BoxLayout.
   */
  JPanel panelConfig = new JPanel(new BorderLayout());
  
  JLabel source = new JLabel("Source profile : ");
  JLabel dest = new JLabel("Dest. profile : ");
  
  JComboBox sBox = new JComboBox();
  JComboBox dBox = new JComboBox();
  
  public ImageTransform_ICC()
    {
    // BoxLayout must be built with the container it lays out, here panelConfig, and it stacks the
    // two rows from top to bottom.
    panelConfig.setLayout(new BoxLayout(panelConfig, BoxLayout.Y_AXIS));
    
    JPanel panel1 = new JPanel();
    JPanel panel2 = new JPanel();
    
    panel1.setLayout(new BorderLayout());
    panel2.setLayout(new BorderLayout());
    
    panel1.add(source, BorderLayout.WEST);
    panel1.add(sBox, BorderLayout.CENTER);
    
    panel2.add(dest, BorderLayout.WEST);
    panel2.add(dBox, BorderLayout.CENTER);
    
    panelConfig.add(panel1);
    panelConfig.add(panel2);
    
    // The source list offers three entries and the destination list one.
    sBox.addItem("Source profile");
    sBox.addItem("default sRGB");
    sBox.addItem("Browse for a profile ...");
    
    dBox.addItem("Browse for a profile ...");
    }
  public String getPluginName()
    {
    return "Image Transform : ICC-profiler";
    }
  
  public String getAuthorName()
    {
    return "Pat Doe";
    }

  public String getVersion()
    {
    return "Beta";
    }

  public JPanel getGUIPanel()
    {
    return panelConfig;
    }

  public int getGUIHeight()
    {
    // The height follows the preferred size of the two stacked rows.
    return (int) panelConfig.getPreferredSize().getHeight();
    }

  public TransformImage doTransform(TransformImage data) throws BuildException, BuildWarning
    {
    // The same image object comes back unmodified.
    return data;
    }

  public int getTransformType()
    {
    return 0;
    }

  public int getPriority()
    {
    return 0;
    }

  public String getPluginDesc()
    {
    return null;
    }

  public HashMap getParameters()
    {
    return null;
    }

  public boolean setParameter(String name, String value)
    {
    return false;
    }
  }

package net.obnelin.gc;

import java.util.HashMap;

import javax.swing.JPanel;

public class ImageTransform_ICCProfiler implements ImageTransform
  {
  private JPanel panelConfig = new JPanel();

  /**
   * Returns a blank image of the same size.
   * 
   * @param   data Source image.
   * 
   * @return  New image.
   */
  public TransformImage doTransform(TransformImage data)
    {
    // The result has the source size but none of its pixels or metadata; the source is read only
    // for its dimensions.
    return new TransformImage(data.getWidth(), data.getHeight(), TransformImage.TYPE_INT_RGB);
    }

  /**
   * Returns the transform type. Static.
   * 
   * @return   0
   */
  public int getTransformType()
    {
    return 0;
    }

  /**
   * Returns the plugins priority. Static.
   * 
   * @return   0
   */
  public int getPriority()
    {
    return 0;
    }

  /**
   * Returns the plugin name.
   * 
   * @return   Name.
   */
  public String getPluginName()
    {
    return "Image Transform : ICC Profiler";
    }

  /**
   * Returns the plugins author name.
   * 
   * @return   Name.
   */
  public String getAuthorName()
    {
    return "Pat Doe";
    }

  /**
   * Returns the plugins version.
   * 
   * @return   Version string.
   */
  public String getVersion()
    {
    // Returns null, unlike the other plugins' version strings.
    return null;
    }

  /**
   * Returns the GUI panel for global constructor.
   * 
   * @return   JPanel.
   */
  public JPanel getGUIPanel()
    {
    return panelConfig;
    }

  /**
   * Returns the GUI panel height.
   * 
   * @return   Height.
   */
  public int getGUIHeight()
    {
    // Reports 0 although getGUIPanel returns a non-null, empty panel.
    return 0;
    }

  /**
   * Returns all saveable parameters as pairs.
   * 
   * @return   HashMap of parameters.
   */
  public HashMap getParameters()
    {
    // Returns null rather than an empty map, and setParameter accepts no name.
    return null;
    }

  /**
   * Sets the current plugins parameters.
   * 
   * @param   name Pair name.
   * 
   * @param   value Pair value.
   * 
   * @return  True if success.
   */
  public boolean setParameter(String name, String value)
    {
    return false;
    }
  
  /**
   * Short description of plugin.
   * 
   * @return Description.
   */
  public String getPluginDesc()
    {
    return null;
    }
  }

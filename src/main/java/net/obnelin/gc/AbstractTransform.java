package net.obnelin.gc;

import java.util.HashMap;

import javax.swing.JPanel;

import net.obnelin.gc.exception.BuildException;
import net.obnelin.gc.exception.BuildWarning;

/**
 * Base for image transform plugins. Transforms sort by priority and are equal when plugin name,
 * author and version match.
 */
public abstract class AbstractTransform implements ImageTransform, Comparable
{
  /**
   * Returns the plugin name.
   * @return the plugin name
   */
  public abstract String getPluginName();

  /**
   * Returns the author name.
   * @return the author name
   */
  public abstract String getAuthorName();

  /**
   * Returns the version number.
   * @return the plugin version
   */
  public abstract String getVersion();

  /**
   * Returns the Plugin Description.
   * @return the description
   */
  public abstract String getPluginDesc();

  /**
   * Returns the Plugin Parameters.
   * @return the plugin parameters
   */
  public abstract HashMap getParameters();

  /**
   * Sets a single parameter, where "name" is the parameter name field,
   * as specified in the HashMap plugin parameter getParamaters(), and
   * value is the actual new value of the parameter.
   * @param name the name of the parameter
   * @param value the value of the parameter
   */
  public abstract boolean setParameter(String name,String value);

  /**
   * Returns the type of this plugin.
   * @return the TRANSFORM_TYPE
   */
  public abstract int getTransformType();

  /**
   * Returns the priority of the plugin.
   * <p>The priority is used to order the plugins.
   * @return the priority level.
   */
  public abstract int getPriority();


  /**
   * Performs the actual transformation.
   * @param trans the image to transform
   * @return the transformed image
   */
  public abstract TransformImage doTransform(TransformImage trans) throws BuildException,BuildWarning;

  /**
   * Returns an optional GUI panel for plugin configuration or null.
   * @return null or a GUI panel allowing plugin configuration
   */
  public abstract JPanel getGUIPanel();

  /**
   * Returns the height for the plugin GUI panel.
   * @return the GUI panel height in pixels
   */
  public abstract int getGUIHeight();

  /**
   * Compares two transforms by their priority.
   * @param o the object to compare to
   */
  public int compareTo(Object o)
  {
    ImageTransform it =(ImageTransform) o;
    // Lower priorities sort first. The argument must be an ImageTransform, or the cast throws
    // ClassCastException.
    return ( (getPriority() - it.getPriority())) ;
  }

  /**
   * Two transforms are equal when their plugin name, author name and
   * version match.
   * @param o the object to compare to
   */
  public boolean equals(Object o)
  {
    ImageTransform it = null;

    try {
      // A non-ImageTransform argument makes equals return false instead of throwing.
      it = (ImageTransform) o;
    }
    catch (ClassCastException cce){ return false; }

    // The three strings are joined without a separator, so only the joined text counts: name "ab"
    // with author "c" matches name "a" with author "bc".
    String str1 = getPluginName() + getAuthorName() + getVersion();
    String str2 = it.getPluginName() + it.getAuthorName() + it.getVersion();
    return str1.equals(str2);
  }


    /**
     * This function is provided as a simple API to fire a progress event. A plugin,
     * if using it, can decide to do whatever it wants with the progress reporting.
     *
     * @param heading Heading for the progress
     * @param text Progress text
     * @param percentage Progress percentage
     */
    public void fireProgressEvent(String heading, String text, int percentage)
    {
        GC gc = GC.getInstance();
        // The overall percentage is -1 and the plugin's percentage travels as the sub-progress
        // value. The event goes out through the shared GC instance.
        gc.fireBuildProgressEvent(new BuildProgressEvent(BuildProgressEvent.EVENT_PROGRESS,heading,text,-1,percentage));
    }
}

/*
 * Rotates an image according to its "Orientation" metadata value, which must be in the lower-case
 * form that ImageIO_JPEG.describe produces. Three values lead to PluginUtils.rotateImage with 1, 2
 * or 3; a missing or any other value returns the image unchanged. The settings panel only shows
 * the plugin description as wrapped text.
 */
package net.obnelin.gc;

import java.awt.BorderLayout;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.obnelin.gc.exception.BuildException;
import net.obnelin.gc.exception.BuildWarning;

public class ImageTransform_AutoOrientation extends AbstractTransform implements ImageTransform {
    
    /**
     * Holds only the description text, so getGUIHeight follows its preferred size.
     */
    private JPanel GUI = new JPanel(new BorderLayout());
    
    public ImageTransform_AutoOrientation() {
        JTextArea desc = new JTextArea(getPluginDesc());
        desc.setLineWrap(true);
        desc.setWrapStyleWord(true);
        desc.setOpaque(false);
        GUI.add(desc, BorderLayout.CENTER);
    }
    
    public TransformImage doTransform(TransformImage data) throws BuildException, BuildWarning {
        // Images with no Orientation entry, such as PNG loads with their empty map, pass through
        // untouched.
        if (data.getMetadataValue("Orientation") == null) {
            return data;
        }
        try {
            // Matches describe's output, e.g. "Right side, top (Rotate 90 CW)" becomes "right
            // side, top", which leads to rotateImage(data, 1).
            if (((String) data.getMetadataValue("Orientation")).compareTo("right side, top") == 0) { //rotate right
                return PluginUtils.rotateImage(data, 1);
            } else if (((String) data.getMetadataValue("Orientation")).compareTo("bottom, right side") == 0) { //rotate 180
                return PluginUtils.rotateImage(data, 2);
            } else if (((String) data.getMetadataValue("Orientation")).compareTo("left side, bottom") == 0) { //rotate left
                return PluginUtils.rotateImage(data, 3);
            } else {
                // Any other value, including the upright one, leaves the image as it is.
                return data;
            }
        } catch (java.lang.OutOfMemoryError e) {
            // Running out of memory during a rotation becomes a BuildException.
            throw new BuildException("Out of memory in 'Auto Orientation Filter' plugin!.", true);
        }
    }
    
    public int getTransformType() {
        return 0;
    }
    
    public int getPriority() {
        return 0;
    }
    
    public String getPluginName() { 
        return "Image Transform : Auto Orientation"; 
    }
    public String getAuthorName() {
        return "Sam Carter";
    }
    
    public String getPluginDesc() {
        return "Rotates photos automatically based on the orientation EXIF tag. Requires a camera with an orientation sensor."; 
    }
    public String getVersion() {
        return "1.0 - final";
    }
    
    public JPanel getGUIPanel() {
        return GUI;
    }
    
    public int getGUIHeight() {
        return (int)GUI.getPreferredSize().getHeight();
    }
    
    public HashMap getParameters() {
        return null;
    }
    
    public boolean setParameter(String name, String value) {
        return false;
    }
}

/*
 * Converts an image to gray: it grabs the pixels into an int array, replaces each with a
 * weighted-luminance gray, and draws the array into a new RGB image that carries the source's
 * metadata. There are no settings, so the panel, height, parameter and description methods return
 * null, 0 or false.
 */
package net.obnelin.gc;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.HashMap;

import javax.swing.JPanel;

public class ImageTransform_Grayscale extends AbstractTransform implements ImageTransform
  {
  private JPanel panelConfig = new JPanel();

  public ImageTransform_Grayscale()
    {
    }

  public TransformImage doTransform(TransformImage data)
    {
    TransformImage result = null;
    
    // One int per pixel in row-major order; with the scan size equal to the width, row r starts at
    // offset r * width.
    int[] pixels = new int[data.getWidth() * data.getHeight()];
    PixelGrabber grabber = new PixelGrabber(data, 0, 0, data.getWidth(), data.getHeight(), pixels, 0, data.getWidth());

    try
      {
      grabber.grabPixels();

      for (int pos = 0; pos < data.getHeight() * data.getWidth(); pos++)
        {
        Color source = new Color(pixels[pos]);
        // Weighted luminance
        int component = (int) (.3 * source.getRed() + .59 * source.getGreen() + .11 * source.getBlue());

        // The weights sum to 1, so the gray stays within 0 to 255; red 200, green 100 and blue 50
        // give 124.5, truncated to 124, and the new Color makes the pixel opaque.
        pixels[pos] = new Color(component, component, component).getRGB();
        }

      result = new TransformImage(data.getWidth(), data.getHeight(), TransformImage.TYPE_INT_RGB);
      Graphics graphics = result.createGraphics();
      // The modified array becomes an image through MemoryImageSource, using the same width and
      // scan size it was grabbed with.
      Image image = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(data.getWidth(), data.getHeight(), pixels, 0, data.getWidth()));
      graphics.drawImage(image, 0, 0, null);
      result.setMetadata(data.getMetadata());
      
      return result;
      }
    catch (Exception e)
      {
      }

    // Any exception during grabbing or drawing is swallowed, so the caller gets null instead of an
    // image.
    return null;
    }

  public int getTransformType()
    {
    return ImageTransform.TTYPE_ENHANCE;
    }

  public int getPriority()
    {
    return 0;
    }

  public String getPluginName()
    {
    return "Image Transform : Grayscaler";
    }

  public String getAuthorName()
    {
    return "Pat Doe";
    }

  public String getVersion()
    {
    return "alpha";
    }

  public JPanel getGUIPanel()
    {
    return null;
    }

  public int getGUIHeight()
    {
    return 0;
    }

  public HashMap getParameters()
    {
    return null;
    }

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

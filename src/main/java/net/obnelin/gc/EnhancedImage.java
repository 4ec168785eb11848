/*
 * Holds a BufferedImage together with a metadata map attached through setMetadata;
 * getMetadataValue returns null while no map is set.
 */
package net.obnelin.gc;

import java.awt.image.BufferedImage;
import java.util.HashMap;

public class EnhancedImage extends BufferedImage
{
  private HashMap metadata = null;

  public EnhancedImage(int width, int height, int imageType)
  {
    super(width,height,imageType);
  }

  public HashMap getMetadata()
  {
    return metadata;
  }

  public Object getMetadataValue(String name)
  {
    if (metadata != null)
      return metadata.get(name);
    else
      return null;
  }

  public void setMetadata(HashMap metadata)
  {
    this.metadata = metadata;
  }

}

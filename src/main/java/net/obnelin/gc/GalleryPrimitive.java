package net.obnelin.gc;

/**
 * Common interface for named and described gallery items.
 */

public interface GalleryPrimitive {
  
  public String getName();
  public void setName(String name);
  public String getDesc();
  public void setDesc(String desc);
  
}

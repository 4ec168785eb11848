package net.obnelin.browser.plugins.filebrowser;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obnelin.browser.Busy;
import net.obnelin.gc.PluginUtils;

/**
 * Background thread that reads thumbnails for queued URIs, scales them, and keeps them in an index
 * keyed by URI.
 */
public class ThumbnailManager extends Thread {
  // Shared with the threads that add and look up URIs, so both are synchronized.
  Map         index = null;
  List        queue = null;

  final public static int STATUS_READY   = 2;
  final public static int STATUS_QUEUE   = 1;
  /** Image not ready or available */
  final public static int STATUS_INVALID = 0;
  int maxSize = 2048;
  int collapse = 512;
  
  public ThumbnailManager() {
    index = Collections.synchronizedMap(new HashMap());
    queue = Collections.synchronizedList(new ArrayList());
    // The thread starts as soon as the manager is built.
    start();
  }

  /**
   * Add an image to the load queue
   *
   * @param file URI of the image to add
   * @param e listener notified once the thumbnail is loaded
   */
  public void add(URI file, ThumbnailEvent e) {
    queue.add( new Queue( file, e) );
  }

  /**
   * Get a thumbnail, return
   * null if not loaded
   * Image container if it really exists
   *
   * @param file URI of the image to check
   */
  public Image get(URI file) {
    if( !index.containsKey(file) && !queued(file) ) {
      return null;
    }
    // A URI whose scaling failed is indexed with null, so null also comes back for it.
    if(index.containsKey(file)) {
      return (Image) index.get(file);
    }
    return null;
  }

  /**
   * Check the status of a thumbnail, return
   * one of the STATUS_ constants
   *
   * @param file URI of the image to check
   */
  public int getStatus(URI file) {
    // A URI whose thumbnail could not be scaled is still reported as ready.
    if(index.containsKey(file)) {
      return STATUS_READY;
    }
    if(queued(file)) {
      return STATUS_QUEUE;
    }
    return STATUS_INVALID;
  }

  /**
   * The queue holds Queue entries, so a URI is looked for in their uri fields.
   */
  private boolean queued(URI file) {
    synchronized(queue) {
      for (int i = 0; i < queue.size(); i++) {
        if (((Queue)queue.get(i)).uri.equals(file)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Scales an image to fit into 70x52 pixels
   */
  private Image scale(Image i) {
    int w = 70;
    int h = 52;

    // A null image scales to null. So does an image that runs out of memory below.
    if(i==null) {
      return null;
    }

    double aspect_src = (1.0*w) / h;
    double aspect_dst = (1.0*i.getWidth(null)) / i.getHeight(null);
    int dw;
    int dh;
    if (aspect_src < aspect_dst) {
        dw = w;
        dh = (int)(w / aspect_dst);
    } else {
        dw = (int)(h * aspect_dst);
        dh = h;
    }
    BufferedImage t = null;
    try {
      t = new BufferedImage(dw, dh, BufferedImage.TYPE_INT_RGB);
      Graphics g = t.createGraphics();
      g.drawImage(i, 0, 0, dw, dh, 0, 0, i.getWidth(null), i.getHeight(null), null);
    } catch(java.lang.OutOfMemoryError e) {
      // not enough memory, no thumbnail
      t = null;
    }
    i = null;
    return t;
  }

  public void processQueue() {
    while(queue.size()>0) {
      URI uri = ((Queue)queue.get(0)).uri;
      Image image = PluginUtils.getPluginGenericLoader().readThumbnail(new File(uri));
      // Indexed before the listener is told, so a get() made from setLoaded finds it. A null
      // result is indexed too.
      index.put(uri, scale(image));
      ((Queue)queue.get(0)).event.setLoaded();

      // The entry is removed only after its listener has run.
      queue.remove( 0 );
    }
  }

  public void processIndex() {
  }

  /**
   * Polls every 100 ms. The "thumbs" busy marker is held for each batch.
   */
  public void run() {
    while(true) {
      if(queue.size()>0) {
        Busy.add("thumbs");
        processQueue();
        Busy.remove("thumbs");
      }
      try {
        Thread.sleep( 100 );
      } catch(Exception e) {
      }
    }
  }
}

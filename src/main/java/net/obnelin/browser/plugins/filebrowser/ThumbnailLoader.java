package net.obnelin.browser.plugins.filebrowser;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.swing.JComponent;

import net.obnelin.gc.PluginUtils;

/**
 * A thumbnail loader for a FileBrowser
 */
public class ThumbnailLoader extends Thread {
  /**
   * Holds InfoContainers. The head stays in the queue until it has been processed.
   */
  private   Vector       toDo;
  private   boolean      inProgress = false;
  private   JComponent   view;
  private   boolean      cancel = false;
  private   boolean      paused = false;
  private boolean        newScale = true;

  /**
   * Constructor for the ThumbnailLoader object
   *
   * @param view  component to repaint after each thumbnail
   */
  ThumbnailLoader(JComponent view) {
    super("Thumbnailer");
    toDo = new Vector();
    this.view = view;
  }

  /**
   * Cancels the loading process
   */
  public void cancel() {
    cancel = true;
  }

  /**
   * Adds a node to the load queue
   *
   * @param node  the node whose thumbnail is to be loaded
   */
  public void add(FileNode node) {
    InfoContainer container = new InfoContainer();
    container.node = node;
    toDo.add(container);
  }

  /**
   * Keeps the paused flag as it is
   */
  public void checkPaused() {
    if (paused) {
      paused = true;
    } else {
      paused = false;
    }
  }

  /**
   * Scales an image to fit into 70x52 pixels
   */
  public Image scale(Image i) {
    // E.g. 4000x3000 has aspect 1.33, below 70/52 = 1.35, so the height is fixed and the result is
    // 69x52. 3000x1000 fixes the width instead, giving 70x23.
    int w = 70;
    int h = 52;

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

  /**
   * Clears the load queue
   */
  public void flush() {
    toDo.clear();
  }

  public static Image loader(String filename, boolean quick) {
    return PluginUtils.getPluginGenericLoader().readThumbnail(new File(filename));
  }

  /**
   * Loads and scales the thumbnails of all queued nodes
   */
  public void process() {
    inProgress = true;
    // A cancel given while the queue was empty must not drop this batch.
    cancel = false;
    int bigCount = 0;
    boolean found = false;

    // Go through the loops till all are loaded
    while (toDo.size() > 0) {
      // The flag is reset after flushing so that nodes added later load normally.
      if (cancel) {
        flush();
        cancel = false;
        break;
      }

      InfoContainer container = (InfoContainer) toDo.get(0);
      found = false;

      String filename = container.node.getFile().getAbsolutePath();
      Image tempThumb = loader(filename, false);

      Image scaled = null;

      if (tempThumb != null) {
        if(newScale) {
          scaled = scale(tempThumb);
        } else {
          int w = 60;
          int h = 45;
          double aspect_src = (1.0*w) / h;
          double aspect_dst = (1.0*tempThumb.getWidth(null)) / tempThumb.getHeight(null);

          if( aspect_src<=aspect_dst ) {
            scaled = tempThumb.getScaledInstance(w, -1, Image.SCALE_DEFAULT);
          } else {
            scaled = tempThumb.getScaledInstance(-1, h, Image.SCALE_DEFAULT);
          }
          scaled.flush();
        }
      }
      container.node.thumb = scaled;
      view.revalidate();
      view.repaint();

      // A flush() during the load has already dropped the entry; nodes added since stay queued.
      toDo.remove(container);

      /* Flush some memory */
      if (bigCount > 3) {
        System.gc();
        bigCount = 0;
      }
    }

    System.gc();
    inProgress = false;
  }

  /**
   * Main processing method for the ThumbnailLoader object
   */
  public void run() {
    // Polls every 200 ms. process() runs the queue until it is empty or cancelled.
    while (true) {
      // See if we need to start working?
      if (toDo.size() > 0) {
        if (!inProgress) {
          process();
        }
      }

      try {
        Thread.sleep(200);
      } catch (Exception e) {}
    }
  }
}

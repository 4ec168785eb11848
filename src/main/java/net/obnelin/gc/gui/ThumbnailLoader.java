package net.obnelin.gc.gui;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.swing.JComponent;

import net.obnelin.gc.GC;
import net.obnelin.gc.PluginUtils;

// background preview thumbnails loader...

public class ThumbnailLoader extends Thread {

                /**
                 * Queue of InfoContainer entries. A Vector's methods are synchronized, so the GUI
                 * thread can add while this thread reads and removes.
                 */
                private Vector toDo;

                // this boolean is used so we won't start multiple threads on gc...
                private boolean inProgress = false;

                // this is the stuff we need to update...
                private JComponent view;
                private Gui parent;
                /**
                 * Set from another thread by cancel; process checks it before each entry.
                 */
                private boolean cancel = false;
                private boolean paused = false;

                private boolean newScale = true;

                ThumbnailLoader(Gui parent, JComponent view) {
                    super("Thumbnailer");
                    this.toDo = new Vector();
                    this.view = view;
                    this.parent = parent;
                }

                // cancel the operation...
                public void cancel() {
                    cancel = true;
                }

                public void add(GuiPhoto photo, String filename) {
                    // Nothing is queued while thumbnail loading is switched off in the main
                    // window.
                    if (parent.loadThumbs()) {
                        InfoContainer ic = new InfoContainer();
                        ic.photo = photo;
                        ic.filename = filename;
                        toDo.add(ic);
                    }
                }

                // check if we should be paused...
                public void checkPaused() {
                    if (paused) {
                        // we're paused
                        paused = true;
                    } else {
                        paused = false;
                    }

                }

                public Image scale(Image i) {
                    // Fits the image into the thumbnail box while keeping its aspect ratio.
                    // Example with a 160x120 box (ratio 1.33): a 3000x2000 image (1.5) is wider,
                    // so it becomes 160 by 106. A 2000x4000 image (0.5) becomes 60 by 120.
                    int w = GC.getInstance().getThumbWidth();
                    int h = GC.getInstance().getThumbHeight();

                    double aspect_src = 1.0 * w / h;
                    double aspect_dst = 1.0 * i.getWidth(null) / i.getHeight(null);

                    int dw, dh;
                    if (aspect_src < aspect_dst) {
                        dw = w;
                        dh = (int) (w / aspect_dst);
                    } else {
                        dw = (int) (h * aspect_dst);
                        dh = h;
                    }
                    BufferedImage t;


                    try {
                        t = new BufferedImage(dw, dh, BufferedImage.TYPE_INT_RGB);
                        Graphics g = t.createGraphics();
                        g.drawImage(i, 0, 0, dw, dh, 0, 0, i.getWidth(null), i.getHeight(null), null);
                    } catch (OutOfMemoryError e) {
                        return null;
                    }
                    i = null;
                    return t;
                }

                public void flush() {
                    // Drops all queued entries; thumbnails already stored on photos stay.
                    toDo.clear();
                }

                public static Image loader(String filename, boolean quick) {
                    // Reads a thumbnail-sized image through the generic loader plugin. process
                    // treats null or a zero size as no thumbnail.
                    return PluginUtils.getPluginGenericLoader().readThumbnail(new File(filename));

                }

                public void process() {

                    inProgress = true;
                    // A cancel given while idle (e.g. by clearing the project) must not drop this batch.
                    cancel = false;
                    int bigCount = 0;
                    boolean found = false;
                    // The loop leaves as soon as a build starts, keeping the remaining entries for
                    // run to resume after the build.
                    while ((toDo.size() > 0) && (!(parent.isBuilding()))) {
                        if (cancel) {
                            flush();
                            cancel = false;
                            break;
                        }
                        // Switching thumbnail loading off part-way also empties the queue.
                        if (!parent.loadThumbs()) {
                            flush();
                            break;
                        }
                        // Memory figures are bytes divided by 1,000,000, so 268435456 bytes shows
                        // as 268M. The count includes the entry being loaded, since it is removed
                        // only after processing.
                        Gui.getInstance().setStatus("Loading thumbnails in background (" + toDo.size() + " left)... Current free memory : " + (Runtime.getRuntime().freeMemory() / 1000000) + "M/" + (Runtime.getRuntime().totalMemory() / 1000000) + "M");
                        InfoContainer ic = (InfoContainer) toDo.get(0);

                        found = false;
                        String filename = ic.filename;



                        Image tempThumb = loader(filename, false);
                        Image scaledThumb = null;

                        // A failed read or an image with no size leaves the photo's thumbnail
                        // untouched, but the entry is still removed.
                        if ((tempThumb != null) && (tempThumb.getWidth(null) > 0) && (tempThumb.getHeight(null) > 0)) {

                            if (newScale)
                                scaledThumb = scale(tempThumb);
                            else {
                                // crop / shrink to real thumbnail
                                int w, h;
                                w = GC.getInstance().getThumbWidth();
                                h = GC.getInstance().getThumbHeight();

                                double aspect_src = 1.0 * w / h;
                                double aspect_dst = 1.0 * tempThumb.getWidth(null) / tempThumb.getHeight(null);

                                // Passing -1 for one side makes getScaledInstance keep the aspect
                                // ratio, fixing the width for wide images and the height for tall
                                // ones.
                                if (aspect_src <= aspect_dst)
                                    scaledThumb = tempThumb.getScaledInstance(w, -1, Image.SCALE_DEFAULT);
                                else
                                    scaledThumb = tempThumb.getScaledInstance(-1, h, Image.SCALE_DEFAULT);

                                scaledThumb.flush();
                            }
                            ic.photo.setThumb(scaledThumb);
                        }
                        // and force an update of the preview panel
                        view.revalidate();
                        view.repaint();
                        toDo.remove(0);

                        // if there were enough thumbnails loaded, clean up a bit
                        if (bigCount > 3) {
                            System.gc();
                            bigCount = 0;
                        }
                    }

                    // hint to the vm that we'd like to dump some stuff
                    System.gc();

                    Gui.getInstance().setStatus("");
                    inProgress = false;
                    // The help text tells whether the queue ran out or a build interrupted it.
                    if (!parent.isBuilding()) {
                        parent.setHelp("<b>Thumbnails loaded.</b>");
                    } else {
                        parent.setHelp("<b>Thumbnails loading paused for the duration of the the build.</b>" +

                                "<br><br>Loading the thumbnails while building the gallery would slow down the building a bit too much so it's better to continue after the builder has finished.");
                    }
                }

                public void run() {
                    while (true) {
                        // process runs on this same thread, so run starts a batch only when there
                        // is work, no build is running and no batch is already going.
                        if ((parent.isBuilding()) || (toDo.size() < 1) || ((inProgress))) {
                            //but it's building or paused, so stay put
                        } else {
                            parent.setHelp("<b>Loading thumbnails</b>\n" + "<p>This is done in the background, but does slow down the program for a while. " + "If you don't need the thumbnails, you can <a href=\"http://cancel/\">cancel the loading.</a>.</p>");
                            process();
                        }
                        try {
                            // The 250 ms sleep keeps the idle loop from spinning; an interrupt
                            // only ends the pause early.
                            sleep(250);
                        } catch (Exception e) {
                             // in case it got interrupted
                        }
                    }
                }

            }

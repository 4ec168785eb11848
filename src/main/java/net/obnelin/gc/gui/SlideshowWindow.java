/*
 * Shows the photos of one folder full screen, one after another, on a black window. The
 * constructor keeps only the folder's Photo items, reads the slideshow settings from the Gui
 * singleton and builds a one-second Swing timer. begin starts that timer, and each tick counts
 * down until update loads the next photo through fetchNext, writes its name and description into
 * it with info, and sets it as the label's icon. pos, count, w and h are shared by these methods:
 * fetchNext advances pos and records the image size that info uses for centring. quit stops the
 * timer, brings back the main window and hides this one; it runs after the last photo when looping
 * is off, on a left click, or on any loading error.
 */
package net.obnelin.gc.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.Timer;

import net.obnelin.gc.Folder;
import net.obnelin.gc.Photo;
import net.obnelin.gc.PluginUtils;
import net.obnelin.gc.TransformImage;
import net.obnelin.gc.exception.BuildException;
import net.obnelin.gc.exception.BuildWarning;

// class for creating an image slideshow...
public class SlideshowWindow extends JWindow {
                /**
                 * Black root panel: the picture sits in its centre, and the thumbnail strip is
                 * added to its south edge only while thumbnails are shown.
                 */
                JPanel content = new JPanel(new BorderLayout());
                JLabel picture = new JLabel();

                // the folder we're going to showing the slideshow for
                Folder folder = null;
                // the panel for containing the thumbnails
                JPanel thumbs = new JPanel(new FlowLayout());

                /**
                 * The strip scrolls only sideways, so a long row of thumbnails stays one row high.
                 */
                JScrollPane thumbScroller = new JScrollPane(thumbs, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

                // the list of picture objects
                ArrayList list = null;

                /**
                 * Index of the next photo fetchNext will load. After a load it points one past the
                 * photo on screen, which is why info reads pos - 1.
                 */
                int pos = 0;
                int delay = 1000; // a step of one second
                /**
                 * Replaced in the constructor by the user's slideshow delay.
                 */
                int limit = 5; // approximate time that a picture is shown, in seconds
                /**
                 * Timer ticks left before the next photo. Starting at 0 makes the first tick show
                 * the first photo at once.
                 */
                int count = 0;

                ImageIcon icon_current = null;

                ImageIcon icon_next = null;

                Timer timer = null;

                /**
                 * Width and height of the image last returned by fetchNext, used by info to centre
                 * the text overlay.
                 */
                int w;
                int h;

                private boolean newScale = true;

                private boolean scaleUp = false;

                private boolean showThumbs = false;
                private boolean showInfo = true;
                private boolean loop = false;
                /**
                 * When true, fetchNext may take the rotation from the image's Orientation metadata
                 * instead of the photo's own orientation value.
                 */
                private boolean exifRotate = true;

                /**
                 * Bold label font two points larger than the default, used for every text overlay.
                 */
                Font font = null;

                int lifetime = 0;

                boolean first = true;

                /**
                 * Only Photo items of the folder are kept, in folder order, so pos always indexes
                 * photos. The window covers the whole screen from 0,0, and nothing is shown until
                 * begin starts the timer.
                 */
                public SlideshowWindow(Folder folder) {
                    this.folder = folder;

                    list = new ArrayList();
                    ArrayList files = (ArrayList) folder.getItemCollection();
                    for (int i = 0; i < files.size(); i++) {
                        if (files.get(i) instanceof Photo) {
                            list.add(files.get(i));
                        }
                    }

                    setContentPane(content);
                    font = new Font(picture.getFont().getName(), Font.BOLD, picture.getFont().getSize() + 2);
                    // Settings are read once here, so changes made later in the main window apply
                    // only to a newly built slideshow.
                    showInfo = Gui.getInstance().getSlideshowShowInfo();
                    loop = Gui.getInstance().getSlideshowLoop();
                    limit = Gui.getInstance().getSlideshowDelay();
                    scaleUp = Gui.getInstance().getSlideshowScaleUp();
                    exifRotate = Gui.getInstance().getSlideshowAuto();

                    content.setBackground(Color.BLACK);
                    picture.setOpaque(false);
                    content.add(picture, BorderLayout.CENTER);
                    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
                    setSize((int) d.getWidth(), (int) d.getHeight());
                    setLocation(0, 0);
                    picture.setHorizontalAlignment(JLabel.CENTER);
                    picture.setVerticalAlignment(JLabel.CENTER);

                    // The left button quits and any other button toggles the thumbnail strip. The
                    // same handler is put on the content panel below, so clicks outside the
                    // picture label act alike.
                    picture.addMouseListener(new MouseListener() {

                                public void mouseClicked(MouseEvent me) {
                                    if (me.getButton() == MouseEvent.BUTTON1) {
                                        quit();
                                    } else {
                                        // Flipping showThumbs before calling doThumbs makes
                                        // doThumbs add or remove the strip to match the new state.
                                        if (showThumbs) {
                                            showThumbs = false;
                                            doThumbs();
                                        } else {
                                            showThumbs = true;
                                            doThumbs();
                                        }
                                    }

                                }

                                public void mouseEntered(MouseEvent me) {
                                }

                                public void mouseExited(MouseEvent me) {
                                }

                                public void mousePressed(MouseEvent me) {
                                }

                                public void mouseReleased(MouseEvent me) {
                                }
                            }
                    );

                    content.addMouseListener(new MouseListener() {

                                public void mouseClicked(MouseEvent me) {
                                    if (me.getButton() == MouseEvent.BUTTON1) {
                                        quit();
                                    } else {
                                        if (showThumbs) {
                                            showThumbs = false;
                                            doThumbs();
                                        } else {
                                            showThumbs = true;
                                            doThumbs();
                                        }
                                    }

                                }

                                public void mouseEntered(MouseEvent me) {
                                }

                                public void mouseExited(MouseEvent me) {
                                }

                                public void mousePressed(MouseEvent me) {
                                }

                                public void mouseReleased(MouseEvent me) {
                                }
                            }
                    );

                    // the actionlistener for handling slideshow flow...
                    ActionListener taskPerformer = new ActionListener() {

                                // After each update, count is reset to limit. With limit 5, the
                                // next ticks leave 4, 3, 2, 1 and 0, so the fifth tick loads the
                                // next photo about five seconds later.
                                public void actionPerformed(ActionEvent evt) {
                                    count--;
                                    lifetime++;
                                    if (count <= 0) {
                                        update();
                                        count = limit;
                                    }
                                }
                            };

                    // The timer is created stopped; begin starts it and quit stops it.
                    timer = new Timer(delay, taskPerformer);
                }

                // add the thumbs if showthumbs is enabled...
                public void doThumbs() {
                    // Showing the strip rebuilds every thumbnail label from list. Hiding it
                    // removes the scroller but leaves its labels for the next rebuild to clear.
                    if (showThumbs) {
                        thumbScroller.setBackground(Color.BLACK);
                        thumbs.setBackground(Color.BLACK);
                        content.add(thumbScroller, BorderLayout.SOUTH);
                        // the strip of an earlier showing is emptied, so no thumbnail is doubled
                        thumbs.removeAll();
                        buildThumbs();
                        content.updateUI();

                    } else {
                        content.remove(thumbScroller);
                        content.updateUI();
                    }
                }

                // build the thumbnails if we need to...
                public void buildThumbs() {
                    // Only entries that are GuiPhoto get a thumbnail, built from the photo's
                    // stored thumb image; a click on one passes that photo to select.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) instanceof GuiPhoto) {
                            final GuiPhoto photo = (GuiPhoto) list.get(i);
                            JLabel thumb = new JLabel();
                            thumb.setOpaque(false);
                            thumb.setIcon(new ImageIcon(photo.getThumb()));
                            thumbs.add(thumb);
                            thumb.addMouseListener(new MouseListener() {
                                        // Each listener keeps its own photo, so a click selects
                                        // the photo under that thumbnail rather than the last one
                                        // of the loop.
                                        Photo cur = photo;

                                        public void mouseClicked(MouseEvent me) {
                                            select(cur);
                                        }

                                        public void mouseEntered(MouseEvent me) {
                                        }

                                        public void mouseExited(MouseEvent me) {
                                        }

                                        public void mousePressed(MouseEvent me) {
                                        }

                                        public void mouseReleased(MouseEvent me) {
                                        }
                                    }
                            );
                        }
                    }
                }

                // select a picture to view from the thumbnails...
                public void select(Photo p) {
                    // A photo not in list is ignored. Otherwise the strip is hidden and count is
                    // reset to limit, so the timer waits a full period. Setting pos to the photo's
                    // index makes update show it at once.
                    if (list.contains(p)) {
                        showThumbs = false;
                        doThumbs();
                        count = limit;
                        pos = list.indexOf(p);
                        update();
                    }
                }

                public void stamp(String s) {
                    // Draws straight onto the label's current graphics, outside normal painting,
                    // so the text shows only until the label repaints, for example when update
                    // sets the new icon. The black copy sits one pixel left of and above the white
                    // one, giving a shadow.
                    Graphics g = picture.getGraphics();
                    Image tb = PluginUtils.drawText(s, font, Color.BLACK, 4, 3);
                    Image tf = PluginUtils.drawText(s, font, Color.WHITE, 1, 3);
                    g.drawImage(tb, 3, 0, null);
                    g.drawImage(tf, 4, 1, null);
                }

                public void info(Graphics g) {
                    // Reads pos - 1 because fetchNext has already moved pos past the photo being
                    // shown. The text is drawn into the photo image itself, so it becomes part of
                    // the icon built from it.
                    if (list.get(pos - 1) instanceof Photo) {
                        Photo tpic = (Photo) list.get(pos - 1);
                        if ((tpic.getName() != null) && (tpic.getName().length() > 0)) {
                            Image tb = PluginUtils.drawText(tpic.getName(), font, Color.BLACK, 4, 3);
                            Image tf = PluginUtils.drawText(tpic.getName(), font, Color.WHITE, 1, 3);
                            // Centring example: w of 1440 and a text image 200 wide give x = (1440
                            // - 200) / 2 = 620, with the white copy at 621 and one pixel lower.
                            // The name goes near the top; the description ends 10 pixels above the
                            // bottom edge.
                            g.drawImage(tb, (w - tb.getWidth(null)) / 2, 10, null);
                            g.drawImage(tf, 1 + (w - tb.getWidth(null)) / 2, 11, null);
                        }
                        if ((tpic.getDesc() != null) && (tpic.getDesc().length() > 0)) {
                            Image tb = PluginUtils.drawText(tpic.getDesc(), font, Color.BLACK, 4, 3);
                            Image tf = PluginUtils.drawText(tpic.getDesc(), font, Color.WHITE, 1, 3);
                            g.drawImage(tb, (w - tb.getWidth(null)) / 2, h - tb.getHeight(null) - 11, null);
                            g.drawImage(tf, 1 + (w - tb.getWidth(null)) / 2, h - tb.getHeight(null) - 10, null);
                        }
                    }
                }

                public void quit() {
                    // reset build parameters if we messed around in here...
                    PluginUtils.clearBuildParameters();

                    // Stopping the timer keeps later ticks from calling update after the window is
                    // hidden. The main Gui window is made visible again before this one hides.
                    timer.stop();
                    System.gc();
                    Gui.getInstance().setVisible(true);
                    setVisible(false);
                }

                /**
                 * Loads list[pos] and applies the EXIF orientation when exifRotate is on. Scales
                 * the image to fit the window and records its size in w and h. Returns null after
                 * calling quit when loading, scaling or rotating fails, or when loading gives a
                 * BuildWarning.
                 */
                public Image fetchNext() {
                    // Shows a loading notice over the current picture while the next file is read.
                    stamp("Loading ...");

                    Photo tpic = null;
                    if (list.get(pos) instanceof Photo) {
                        tpic = (Photo) list.get(pos);
                        TransformImage image = null;
                        try {
                            // Each error path calls quit before opening the message dialog and
                            // returns null, which update takes as the sign to stop drawing.
                            image = PluginUtils.getPluginGenericLoader().readImage(new File(tpic.getFilename()));
                        } catch (OutOfMemoryError e) {
                            quit();
                            new MessageDialog(Gui.getInstance(), "Gallery Constructor", "Out of memory error!", "An error occured while trying to load an image. You might want to try to give Java a little bit more memory to use.");
                            return null;
                        } catch (BuildException e) {
                            quit();
                            new MessageDialog(Gui.getInstance(), "Gallery Constructor", "An error occured while loading an image!", "Following error occured : " + e.getMessage());
                            return null;
                        } catch (BuildWarning e) {
                            // the loader gave no image, so the warning ends the show as an error does
                            quit();
                            new MessageDialog(Gui.getInstance(), "Gallery Constructor", "An error occured while loading an image!", "Following warning occured : " + e.getMessage());
                            return null;
                        }
                        int orientation = tpic.getOrientation();
                        if (exifRotate) {
                            try {
                                // Metadata values map to orientation codes: right side, top gives
                                // 1; bottom, right side gives 2; left side, bottom gives 3. Any
                                // other value keeps the photo's own orientation. Any exception
                                // while reading or comparing the value is ignored with the same
                                // result.
                                if (((String) image.getMetadataValue("Orientation")).compareTo("right side, top") == 0) {
                                    orientation = 1;
                                }
                                if (((String) image.getMetadataValue("Orientation")).compareTo("bottom, right side") == 0) {
                                    orientation = 2;
                                }
                                if (((String) image.getMetadataValue("Orientation")).compareTo("left side, bottom") == 0) {
                                    orientation = 3;
                                }
                            } catch (Exception e) {
                            }
                        }

                        // Advanced here, before scaling, so pos already names the following photo
                        // while this one is being prepared.
                        pos++;

                        // check size, and scale if needed...
                        if ((image.getWidth(null) <= getWidth()) &&
                                (image.getHeight(null) <= getHeight()) &&
                                (!scaleUp) && (orientation == 0)) {
                            // all is good, in all other cases we need manipulation
                            w = image.getWidth(null);
                            h = image.getHeight(null);
                            return image;
                        } else {
                            // Reached when the image is larger than the window, scaleUp is on, or
                            // a rotation is due.
                            double t = 0;
                            double px_sx = 1.0;
                            double px_sy = 1.0;
                            BufferedImage bi = null;
                            int sx = image.getWidth(null);
                            int sy = image.getHeight(null);

                            // see if we need to scale and how...
                            if (orientation == 1 || orientation == 3) {
                                // flip the sizes for rotated photos
                                sy = image.getWidth(null);
                                sx = image.getHeight(null);
                                // Orientations 1 and 3 turn the picture a quarter turn, so the fit
                                // is measured with width and height swapped. Example: on a
                                // 1920x1080 window, a 4000x3000 image with orientation 1 has sx
                                // 3000 and sy 4000. That gives factors 0.64 and 0.27, so 0.27
                                // scales it to 1080x810, which becomes 810x1080 after rotating.
                                px_sx = 1.0 * getWidth() / sx;
                                px_sy = 1.0 * getHeight() / sy;
                                // resize so it filles the full screen and centers in the right direction...
                                px_sx = Math.min(px_sx, px_sy);
                                px_sy = px_sx;
                            } else {
                                sx = image.getWidth(null);
                                sy = image.getHeight(null);
                                // Unrotated example: on a 1920x1080 window, a 4000x3000 image
                                // gives factors 0.48 and 0.36, and the smaller one, 0.36, yields
                                // 1440x1080.
                                px_sx = 1.0 * getWidth() / sx;
                                px_sy = 1.0 * getHeight() / sy;
                                // resize so it filles the full screen and centers in the right direction...
                                px_sx = Math.min(px_sx, px_sy);
                                // Using the smaller factor on both axes keeps the aspect ratio and
                                // makes the whole image fit. With scaleUp on, that factor can
                                // exceed 1 and enlarge small images.
                                px_sy = px_sx;
                            }


                            // Scaling is skipped when the size, swapped if needed, already fits
                            // and scaleUp is off, as for a small photo that only needs rotating.
                            if ((sx > getWidth()) || (sy > getHeight()) || (scaleUp)) {
                                // check if we need to scale it, if so, do it...
                                AffineTransform tx = new AffineTransform();
                                tx.scale(px_sx, px_sy);
                                try {
                                    AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_BILINEAR);
                                    // A null destination makes the op create a new image, so
                                    // image itself is left unchanged.
                                    bi = op.filter(image, null);
                                } catch (OutOfMemoryError e) {
                                    quit();
                                    new MessageDialog(Gui.getInstance(), "Gallery Constructor", "Out of memory error!", "An error occured while trying to scaling an image. You might want to try to give Java a little bit more memory to use.");
                                    return null;
                                }
                            } else {
                                // if not, just leave it...
                                bi = image;
                                // bi now holds the same object, so the image reference is dropped.
                                image = null;
                            }
                            Image tbi = null;
                            if (orientation != 0) {
                                // see if we need to rotate, and do it...
                                try {
                                    // The rotated copy replaces bi, whose pixel data is flushed. w
                                    // and h then come from the rotated image, so a quarter turn
                                    // swaps them.
                                    tbi = PluginUtils.rotateImage(bi, orientation);
                                    bi.flush();
                                    bi = null;
                                } catch (OutOfMemoryError e) {
                                    quit();
                                    new MessageDialog(Gui.getInstance(), "Gallery Constructor", "Out of memory error!", "An error occured while trying to rotate an image. You might want to try to give Java a little bit more memory to use.");
                                    return null;
                                }
                                w = tbi.getWidth(null);
                                h = tbi.getHeight(null);
                                return tbi;
                            } else {
                                w = bi.getWidth(null);
                                h = bi.getHeight(null);
                                return bi;
                            }
                        }
                    }
                    return null;
                }

                public void begin() {
                    // Brings the window to the front and starts the timer. On a fresh window,
                    // count is 0, so the first photo appears on the first tick, about one second
                    // later.
                    first = true;
                    toFront();
                    timer.start();
                }

                public void update() {
                    // While photos remain, one is loaded and shown. Past the end, the show
                    // restarts at index 0 when loop is on and the list has entries, and quits
                    // otherwise; the empty check keeps an empty folder from recursing without end.
                    if (pos < list.size()) {
                        Image i = fetchNext();
                        if (i == null) {
                            // error...
                            return;
                        }

                        // Graphics of the loaded image, so info writes into its pixels before it
                        // becomes the icon.
                        Graphics g = i.getGraphics();

                        if (showInfo) {
                            info(g);
                        }

                        icon_current = new ImageIcon(i);
                        picture.setIcon(icon_current);
                    } else {
                        // quit or loop...
                        if (loop && !list.isEmpty()) {
                            pos = 0;
                            update();
                        } else {
                            quit();
                        }
                    }
                }
            }

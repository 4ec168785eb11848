/*
 * Shows, as a full-screen slideshow in a frameless window, the files of one folder whose extension
 * the plugin loader accepts. The constructor collects their paths into list and builds a Swing
 * Timer that ticks once per second. begin starts that timer, and every limit ticks update asks
 * fetchNext for the picture at pos. fetchNext reads it, turns it by its EXIF orientation and fits
 * it to the screen before it goes into the centered label. Reaching the end of the list, a left
 * click or a load failure ends in quit, which stops the timer and makes the browser windows
 * visible again.
 */
package net.obnelin.browser.plugins.preview;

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
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import net.obnelin.browser.Browser;
import net.obnelin.gc.PluginUtils;
import net.obnelin.gc.TransformImage;
import net.obnelin.gc.exception.BuildException;
import net.obnelin.gc.exception.BuildWarning;
import net.obnelin.gc.gui.Gui;
import net.obnelin.gc.gui.MessageDialog;

/**
 * The SlideshowWindow class.
 */
public class SlideshowWindow extends JWindow{

    /**
     * The main content JPanel
     */
    JPanel content = new JPanel(new BorderLayout());

    /**
     * The picture JLabel
     */
    JLabel picture = new JLabel();

    /**
     * The thumbnails JPanel
     */
    JPanel thumbs = new JPanel(new FlowLayout());

    /**
     * The scroll pane that contains the thumbnails JPanel
     */
    JScrollPane sc = new JScrollPane(thumbs,JScrollPane.VERTICAL_SCROLLBAR_NEVER,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    /**
     * The list of images, as an ArrayList
     */
    ArrayList list = null;

    /**
     * The position of the next picture to load
     */
    int pos = 0;

    /**
     * The interval between two pictures (in milliseconds)
     */
    int delay = 1000;    // milliseconds
    
    /**
     * The number of PRINTED seconds between the pictures (for user experience)
     */
     int limit = 5;      // seconds

    /**
     * The actual count-down, in seconds
     */
     int count = 0;

    /**
     * Current icon
     */
    ImageIcon icon_current = null;

    /**
     * Next icon
     */
    ImageIcon icon_next = null;

    /**
     * The refresh timer
     */
    Timer timer = null;

    /**
     * Width of the picture
     */
    int w;

    /**
     * Height of the picture
     */
    int h;

    /**
     * Tells if we have a new scale
     */
    private boolean newScale = true;

    /**
     * folder must be a directory that can be listed, since listFiles returns null otherwise and
     * files.length then throws. Paths are kept in listing order, which File.listFiles does not
     * promise to be sorted.
     */
    public SlideshowWindow(File folder)
    {
        list = new ArrayList();
        File files[] = folder.listFiles();
        String filename = null;
        for (int i=0 ; i<files.length ; i++)
        {
            if (files[i].isFile())
            {
                filename = files[i].getAbsolutePath();
                // A file is kept when the text after its last dot, lowercased, occurs anywhere in
                // the loader's lowercased extension string; this is a substring test, so any part
                // of a listed extension also passes.
                if (PluginUtils.getPluginGenericLoader().getFileExtension().toLowerCase().indexOf(filename.substring(filename.lastIndexOf(".") + 1).toLowerCase()) != -1)
                {
                    list.add(filename);
                    System.out.println(filename);
                }
            }
        }

        setContentPane(content);

        // Bold and two points larger than the label's default font; stamp draws with it.
        font = new Font(picture.getFont().getName(),Font.BOLD,picture.getFont().getSize() + 2);

        /**
         * Test parameters
         */
        showInfo = false;
        // These assignments override the field initializers, including those of fields declared
        // further down, because Java runs every field initializer before the constructor body. So
        // the slideshow stops at the end of the list, changes picture every 3 ticks, always takes
        // the scaling path and applies EXIF rotation.
        loop = false;
        limit = 3;
        scaleUp = true;
        exifRotate = true;

        content.setBackground(Color.BLACK);

        picture.setOpaque(false);

        content.add(picture,BorderLayout.CENTER);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Covers the whole default screen; fetchNext fits pictures to this size through getWidth
        // and getHeight.
        setSize((int)screenSize.getWidth(),(int)screenSize.getHeight());
        setLocation(0,0);

        picture.setHorizontalAlignment(SwingConstants.CENTER);
        picture.setVerticalAlignment(SwingConstants.CENTER);

        // A left click on the label ends the slideshow; the label fills the CENTER of the
        // BorderLayout, so most clicks land on it rather than on content.
        picture.addMouseListener(new MouseListener(){
            public void mouseClicked(MouseEvent event)
            {
                if (event.getButton() == MouseEvent.BUTTON1)
                {
                    quit();
                }
            }

            public void mouseEntered(MouseEvent event)
            {
            }
            public void mouseExited(MouseEvent event)
            {
            }
            public void mousePressed(MouseEvent event)
            {
            }
            public void mouseReleased(MouseEvent event)
            {
            }
        });

        // Same left-click exit for clicks that reach the content panel itself.
        content.addMouseListener(new MouseListener(){
            public void mouseClicked(MouseEvent event)
            {
                if (event.getButton() == MouseEvent.BUTTON1)
                {
                    quit();
                }
            }

            public void mouseEntered(MouseEvent event)
            {
            }
            public void mouseExited(MouseEvent event)
            {
            }
            public void mousePressed(MouseEvent event)
            {
            }
            public void mouseReleased(MouseEvent event)
            {
            }
        });

        // Runs once per tick. count starts at 0, so the first tick loads a picture at once. After
        // update sets count to 3, the next ticks give 2, 1, 0, so a new picture comes every third
        // tick, 3 seconds apart with delay 1000. lifetime counts every tick.
        ActionListener taskPerformer = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                count--;
                lifetime ++;
                if (count <= 0)
                {
                    update();
                    count = limit;
                }
            }
        };

      // A Swing Timer fires on the event dispatch thread every delay milliseconds; it does not run
      // until begin starts it.
      timer = new Timer(delay, taskPerformer);
    }

    /**
     * This method stamps a title on a JLabel with a shadow.
     */
    public void stamp(String text)
    {
        // Draws straight onto the label's current Graphics, so the text is not kept: the label's
        // next repaint, such as the one after setIcon, paints over it.
        Graphics g = picture.getGraphics();

        Image image = PluginUtils.drawText(text,font,Color.BLACK,4,3);
        Image image2 = PluginUtils.drawText(text,font,Color.WHITE,1,3);
        // The black copy sits one pixel left of and above the white one, which shows as a shadow
        // behind the text.
        g.drawImage(image,3,0,null);
        g.drawImage(image2,4,1,null);
    }


    /**
     * Tells if we must scale the picture up
     */
    private boolean scaleUp = false;

    /**
     * This method stops the slideshow.
     */
    public void quit()
    {
        // Stopping the timer keeps later ticks from calling update after the slideshow has ended.
        PluginUtils.clearBuildParameters();
        timer.stop();
        System.gc();
        Gui.getInstance().setVisible(true);
        Browser.getInstance().setVisible(true);
        setVisible(false);
    }

    /**
     * Tells if we must show the thumbnails
     */
    private boolean showThumbs = false;

    /**
     * Tells if we must show the information
     */
    private boolean showInfo = true;

    /**
     * Font used for showing information : same as the one used by the
     * JLabel default
     */
    Font font = null;

    /**
     * Tells if the slideshow must be a loop
     */
    private boolean loop = false;

    /**
     * Tells if we must use EXIF rotate information
     */
    private boolean exifRotate = true;

    /**
     * The life time of this instance
     */
    int lifetime = 0;

    /**
     * This method fetches and returns the next picture to load, as
     * a transform-friendly image.
     */
    public Image fetchNext()
    {
        // Reads the picture at pos, applies its EXIF orientation when exifRotate is set, and fits
        // it to the window. On an out-of-memory error, build error or warning it quits, shows a
        // dialog and returns null.
        stamp("Loading ...");

        // pos must be below list.size(); update checks this before calling.
        String filename = (String)list.get(pos);

        TransformImage tempThumb = null;
        try {
            tempThumb = PluginUtils.getPluginGenericLoader().readImage(new File(filename));
        }
        catch (OutOfMemoryError e){
            quit();
            new MessageDialog(Browser.getInstance(),"Gallery Constructor","Out of memory error!","An error occured while trying to load an image. You might want to try to give Java a little bit more memory to use.");
            return null;
        }

        catch (BuildException e){
            quit();
            new MessageDialog(Browser.getInstance(),"Gallery Constructor","An error occured while loading an image!","Following error occured : " + e.getMessage());
            return null;

        }

        catch (BuildWarning warning){
            quit();
            new MessageDialog(Browser.getInstance(),"Gallery Constructor","A warning occured while loading an image!","Following warning occured : " + warning.getMessage());
            return null;
        }

        int orientation = 0;

        HashMap hash = PluginUtils.getPluginGenericLoader().getMetadata(new File(filename));
        String orientationText = null;
        if (hash != null)
            orientationText = (String)hash.get("Orientation");

        // Only three Orientation texts are recognised, coded 1, 2 and 3; any other text or a
        // missing tag leaves 0, meaning no rotation.
        if ((exifRotate) && (orientationText != null))
        {
            try {
                if (orientationText.compareTo("right side, top") == 0)
                    orientation = 1;
                if (orientationText.compareTo("bottom, right side") == 0)
                    orientation = 2;
                if (orientationText.compareTo("left side, bottom") == 0)
                    orientation = 3;
            }
            catch (Exception e){}
        }


        // pos advances only after a successful read, so after a failure it still points at the
        // file that failed.
        pos++;

        // A picture that already fits, with no scaling up asked and no rotation, is returned
        // unchanged. With scaleUp set true in the constructor, this path is not taken.
        if ((tempThumb.getWidth(null) <= getWidth()) && (tempThumb.getHeight(null) <= getHeight()) && (scaleUp == false) && (orientation == 0))
        {
            w = tempThumb.getWidth();
            h = tempThumb.getHeight();
            return tempThumb;
        }

        double radians = 0;
        double scalex = 1.0;
        double scaley = 1.0;

        BufferedImage thumb = null;
        int px = tempThumb.getWidth();
        int py = tempThumb.getHeight();

        // Codes 1 and 3 swap width and height before fitting; the single factor is the smaller of
        // the two ratios, keeping the aspect ratio. On a 1920x1080 screen a 4000x3000 photo gives
        // 0.48 and 0.36, so 0.36 and 1440x1080; with code 1, px 3000 and py 4000 give 0.64 and
        // 0.27, so 0.27, a 1080x810 scaled image handed to rotateImage.
        if ((orientation == 1) || (orientation == 3))
        {
            py = tempThumb.getWidth();
            px = tempThumb.getHeight();
            scalex = 1.0 * getWidth()/px;
            scaley = 1.0 * getHeight()/py;
            scalex = Math.min(scalex,scaley);
            scaley = scalex;
        }
        else {
            px = tempThumb.getWidth();
            py = tempThumb.getHeight();
            scalex = 1.0 * getWidth()/px;
            scaley = 1.0 * getHeight()/py;
            scalex = Math.min(scalex,scaley);
            scaley = scalex;
        }

        // Skipped while scaleUp is true; otherwise a picture already within the screen keeps its
        // size and only goes on to rotation.
        if ((px <= getWidth()) && (py <= getHeight()) && (scaleUp == false))
        {
            thumb = tempThumb;
        }
        else {
            // filter with a null destination allocates a new image at the scaled size, which can
            // raise OutOfMemoryError for large pictures.
            AffineTransform tx = new AffineTransform();
            tx.scale(scalex, scaley);
            AffineTransformOp op;
            try {
              op = new AffineTransformOp(tx,
            AffineTransformOp.TYPE_BILINEAR);
              thumb = op.filter(tempThumb, null);
            }
            catch (OutOfMemoryError e){
                quit();
                new MessageDialog(Browser.getInstance(),"Gallery Constructor","Out of memory error!","An error occured while trying to scaling an image. You might want to try to give Java a little bit more memory to use.");
                return null;
            }

        }

        // flush releases the scaled image once the rotated copy exists; w and h then come from the
        // rotated image.
        if (orientation != 0)
        {
            Image i = null;
            try {
                i = PluginUtils.rotateImage(thumb,orientation);
                thumb.flush();
            }
            catch (OutOfMemoryError e){
                quit();
                new MessageDialog(Browser.getInstance(),"Gallery Constructor","Out of memory error!","An error occured while trying to rotate an image. You might want to try to give Java a little bit more memory to use.");
                return null;
            }
            w = i.getWidth(null);
            h = i.getHeight(null);
            return i;
        }

        w = thumb.getWidth();
        h = thumb.getHeight();
        return thumb;

    }

    boolean first = true;

    /**
     * This method begins the slideshow.
     */
    public void begin()
    {
        // With count still 0 from construction, the first picture appears one second later, on the
        // first tick.
        first = true;
        toFront();
        timer.start();
    }

    /**
     * This method refreshes the background image
     */
    public void update()
    {
        // With an empty list, the first tick already lands in the branches below, so with loop
        // false the slideshow quits at once.
        if (pos < list.size())
        {
            Image i = fetchNext();
            // null means fetchNext has already called quit and shown a dialog.
            if (i == null)
                return;
            i.getGraphics();

            // setIcon repaints the label, which centers the icon by the alignment set in the
            // constructor and covers the Loading text.
            icon_current = new ImageIcon(i);

            picture.setIcon(icon_current);
            return;
        }
        else if (loop == false)
        {
            quit();
        }
        else
        {
            // With loop set, wraps to the first file and loads it within the same tick.
            pos = 0;
            update();
        }
    }
}

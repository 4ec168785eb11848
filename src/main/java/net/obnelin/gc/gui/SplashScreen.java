/*
 * Builds a 580x380 splash window whose outer border is blended with a capture of the desktop
 * behind it, then shows it centred for two seconds before hiding it. run builds the image through
 * doSplash, then centres, shows, sleeps and hides the window. setText changes the line of text
 * shown at the top right over the image.
 */
package net.obnelin.gc.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

import net.obnelin.gc.GC;

public class SplashScreen extends JWindow implements Runnable {

    JLabel imageLabel = new JLabel();
    JLabel textLabel = new JLabel();

    GridLayout gridLayout1 = new GridLayout();

    /**
     * Captures the given screen area with a Robot. Any failure is swallowed and gives null.
     */
    BufferedImage getDesktop(Rectangle r) {
        BufferedImage i = null;
        try {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            toolkit.sync();
            Robot robot = new Robot();
            robot.setAutoDelay(0);
            robot.setAutoWaitForIdle(false);
            i = robot.createScreenCapture(r);
        }
        catch (Exception e) {
        }
        return i;
    }

    public void setText(String s) {
        textLabel.setText(s);
    }

    public void run() {
        try {
            doSplash();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        validate();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = this.getSize();
        // The window size is clamped to the screen, so the centring offsets are never negative.
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
        this.setVisible(true);

        try {
            // The window is hidden after the two-second pause whether or not the sleep is
            // interrupted.
            Thread.sleep(2 * 1000);
        }
        catch (InterruptedException e) {
            this.hide();
        }
        this.hide();
    }

    private void doSplash() throws Exception {

        ClassLoader loader = getClass().getClassLoader();

        // 220400 is 580 * 380: one packed RGB int per pixel of the splash.
        int source_bitmap[] = new int[220400];	//size of image (width * height) 220400
        int dest_bitmap[] = new int[220400];

        getLocation();
        this.setSize(new Dimension(580, 380));

        imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // load the image before we make it so it will look a little bit better

        ImageIcon temp_image = GC.loadIcon("images/splash-new2.jpg");
        PixelGrabber temp_grab = new PixelGrabber(temp_image.getImage().getSource(), 0, 0, 580, 380, source_bitmap, 0, 580);
        try {
            temp_grab.grabPixels();
        }
        catch (Exception ie) {
        }

        // The source reads dest_bitmap itself, so the pixels written by the loop below are the
        // ones createImage shows.
        MemoryImageSource mic = new MemoryImageSource(580, 380, dest_bitmap, 0, 580);

        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The capture is taken before the window is shown, so it holds what lies behind the
        // centred splash; its top-left matches the splash's top-left corner.
        BufferedImage screengrab = getDesktop(new Rectangle((int) (screenSize.width / 2.0 - 290), (int) (screenSize.height / 2.0 - 190), (int) (screenSize.width / 2.0 + 290), (int) (screenSize.height / 2.0 + 190)));

        // blend the border of the splash image with the desktop behind it, using the red channel as mix factor
        for (int y = 0; y < 380; y++) {
            for (int x = 0; x < 580; x++) {
                Color c1 = new Color(source_bitmap[y * 580 + x]);
                // Pixels with x from 40 to 540 and y from 40 to 340 are copied as they are. Border
                // pixels mix in the desktop, weighted by the splash's red value: red 51 gives 0.2,
                // so 20% desktop and 80% splash. Red 255 shows only the desktop, and red 0 only
                // the splash.
                if ((x >= 40) && (x <= 540) && (y >= 40) && (y <= 340)) {
                    dest_bitmap[y * 580 + x] = c1.getRGB();
                }
                else {
                    Color c2 = new Color(screengrab.getRGB(x, y));
                    double mix1 = c1.getRed();
                    mix1 = mix1 / 255;
                    Color c3 = new Color((int) (mix1 * c2.getRed() + (1 - mix1) * c1.getRed()), (int) (mix1 * c2.getGreen() + (1 - mix1) * c1.getGreen()), (int) (mix1 * c2.getBlue() + (1 - mix1) * c1.getBlue()));
                    dest_bitmap[y * 580 + x] = c3.getRGB();
                }
            }
        }
        imageLabel.setIcon(new ImageIcon(createImage(mic)));

        imageLabel.setLayout(new java.awt.BorderLayout());
        getContentPane().setLayout(gridLayout1);
        getContentPane().add(imageLabel, null);
        imageLabel.add(textLabel, BorderLayout.NORTH);
        textLabel.setOpaque(false);
        textLabel.setForeground(Color.WHITE);
        // The text sits at the top right, 45 pixels down and 48 pixels in from the right edge.
        textLabel.setBorder(BorderFactory.createEmptyBorder(45, 0, 0, 48));
        textLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    }
}

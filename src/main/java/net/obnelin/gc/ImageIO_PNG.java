/*
 * Reads PNG files into ARGB images, keeping transparency, and attaches an empty metadata map; it
 * writes nothing and offers no settings, metadata or thumbnails.
 */
package net.obnelin.gc;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import net.obnelin.gc.exception.BuildException;

public class ImageIO_PNG
    implements ImageFormat
{
    private JPanel panelConfig;
    
    public ImageIO_PNG()
    {
        // Left empty, matching the height of 0 from getGUIHeight.
        panelConfig = new JPanel();
    }
    
    public String getFileExtension()
    {
        return "png";
    }
    
    public boolean writes()
    {
        return false;
    }
    
    public boolean reads()
    {
        return true;
    }
    
    public TransformImage readImage(File toRead) throws BuildException
    {
        TransformImage result = null;
        Image pict = null;
        ImageIcon imageIcon = new ImageIcon(toRead.getAbsolutePath());
        // Spins until the load status leaves LOADING, so the width check sees the final result.
        while(imageIcon.getImageLoadStatus() == MediaTracker.LOADING) 
            ;
        pict = imageIcon.getImage();
        // A file that could not be decoded has no size; it is reported as the JPEG loader does.
        if (pict.getWidth(null) <= 0)
            throw new BuildException(toRead.getName() + " could not be loaded due to an error!", true);
        // TYPE_INT_ARGB keeps the alpha channel, which the JPEG loader's RGB buffer would drop.
        result = new TransformImage(pict.getWidth(null), pict.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = result.createGraphics();
        graphics.drawImage(pict, 0, 0, null);
        // The decoded picture and the icon are released before System.gc, so only the copy drawn
        // into result stays reachable.
        pict = null;
        imageIcon = null;
        // An empty map means orientation lookups find nothing, so the auto orientation transform
        // leaves PNG images unrotated.
        result.setMetadata(new HashMap());
        System.gc();
        return result;
    }
    
    public boolean writeImage(TransformImage data, File toWrite)
    {
        // Always fails; writes() already reports that PNG output is not supported.
        return false;
    }
    
    public HashMap getMetadata(File toRead)
        throws IllegalStateException
    {
        return null;
    }
    
    public String getPluginName()
    {
        return "ImageIO : PNG support";
    }
    
    public String getAuthorName()
    {
        return "Sam Carter";
    }
    
    public String getVersion()
    {
        return "alpha";
    }
    
    public JPanel getGUIPanel()
    {
        return panelConfig;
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

	public String getPluginDesc() {
		return null;
	}

	public String getWriteExtension() {
		return null;
	}

	public boolean readsThumbnails() {
		return false;
	}

	public Image readThumbnail(File toRead) {
		return null;
	}
}

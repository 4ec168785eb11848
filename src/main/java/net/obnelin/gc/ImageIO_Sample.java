/*
 * Placeholder format plugin that claims the "abc" and "def" extensions: every read returns a new
 * blank 640×480 RGB image without opening the file, every write returns false, and it has no
 * panel, settings, metadata or thumbnails.
 */
package net.obnelin.gc;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.swing.JPanel;

public class ImageIO_Sample
    implements ImageFormat
{
    
    public ImageIO_Sample()
    {
    }
    
    public String getFileExtension()
    {
        // Two extensions separated by a space, the same form the other format plugins use.
        return "abc def";
    }
    
    public String getWriteExtension()
    {
        // The single extension used for written files.
        return "def";
    }
    
    public boolean writes()
    {
        return true;
    }
    
    public boolean reads()
    {
        return true;
    }
    
    public TransformImage readImage(File toRead)
    {
        // The file is ignored; each call allocates a fresh blank image.
        return new TransformImage(640, 480, BufferedImage.TYPE_INT_RGB);
    }
    
    public boolean writeImage(TransformImage data, File toWrite)
    {
        return false;
    }
    
    public HashMap getMetadata(File toRead) throws IllegalStateException
    {
        return null;
    }
    
    public String getPluginName()
    {
        return "Image I/O : Sample";
    }
    
    public String getAuthorName()
    {
        return "Sam Carter";
    }
    
    public String getPluginDesc()
    {
        return "Just a dummy file format plugin.";
    }
    
    public String getVersion()
    {
        return "Final";
    }
    
    public JPanel getGUIPanel()
    {
        // Returns null, unlike the other plugins, which return an empty panel.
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

	public boolean readsThumbnails() {
		return false;
	}

	public Image readThumbnail(File toRead) {
		return null;
	}
}

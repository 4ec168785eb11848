/*
 * A read-only GIF plugin. It loads the file through Swing's ImageIcon and copies the pixels into a
 * new TransformImage. Writing, thumbnails, metadata and parameters are not supported, so those
 * methods return false or null, and the settings panel is empty with height 0.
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

public class ImageIO_GIF implements ImageFormat {

	private JPanel panelConfig;
	
	public ImageIO_GIF() {
		panelConfig = new JPanel();
	}
	
	/**
	 * A single extension, which match and the generic loader look up.
	 */
	public String getFileExtension() {
		return "gif";
	}
	
	public boolean writes() {
		return false;
	}
	
	public boolean reads() {
		return true;
	}
	
	public TransformImage readImage(File toRead) throws BuildException {
		// The status loop that follows waits until loading has finished, so the width check sees
		// the final result.
		ImageIcon imageIcon = new ImageIcon(toRead.getAbsolutePath());
		
		while (imageIcon.getImageLoadStatus() == MediaTracker.LOADING);
		// A missing or corrupt file has no size; it is reported as the JPEG loader does.
		if (imageIcon.getIconWidth() <= 0)
			throw new BuildException(toRead.getName() + " could not be loaded due to an error!", true);
		
		// ARGB keeps GIF transparency. The loaded image is drawn at the origin, one to one, into a
		// buffer of the same size.
		TransformImage result = new TransformImage(imageIcon.getIconWidth(), imageIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = result.createGraphics();
		graphics.drawImage(imageIcon.getImage(), 0, 0, null);
		
		return result;
	}
	
	public boolean writeImage(TransformImage data, File toWrite) {
		return false;
	}
	
	public HashMap getMetadata(File toRead) throws IllegalStateException {
		return null;
	}
	
	public String getPluginName() {
	    return "ImageIO : GIF support";
	}
	
	public String getAuthorName() {
	    return "Sam Placeholder";
	}
	
	public String getVersion() {
		return "alpha";
	}
	
	public JPanel getGUIPanel() {
	    return panelConfig;
	}
	
	public int getGUIHeight() {
	    return 0;
	}
	
	public HashMap getParameters() {
	    return null;
	}
	
	public boolean setParameter(String name, String value) {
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
	public Image readThumbnail(File fileToThumbnail) {
		return null;
	}
	
}

/*
 * Photo with a display thumbnail and a single change listener. Setting the thumbnail or the crop
 * rectangle notifies that listener, and getThumb builds the image to show from the stored
 * thumbnail, the orientation and the crop.
 */
package net.obnelin.gc.gui;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import net.obnelin.gc.GC;
import net.obnelin.gc.Photo;
import net.obnelin.gc.PluginUtils;

public class GuiPhoto extends Photo{
	static Image noPreview = GC.loadIcon("images/nopre.gif").getImage();
	static Image cropped = GC.loadIcon("images/cropped.gif").getImage();
	PhotoIconChanged changeListener = null;
	private Image thumb = null;

	public void setThumb(Image image) {
		thumb = image;
		if(changeListener!=null) changeListener.changed();
	}

	public void setListener(PhotoIconChanged listener){
		changeListener = listener;
	}

	/**
	 * With no thumbnail the shared placeholder is used. A nonzero orientation gives a rotated
	 * version, and a set crop draws the cropped marker over the top-left corner of a new RGB copy.
	 */
	public Image getThumb() {
		Image result;
		if(thumb==null) result = noPreview;
		else {
			if(getOrientation()==0) result = thumb;
			else result = PluginUtils.rotateImage(thumb, getOrientation());
		}
		if(crop!=null){
			BufferedImage marked = new BufferedImage(result.getWidth(null), result.getHeight(null), BufferedImage.TYPE_INT_RGB);
			Graphics g = marked.createGraphics();
			g.drawImage(result, 0,0,null);
			g.drawImage(cropped, 0,0,null);
			return marked;
		}
		return result;
	}

	public void setCrop(Rectangle r){
		crop = r;
		if(changeListener!=null) changeListener.changed();
	}

    public boolean hasValidThumb() {
        if(thumb!=null) return true;
        return false;
    }
    /**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return super.getName();
	}
}

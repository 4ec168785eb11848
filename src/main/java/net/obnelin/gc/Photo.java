package net.obnelin.gc;

import java.awt.Rectangle;

/**
 * A photo of the project: its file, the name and description shown in the gallery, the turn to
 * apply (quarter turns clockwise, negative counter-clockwise) and an optional crop.
 */
public class Photo implements GalleryPrimitive {
	private String filename;
	private String name;
	private String desc;
	private int orientation = 0;
	protected Rectangle crop = null;

	public Photo() {
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation % 4;
	}

	public Rectangle getCrop() {
		return crop;
	}

	public void setCrop(Rectangle crop) {
		this.crop = crop;
	}
}

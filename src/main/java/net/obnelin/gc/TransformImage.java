package net.obnelin.gc;

import java.awt.image.BufferedImage;
import java.util.HashMap;

/**
 * TransformImage extends BufferedImage to support meta data of the 
 * image.
 */
public class TransformImage extends BufferedImage {
    /**
     * Stays null until setMetadata is called, so callers of getMetadata must handle null.
     */
    private HashMap metadata = null;

	/**
     * Constructs a new TransformImage without meta data
     * @param width width
     * @param height height
	 * @param imageType imageType
	 */
	public TransformImage(int width, int height, int imageType) {
		super(width, height, imageType);
	}

	/** 
	 * Returns the meta data of the transform image if available otherwise null 
	 * @return Meta data (or null).
	 */
	public HashMap getMetadata() {
	    // Returns the stored map itself, so changes made through it show up in getMetadataValue.
	    return this.metadata;
	}

	/** 
	 * Returns the meta data value for the given key.
	 * @param key
	 * @return Meta data (or null).
	 */
	public Object getMetadataValue(String key) {
	    // With no map, every key returns null, the same as a missing key.
	    if (this.metadata != null) {
	        return this.metadata.get(key);
	    } else {
	        return null;
	    }
	}

	/** 
	 * Sets the meta data to the given parameter.
	 */
	public void setMetadata(HashMap metadata) {
	    // Keeps the reference passed in; passing null removes all metadata.
	    this.metadata = metadata;
	}
	
}

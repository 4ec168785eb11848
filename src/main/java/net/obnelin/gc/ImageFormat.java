/*
 * Contract for an image codec plugin: the extensions it handles, flags for reading, writing and
 * thumbnails, and methods to read, write, thumbnail and fetch metadata. match checks file names
 * against the space-separated extension list.
 */
package net.obnelin.gc;

import java.awt.Image;
import java.io.File;
import java.util.HashMap;

import net.obnelin.gc.exception.BuildException;
import net.obnelin.gc.exception.BuildWarning;

public interface ImageFormat extends GCPlugin {
	
	public String getFileExtension();
	public String getWriteExtension();
	public boolean writes();
	public boolean reads();
	public boolean readsThumbnails();
	
	public TransformImage readImage(File toRead) throws BuildWarning, BuildException;
	public boolean writeImage(TransformImage data, File imageFile);
	
	public Image readThumbnail(File fileToThumbnail);
	public HashMap getMetadata(File fileToReadFrom) throws IllegalStateException;

	/**
	 * Whether this plugin takes the file: its lowercased extension is one of getFileExtension()'s.
	 */
	public default boolean match(String fileName) {
		String extensions = getFileExtension();
		// A null extension list, or a name with no dot, never matches.
		if (extensions == null || fileName.lastIndexOf(".") == -1)
			return false;
		String extension = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
		// Padding both sides with spaces matches whole entries only: the list "jpg jpeg" matches
		// "photo.JPEG" but not "photo.pe".
		return (" " + extensions + " ").indexOf(" " + extension + " ") != -1;
	}

}

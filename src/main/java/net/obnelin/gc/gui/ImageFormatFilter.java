package net.obnelin.gc.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files with the given extension.
 */
public class ImageFormatFilter extends FileFilter {
	private String description;
	private String extension;

	public ImageFormatFilter(String description, String extension) {
		this.description = description;
		this.extension = extension.toLowerCase();
	}

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith("." + extension);
	}

	public String getDescription() {
		return description;
	}
}

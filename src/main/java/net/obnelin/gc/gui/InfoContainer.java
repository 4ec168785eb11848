/*
 * Pairs a photo with a file name in two public fields.
 */
package net.obnelin.gc.gui;

class InfoContainer {
	public GuiPhoto photo;
	public String filename;
	}

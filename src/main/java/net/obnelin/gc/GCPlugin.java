/*
 * Contract for a plugin: it names and describes itself, supplies a Swing settings panel with a
 * height, and exposes its parameters as a map with a string setter.
 */
package net.obnelin.gc;

import java.util.HashMap;

import javax.swing.JPanel;

public interface GCPlugin {

	public String getPluginName();
	public String getAuthorName();
	public String getPluginDesc();
	public String getVersion();
	public JPanel getGUIPanel();
	public int getGUIHeight();
	public HashMap getParameters();
	public boolean setParameter(String par, String value);
	
}

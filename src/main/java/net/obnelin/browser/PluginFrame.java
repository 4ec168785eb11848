/*
 * Internal frame that is resizable, closable, maximizable and iconifiable, and wraps one plugin,
 * taking its content, title, optional menu and initial size from it; it keeps the class name so
 * Browser can save and recreate the frame. The plugin must be non-null.
 */
package net.obnelin.browser;

import javax.swing.JInternalFrame;

public class PluginFrame extends JInternalFrame {
	BrowserPlugin plugin = null;
	String className = null;
	
	public PluginFrame(BrowserPlugin plugin, String className) {
		super("", true, true, true, true);
		
		this.plugin = plugin;
		this.className = className;
		
		setContentPane(this.plugin.getPanel());
		setTitle(this.plugin.getName());
		
		if (this.plugin.getMenu() != null) {
			setJMenuBar(this.plugin.getMenu());
		}
		
		setSize(this.plugin.getWidth(), this.plugin.getHeight());
	}
	
	public BrowserPlugin getPlugin() {
		return plugin;
	}
	
	public String getClassName() {
		return className;
	}
}

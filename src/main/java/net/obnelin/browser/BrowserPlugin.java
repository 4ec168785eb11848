/*
 * Contract for plugins: PluginFrame uses the panel, optional menu, name and size, and Browser sets
 * the dispatcher.
 */
package net.obnelin.browser;

import javax.swing.JMenuBar;
import javax.swing.JPanel;

public interface BrowserPlugin {
	public JPanel getPanel();
	public JMenuBar getMenu();
	public String getName();
	public int getWidth();
	public int getHeight();

	public void setEventDispatcher(EventDispatcher dispatcher);
}

/*
 * Off Mac, fills the whole bar white before the normal painting, because Browser makes the bar
 * non-opaque there.
 */
package net.obnelin.browser;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JMenuBar;

final class BrowserMenuBar extends JMenuBar {
	final Browser browser;

	BrowserMenuBar(Browser browser) {
		super();
		this.browser = browser;
	}
	
	public void paint(Graphics g) {
		if (! browser.isMac) {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, browser.menu.getWidth(), browser.menu.getHeight());
		}
		
		super.paint(g);
	}
}

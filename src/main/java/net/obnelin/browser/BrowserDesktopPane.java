/*
 * Desktop pane that, off Mac, paints a gradient background behind its frames and reports itself
 * non-opaque so Swing paints whatever lies behind it first; on Mac it keeps the default opaque
 * painting.
 */
package net.obnelin.browser;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JDesktopPane;

final class BrowserDesktopPane extends JDesktopPane {
	final Browser browser;
	
	BrowserDesktopPane(Browser browser) {
		super();
		this.browser = browser;
	}
	
	// Paints a vertical gradient background with lightened top and bottom edges
	public void paint(Graphics g) {	
		
		if (! browser.isMac) {
			int max = browser.desktop.getHeight();
			
			int r1 = 133;
			int g1 = 162;
			int b1 = 185;
			int r2 = 56;
			int g2 = 79;
			int b2 = 90;
			
			// Each edge tint is a quarter of the distance to 255; for the top red, (255-133)/4 =
			// 30, so row 0 gets 133 + 4*30 = 253, which stays within the valid 0-255 range.
			int tr1 = (255 - r1) / 4;
			int tg1 = (255 - g1) / 4;
			int tb1 = (255 - b1) / 4;
			
			int br1 = (255 - r2) / 4;
			int bg1 = (255 - g2) / 4;
			int bb1 = (255 - b2) / 4;
			
			for (int y = 0; y < max; y ++) {
				double stage = (1.0 * y / max);
				
				g.setColor(new Color((int) (r1 + ((r2 - r1) * stage)), 
						(int) (g1 + ((g2 - g1) * stage)), 
						(int) (b1 + ((b2 - b1) * stage))));
					
					// Only rows 0-3 are lightened, using multipliers 4, 3, 2 and 1.
					if (y < 5) {
						Color c = g.getColor();
						
						int mult = 4 - y;
						
						g.setColor(new Color((c.getRed() + (mult * tr1)), 
								(c.getGreen() + (mult * tg1)), 
								(c.getBlue() + (mult * tb1))));
					}
				
					// Lightens the last three rows, y = max-3 to max-1, with multipliers 1 to 3;
					// the bottom red reaches at most about 56 + 3*49 = 203.
					if (y > max - 4) {
						Color c = g.getColor();
						
						int mult = y - (max - 4);
						
						g.setColor(new Color((c.getRed() + (mult * br1)), 
								(c.getGreen() + (mult * bg1)), 
								(c.getBlue() + (mult * bb1))));
					}

				g.drawLine(0, y, browser.desktop.getWidth(), y);
			}
		}
		
		super.paint(g);
	}
	
	public boolean isOpaque() {
		if (! browser.isMac) {
			return false;
		}
		else {
			return true;
		}
	}
}

/*
 * Busy indicator: each paint during Busy work steps both ends of a bar by 10 pixels, the leading
 * end first, and reverses at the ends; its position persists between busy periods.
 */
package net.obnelin.browser;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

final class BrowserTopicAnim extends JPanel {
	int pos1;
	int pos2;
	boolean dir;
	final BrowserTopicPanel topicPanel;
	
	BrowserTopicAnim(BrowserTopicPanel panel) {
		super();
		this.topicPanel = panel;

		this.pos1 = 0;
		this.pos2 = 0;
		this.dir = false;
	}
	
	// Draws a bar bouncing back and forth while something is busy
	public void paint(Graphics g) {
		super.paint(g);

		if (Busy.isBusy()) {
			if (! dir) {
				// Going forward, pos1 must exceed 30 before pos2 starts moving (pos1 40, pos2 10),
				// so the bar grows, slides, and then flips direction once pos2 reaches 100.
				if (pos1 < 100) pos1 += 10;
				if (pos1 > 30) pos2 += 10;
				
				if (pos2 >= 100) { dir = true; }
			}
			else {
				if (pos2 > 0) pos2 -= 10;
				
				if (pos2 < 70) pos1 -= 10;
				
				if (pos1 <= 0) { dir = false; }
			}
			
			g.setColor(new Color(56, 79, 90));
			g.drawRect(4, 4, 104, 14);
			
			g.setColor(new Color(133, 162, 185));
			// The bar is drawn from the trailing end, pos2, with width |pos1-pos2|, inside the
			// 104-pixel outline.
			g.fillRect(6 + pos2, 6, Math.abs(pos1 - pos2), 10);
		}
	}
}

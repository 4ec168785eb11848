/*
 * Status strip at the bottom of Browser, with the animation on the left and a bold title on the
 * right. A Swing timer repaints the animation every 30 ms, about 33 times a second, and since
 * BrowserTopicAnim advances only when painted, this timer sets its speed. The timer runs on the
 * event dispatch thread, so the repaints do not race with other Swing painting.
 */
package net.obnelin.browser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

class BrowserTopicPanel extends JPanel {

	JLabel label = new JLabel();
	boolean busy = false;
	
	JPanel anim = new BrowserTopicAnim(this);
	
	public BrowserTopicPanel(String text) {
		super();
		
		label.setText(text);
		
		setLayout(new BorderLayout());
		
		setOpaque(true);
		setBackground(Color.WHITE);
		
		Font font = label.getFont();
		label.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
		label.setOpaque(false);
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		
		anim.setOpaque(false);
		anim.setBackground(Color.WHITE);
		anim.setMinimumSize(new Dimension (120, 8));
		anim.setMaximumSize(new Dimension (120, 8));
		anim.setPreferredSize(new Dimension (120, 8));
		
		add(anim, BorderLayout.WEST);
		add(label, BorderLayout.EAST);
		
		int delay = 30; //milliseconds
		ActionListener taskPerformer = new ActionListener() {
		  public void actionPerformed(ActionEvent evt) {
			  anim.repaint();
		  }
		};
		
		new Timer(delay, taskPerformer).start();
	}
	
	/**
	 * The width of 1 is only nominal, because the SOUTH slot of BorderLayout stretches the strip
	 * across the window; the height is the label's height plus 10 pixels of padding.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(1, ((int) label.getPreferredSize().getHeight() + 10));
	}	
}

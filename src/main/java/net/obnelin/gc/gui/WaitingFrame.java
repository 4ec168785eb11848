package net.obnelin.gc.gui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Small undecorated window that shows a message while the program works. It is shown at once.
 */
public class WaitingFrame extends JFrame {

	public WaitingFrame(String message) {
		super("Gallery Constructor");
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(20, 30, 20, 30)));
		content.add(new JLabel(message), BorderLayout.CENTER);
		setContentPane(content);
		setUndecorated(true);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}
}

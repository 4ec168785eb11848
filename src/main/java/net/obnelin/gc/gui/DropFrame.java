/*
 * Creates a small undecorated window at the top-right corner of the screen that accepts dropped
 * files through the given transfer handler. It shows itself on construction and pushes itself to
 * the front whenever it loses activation. Its close button hides it and puts the Gui frame back
 * into its normal state.
 */
package net.obnelin.gc.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

public class DropFrame extends JWindow {
	JPanel content = new JPanel( new BorderLayout());
	JLabel label = new JLabel( "Drag and drop folders and photos here...");
	JButton button = new JButton( "Close");
	Gui gui;

	DropFrame( DropTransferHandler dropTransferHandler, Gui gui) {
		super();
		this.gui = gui;
		this.setContentPane( content);
		content.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createLineBorder( Color.BLACK), BorderFactory.createEmptyBorder( 3, 3, 3, 3)));
		content.add( label, "Center");
		content.add( button, "East");
		button.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e) {
				DropFrame.this.setVisible( false);
				// Hides the window and sets the Gui state back to NORMAL.
				gui.setState( JFrame.NORMAL);
			}
		});
		// Only the label carries the transfer handler, so drops are accepted over the label and
		// not over the close button.
		label.setTransferHandler( dropTransferHandler);
		setSize( 300, 30);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		this.addWindowListener( new WindowListener() {
			public void windowOpened( WindowEvent e) { }
			public void windowClosing( WindowEvent e) { }
			public void windowClosed( WindowEvent e) { }
			public void windowIconified( WindowEvent e) { }
			public void windowDeiconified( WindowEvent e) { }
			public void windowActivated( WindowEvent e) { }
			// Raising the window again on each deactivation keeps it above whichever window took
			// the focus.
			public void windowDeactivated( WindowEvent e) { DropFrame.this.toFront(); }
		});

		this.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e) {
				DropFrame.this.toFront();
			}
		});
		// The window's right edge meets the screen edge: on a 1920-pixel-wide screen, the
		// 300-pixel window starts at x=1620, y=0.
		this.setLocation( screenSize.width - frameSize.width, 0);
		this.setVisible( true);
	}

	private void addActionListener(ActionListener listener) {
	}

	
}

/*
 * Shows the program's icon, name and version in a modal dialog with one OK button, centred on the
 * main frame.
 */
package net.obnelin.gc.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.obnelin.gc.GC;

/**
 * Help -> About: the program's name and version. Modal; shown from the constructor.
 */
public class AboutDialog extends JDialog {

	public AboutDialog(Gui parent) {
		// The dialog is modal, so setVisible(true) at the end blocks and the constructor returns
		// only after it is closed.
		super(parent, "About " + GC.STRING_GC_NAME, true);
		JPanel content = new JPanel(new BorderLayout(10, 10));
		content.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
		content.add(new JLabel(GC.loadIcon("images/gcmatte.gif")), BorderLayout.NORTH);
		content.add(new JLabel(GC.STRING_GC_NAME + " " + GC.STRING_GC_VERSION, JLabel.CENTER), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout());
		JButton buttonOK = new JButton("OK");
		buttonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Closing through OK disposes the window, ending the blocking setVisible call.
				dispose();
			}
		});
		buttons.add(buttonOK);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
	}
}

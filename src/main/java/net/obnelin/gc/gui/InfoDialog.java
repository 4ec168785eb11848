/*
 * Shows a modal dialog titled "Build project", 400x350 pixels and centred on the screen, with a
 * logo label on the left and a status label above a text area on the right.
 */
package net.obnelin.gc.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class InfoDialog extends JDialog {
	
	Object parent=null;
	
	JPanel content=new JPanel();
	JPanel logoPanel=new JPanel();
	JPanel textPanel=new JPanel();
	JLabel logo=new JLabel();
	JLabel status=new JLabel();
	JTextArea info=new JTextArea();
	
	InfoDialog(JFrame parent) {
		super (parent,"Build project",true);
		this.parent=parent;
		setContentPane(content);
		
		content.setLayout(new BorderLayout());
		content.add(logoPanel,BorderLayout.WEST);
		content.add(textPanel,BorderLayout.CENTER);
		
		logoPanel.setLayout(new BorderLayout());
		logoPanel.add(logo,BorderLayout.NORTH);
		logo.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		textPanel.setLayout(new BorderLayout());
		textPanel.add(status,BorderLayout.NORTH);
		textPanel.add(info,BorderLayout.CENTER);
		
		status.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		info.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

		setSize(400,350);
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize ();
		  Dimension frameSize = this.getSize();
		    // Centring example: on a 1024x768 screen the 400x350 dialog is placed at (312, 209).
		    this.setLocation ((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		
		// The dialog is modal, so this call blocks the constructor until the dialog is hidden.
		setVisible(true);
		}
	}

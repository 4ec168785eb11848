/*
 * Shows a modal dialog where the user builds a description template from metadata tag names. The
 * left table reads the tag list live from the Gui singleton. The copy button appends the selected
 * name as "$[name]" to the syntax field, and the build button only hides the dialog. Because the
 * dialog is modal, a caller's setVisible(true) returns once it is hidden, after which getSyntax
 * reads the typed text.
 */
package net.obnelin.gc.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

public class CustomExifDialog extends JDialog {
	JPanel content = new JPanel( new BorderLayout());
	/**
	 * Row count and values are fetched from the shared name list on every query, so the table
	 * shows whatever names exist when it is asked; it has a single column.
	 */
	JTable table = new JTable( new AbstractTableModel() {
		public int getRowCount() { return Gui.getInstance().getMetadataNames().size(); }
		public int getColumnCount() { return 1; }
		public Object getValueAt( int row, int column) {
			return Gui.getInstance().getMetadataNames().get( row);
		}
	});
	JTextField syntax = new JTextField( "");

	CustomExifDialog( JFrame parent) {
		super( parent, "Custom metadata description", true);
		this.setContentPane( content);
		content.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10));

		JScrollPane tableScroller = new JScrollPane( table);

		JPanel topHolder = new JPanel( new GridLayout( 1, 2));

		JPanel helperPanel = new JPanel( new BorderLayout());
		JTextArea helper = new JTextArea( "On the left you see all the metadata tags found on loaded images. You can now enter your own syntax for the metadata description using these tags.\n\nEvery $[tag name] will be replaced with the corresponding value.\n\nExample :\nIf there is are tags called 'Shutter Speed Value' and 'Aperture Value' syntax '$[Shutter Speed Value] @ $[Aperture Value]' would leadup in output like '1/512 sec @ F8'.");
		helper.setOpaque( false);
		helper.setWrapStyleWord( true);
		helper.setLineWrap( true);
		helper.setBorder( BorderFactory.createEmptyBorder( 0, 10, 0, 0));
		helperPanel.add( helper, "Center");

		JPanel helperButtons = new JPanel( new FlowLayout());
		helperPanel.add( helperButtons, "South");
		JButton copy = new JButton( "Copy selected tag to syntax");
		copy.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e) {
				// getSelectedRow is -1 when nothing is selected, and without this check getValueAt
				// would get an invalid row. For example, with field text "x " and selected tag
				// "ISO", the field becomes "x $[ISO]".
				if( table.getSelectedRow() != -1) {
					syntax.setText( syntax.getText()+"$["+((String)table.getValueAt( table.getSelectedRow(), 0))+"]");
				}
			}
		});
		helperButtons.add( copy);

		topHolder.add( tableScroller);
		topHolder.add( helperPanel);

		content.add( topHolder, "Center");

		JPanel controls = new JPanel();
		controls.setLayout( new BorderLayout());

		JLabel labelSyntax = new JLabel( "Description syntax : ");

		JButton ok = new JButton( "Build descriptions");
		JPanel conTop = new JPanel( new BorderLayout());
		JPanel conBot = new JPanel( new FlowLayout());
		conTop.add( labelSyntax, "West");
		conTop.add( syntax, "Center");
		conBot.add( ok);
		conTop.setBorder( BorderFactory.createEmptyBorder( 10, 0, 0, 0));
		controls.add( conTop, "Center");
		controls.add( conBot, "South");
		ok.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt) {
				// Hiding a modal dialog ends the caller's blocking setVisible(true), and the
				// syntax text stays in place for getSyntax.
				setVisible( false);
			}
		});

		content.add( controls, "South");

		setSize( 500,500);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		// The clamp only feeds the centering arithmetic and leaves the dialog size as it is; a
		// 500x500 dialog on a 1280x1024 screen lands at (390, 262).
		if (frameSize.height > screenSize.height) {   frameSize.height = screenSize.height; }
		if (frameSize.width > screenSize.width) {   frameSize.width = screenSize.width; }   this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}

	public String getSyntax() { return syntax.getText(); }
}

/*
 * Draws description cells as a labelled text area on one shared panel, striping the rows and
 * highlighting the focused cell.
 */
package net.obnelin.gc.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

import net.obnelin.gc.Photo;

public class DescRenderer extends JPanel implements TableCellRenderer {
	GuiFolder folder;
	JLabel labelDesc = new JLabel( "Description : ");
	JTextArea textField = new JTextArea();
	DescRenderer( GuiFolder folder) {
		super();
		this.setBorder( BorderFactory.createEmptyBorder( 1, 1, 2, 1));
		this.folder = folder;
		this.setLayout( new BorderLayout( 2, 2));
		this.add( labelDesc, "North");
		this.add( textField, "Center");
		textField.setBorder( BorderFactory.createLoweredBevelBorder());
	}

	/**
	 * The same panel serves every cell, so every colour is set again on each call. Even rows get a
	 * white panel with a grey text area, and odd rows get the reverse.
	 */
	public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if( row%2 == 0) this.setBackground( Color.white);
		else this.setBackground( new Color( 230, 230, 230));
		// the focused cell is highlighted
		if( hasFocus) { textField.setBackground( new Color( 48,109,146)); textField.setForeground( Color.white); }
		else {
			if( row%2 == 0) textField.setBackground( new Color( 230, 230, 230));
			else textField.setBackground( Color.white);
			textField.setForeground( Color.black);
		}
		
		// Only photo and folder values set the text; for any other value the text from the
		// previously drawn cell remains.
		if( value instanceof Photo) {
			GuiPhoto photo = (GuiPhoto)value;
			textField.setText( photo.getDesc());
		}

		if( value instanceof GuiFolder) {
			GuiFolder tempFolder = (GuiFolder)value;
			textField.setText( tempFolder.getDesc());
		}

		// Returning the whole panel rather than the text area keeps the "Description" label and
		// the padding border in the cell.
		return this;
	}
}

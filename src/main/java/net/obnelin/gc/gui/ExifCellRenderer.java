package net.obnelin.gc.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the tag-name column of the EXIF tables: bold grey names on the table's background.
 */
public class ExifCellRenderer extends DefaultTableCellRenderer {

	public ExifCellRenderer() {
		super();
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, false, false, row, column);
		setFont(table.getFont().deriveFont(Font.BOLD));
		setForeground(Color.GRAY);
		return this;
	}
}

/*
 * Renders a table cell as two small buttons, "<" and ">", side by side. The same panel is returned
 * for every cell, and the buttons only paint, because no listeners are attached here.
 */
package net.obnelin.gc.gui;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.obnelin.gc.Photo;

public class PhotoTools extends JPanel implements TableCellRenderer {

	PhotoTools() {
		super ();
		
		setLayout(new BoxLayout (this,BoxLayout.X_AXIS));
		
		JButton left=new JButton ("<");
		JButton right=new JButton (">");
		
		left.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),BorderFactory.createEmptyBorder(2,2,2,2)));
		right.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),BorderFactory.createEmptyBorder(2,2,2,2)));
		
		add(left);
		add(right);
		}
	
	/**
	 * Photo values are printed to standard output; the panel looks the same whatever the value is.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (value instanceof Photo)
			System.out.println(value);

		return this;
		}

	}

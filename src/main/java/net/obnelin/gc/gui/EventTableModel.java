/*
 * Read-only, single-column table model whose rows are the frame's events list, read live on every
 * call so new entries show up; a null list gives zero rows, and each cell is the stored String.
 */
package net.obnelin.gc.gui;

import javax.swing.table.AbstractTableModel;

/**
 * TableModel for the event list.
 */
final class EventTableModel extends AbstractTableModel {
	final ProgressFrame frame;

	EventTableModel(ProgressFrame frame) {
		this.frame = frame;
	}

	public int getRowCount() {
		if (frame.events != null) {
			return frame.events.size();
		} else {
			return 0;
		}
	}

	public int getColumnCount() {
		return 1;
	}

	public String getColumnName(int column) {
		return "Events";
	}

	public Class getColumnClass(int column) {
		return String.class;
	}

    public boolean isCellEditable(int row, int column) {
		return false;
    }
    
	public Object getValueAt(int row, int column) {
		return frame.events.get(row);
	}

}

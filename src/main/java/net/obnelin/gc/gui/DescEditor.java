/*
 * Edits the description of a GuiPhoto or GuiFolder cell in a text field, loading its text when
 * editing starts and writing it back to the same object when editing stops.
 */
package net.obnelin.gc.gui;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

public class DescEditor extends DefaultCellEditor {
	private JTextField textField;
	private Object selected = null;
	public DescEditor( JTextField field) {
		super( field);
		textField = field;
	}

	public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column) {
		if( value instanceof GuiPhoto) { textField.setText( ((GuiPhoto)value).getDesc()); selected = value; }
		if( value instanceof GuiFolder) { textField.setText( ((GuiFolder)value).getDesc()); selected = value; }
		return textField;
	}

	public boolean stopCellEditing() {
		// selected stays null when the edited value was of neither type, so nothing is written;
		// clearing it afterwards keeps a later stop from writing into an old object.
		if( selected != null) {
			if( selected instanceof GuiPhoto) { ((GuiPhoto)selected).setDesc( textField.getText()); }
			if( selected instanceof GuiFolder) { ((GuiFolder)selected).setDesc( textField.getText()); }
		}
		selected = null;
		fireEditingStopped();
		return true;
	}
}

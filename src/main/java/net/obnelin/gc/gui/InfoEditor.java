package net.obnelin.gc.gui;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Table cell editor that edits the name of a GuiPhoto or GuiFolder cell through one shared text
 * field.
 */
public class InfoEditor extends DefaultCellEditor {
	
	private JTextField textField;
	private Object selected=null;
	
	public InfoEditor(JTextField field) {
		super(field);
		this.textField=field;

		}
	
	/**
	 * This method is called when a cell value is edited by the user.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowIndex, int vColIndex) {
		// Configure the component with the specified value
		if (value instanceof GuiPhoto) {
			textField.setText(((GuiPhoto)value).getName());
			// Remembers the edited object so stopCellEditing knows where to write the text. Any
			// other value type leaves the field text unchanged.
			selected=value;
			}
		if (value instanceof GuiFolder) {
			textField.setText(((GuiFolder)value).getName());
			selected=value;
			}
		
		
		// Return the configured component
		return textField;
	}

	public boolean stopCellEditing() {
		if (selected!=null) {
			if (selected instanceof GuiPhoto) 
				((GuiPhoto)selected).setName(textField.getText());
			if (selected instanceof GuiFolder) 
				((GuiFolder)selected).setName(textField.getText());
			}
		// Cleared so that a later stop without a new edit writes nothing.
		selected=null;
		fireEditingStopped();
		
		// The edit is always accepted.
		return true; 
		}
	
	
	}

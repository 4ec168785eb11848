/*
 * Renders a table cell as a panel with a file name line above a name field, for both photos and
 * folders. The same panel is returned for every cell, so each call resets the colours and, for a
 * photo or folder value, both texts. Any other value keeps the texts left by the previous cell.
 */
package net.obnelin.gc.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

import net.obnelin.gc.Photo;

public class InfoRenderer extends JPanel implements TableCellRenderer {
	
	GuiFolder folder;
	
	JLabel labelFilename=new JLabel("Filename : ");
	JLabel labelName=new JLabel("Name : ");
	JTextField textField=new JTextField();
	
	InfoRenderer(GuiFolder folder) {
		super();
		setBorder(BorderFactory.createEmptyBorder(1,1,2,1));
		this.folder=folder;
		setLayout(new BorderLayout(2,2));
		add(labelFilename,BorderLayout.NORTH);
		add(labelName,BorderLayout.WEST);
		add(textField,BorderLayout.CENTER);
		
		textField.setBorder(BorderFactory.createLoweredBevelBorder());
		}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		
		// Rows alternate: even rows get a white panel and a grey field, odd rows the reverse, so
		// row 3 gives a grey panel with a white field unless it is selected.
		if (row%2==0)
			setBackground(Color.WHITE);
		else
			setBackground(new Color(230,230,230));
		
		if (isSelected) {
			textField.setBackground(new Color(48,109,146));
			textField.setForeground(Color.WHITE);
			}
		else { 
			if (row%2==0)
				textField.setBackground(new Color(230,230,230));
			else
				textField.setBackground(Color.WHITE);
			textField.setForeground(Color.BLACK);
			}
		
		// Photo
		if (value instanceof Photo) {
			GuiPhoto photo=(GuiPhoto)value;

			// Only the last path element is shown, so a file name of a/b/c.jpg appears as c.jpg.
			labelFilename.setText("Filename : "+new File(photo.getFilename()).getName());
			textField.setText(photo.getName());
			}
		
		// Folder
		if (value instanceof GuiFolder) {
			GuiFolder tempFolder=(GuiFolder)value;
			labelFilename.setText("Folder");
			textField.setText(tempFolder.getName());
			}
		
		return this;
		}
	
	
	}

/*
 * Shows one photo as a 100x110 tile: a 70x70 thumbnail in the centre and an editable name field
 * below it, both transparent so the parent's background shows through. Pressing Enter in the name
 * field writes the text back as the photo's name and moves the caret to the start. A left click on
 * the thumbnail reports the tile to its parent through setSelected, and if the tile's selected
 * flag is already set, it first opens a description editor for the photo. The parent sets the
 * highlight through setSelected(boolean), and changed() reloads the thumbnail when the photo's
 * image changes.
 */
package net.obnelin.gc.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;


public class IconViewPhoto extends JComponent implements PhotoIconChanged {
	GuiPhoto photo=null;
	BorderLayout layout=new BorderLayout();
	JLabel icon=new JLabel();
	
	JTextField label = new JTextField();
	IconView parent=null;
	/**
	 * Holds this tile so the anonymous mouse listener can pass it to the parent, because inside
	 * that listener this refers to the listener.
	 */
	IconViewPhoto instance=null;

	/**
	 * Changed only through setSelected(boolean); the click handler reads it before calling the
	 * parent, so it reflects the state before the click.
	 */
	boolean selected=false;
	
	public IconViewPhoto(IconView parent,GuiPhoto photo) {
		this.instance=this;
		this.parent=parent;
		this.photo=photo;
		setLayout(layout);
		setOpaque(false);	
		
		icon.setIcon(new ImageIcon(photo.getThumb()));
		label.setText(photo.getName());
		label.setBorder(null);
		label.setAutoscrolls(true);
		
		icon.setPreferredSize(new Dimension(70,70));
		icon.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

		icon.setHorizontalAlignment(JLabel.CENTER);
		icon.setVerticalAlignment(JLabel.CENTER);
		
		icon.setOpaque(false);		
		label.setOpaque(false);
		
		label.addActionListener (new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Paivitetaan nimikentta
				photo.setName (label.getText());
			}
		});
		
		icon.addMouseListener(new MouseListener() {
			public void mouseEntered(MouseEvent e) {
			}
			public void mouseExited(MouseEvent e) {
				}
			public void mouseClicked(MouseEvent e) {
				// Only the primary button counts; clicks with any other button do nothing.
				if (e.getButton()==MouseEvent.BUTTON1) {
					if (selected) {
						new IconViewDescEditor(photo);
					}
					parent.setSelected(instance);
					}
				}
			public void mousePressed(MouseEvent e) {
				}
			public void mouseReleased(MouseEvent e) {
				}
			} );
		
		setPreferredSize(new Dimension(100,110));
		
		// The tooltip is read once here; changed() updates only the icon.
		icon.setToolTipText(photo.getDesc());
		
		
		// Show the start of the name again after Enter
		label.addActionListener (new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				label.setCaretPosition (0);
			}
		});
		
		add(icon,BorderLayout.CENTER);
		add(label,BorderLayout.SOUTH);
		}
	
	public GuiPhoto getPhoto() {
		return photo;
		}
		
	
	public void setSelected(boolean s) {
		selected=s;
		if (s) {
			icon.setOpaque(true);
			icon.setBorder(BorderFactory.createLineBorder(new Color(192,64,64)));
			}
		else {
			icon.setOpaque(false);
			icon.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
			}
		}
		
	/**
	 * With no thumbnail, the current icon is kept.
	 */
	public void changed() {
		if (photo.getThumb()!=null)
			icon.setIcon(new ImageIcon(photo.getThumb()));
		}
	
	}

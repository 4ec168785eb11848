/*
 * Serves as a preview pane beside a JFileChooser, showing a thumbnail of the selected file. It
 * listens to the chooser's property changes to track the current file and discards the cached
 * thumbnail when the file or directory changes. It then reloads the thumbnail at once if the pane
 * is showing, or on the next paint otherwise. Unchecking the checkbox drops the cached image, and
 * checking it again reloads it on repaint.
 */
package net.obnelin.gc.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.obnelin.gc.GC;

public class FilePreview extends JComponent implements PropertyChangeListener {
	JFileChooser chooser = null;
	ImageIcon thumbnail = null;
	File file = null;

	JPanel previewPanel = new JPanel() {
		protected void paintComponent( Graphics g) {
			// A load runs on paint only when previews are on and nothing is cached, so a file
			// whose thumbnail fails to load is tried again on each paint.
			if( !check.isSelected()) thumbnail = null;
			else if( thumbnail == null) loadImage();

			if( thumbnail != null) {
				int x = getWidth()/2 - thumbnail.getIconWidth()/2;
				int y = getHeight()/2 - thumbnail.getIconHeight()/2;
				// Only y is clamped, so an image taller than the panel is drawn from the top edge.
				if( y < 0) { y = 0; }
				thumbnail.paintIcon( this, g, x, y);
			}
		}
	};
	JPanel top = new JPanel( new BorderLayout()) {
		public void paint( Graphics g) {
			// The logo is stretched over the header strip before the children paint, so the white
			// bold label appears on top of it.
			if( logo != null) {
				g.drawImage( logo, 0,0,top.getWidth()-1,top.getHeight(), null);
			}
			super.paint( g);
		}
	};
	JCheckBox check = new JCheckBox( "Show preview");
	Image logo = null;

	public FilePreview( JFileChooser chooser) {
		this.setOpaque( false);
		logo = GC.loadIcon( "images/plugincont2.gif").getImage();
		this.chooser = chooser;
		this.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createEmptyBorder( 0, 5, 0,0), BorderFactory.createEtchedBorder()));

		setPreferredSize( new Dimension( 130, 120));
		chooser.addPropertyChangeListener( this);

		this.setLayout( new BorderLayout());
		JLabel label = new JLabel( "Preview :");
		label.setBorder( BorderFactory.createEmptyBorder( 0, 4, 0, 0));
		label.setOpaque( false);
		top.setOpaque( false);
		top.setPreferredSize( new Dimension( 1, 20));
		Font topFont = label.getFont();
		topFont = new Font( topFont.getName(), Font.BOLD, topFont.getSize());
		label.setFont( topFont);
		label.setForeground( Color.WHITE);
		top.add( label, "Center");
		add( top, "North");
		add( previewPanel, "Center");
		add( check, "South");
		check.setHorizontalAlignment( JCheckBox.CENTER);
		check.setSelected( true);
		check.addChangeListener( new ChangeListener() {
			public void stateChanged( ChangeEvent evt) {
				FilePreview.this.repaint();
			}
		});
		check.setOpaque( false);
	}

	public void loadImage() {
		if( file == null) {thumbnail = null; return;}
		Image tmpIcon = ThumbnailLoader.loader( file.getAbsolutePath(), true);
		if( tmpIcon != null) {
			// Wider images are scaled to 110 pixels wide, with the height following the aspect
			// ratio; for example, 640x480 becomes about 110x82. Narrower images are kept as they
			// are.
			if( tmpIcon.getWidth( null) > 110) {
				thumbnail = new ImageIcon( tmpIcon.getScaledInstance( 110, -1, Image.SCALE_SMOOTH));
			} else {
				thumbnail = new ImageIcon( tmpIcon);
			}
				
		}
	}

	public void paint( Graphics g) {
		g.setColor( Color.white);
		// The fill starts at x=5 so the 5-pixel empty left border stays unpainted.
		g.fillRect( 5, 0, g.getClipBounds().width, g.getClipBounds().height);
		super.paint( g);
	}

	public void propertyChange( PropertyChangeEvent e) {
		boolean update = false;
		String prop = e.getPropertyName();
		if( JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals( prop)) {
			file = null;
			update = true;
		} else if( JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals( prop)) {
			file = (File)e.getNewValue();
			update = true;
		}
		if( check.isSelected() && update) {
			thumbnail = null;
			if( isShowing()) {
				loadImage();
				repaint();
			}
		}
	}
}

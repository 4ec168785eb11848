/*
 * Loads the selected file's image on a background thread and shows it in a scrollable black label.
 * The image is scaled by the size and quality combos and turned by the Orientation metadata value.
 * receiveEvent starts a load for files and records the enclosing folder, which the Slideshow
 * button opens in its own window while hiding the Browser and Gui windows. setSelected, the
 * label's resize overrides and both combos all lead into updateSize, which rebuilds the icon from
 * the shared active and meta fields.
 */
package net.obnelin.browser.plugins.preview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.obnelin.browser.Browser;
import net.obnelin.browser.BrowserPlugin;
import net.obnelin.browser.Busy;
import net.obnelin.browser.EventDispatcher;
import net.obnelin.browser.event.ResourceSelectionEvent;
import net.obnelin.browser.event.ResourceSelectionListener;
import net.obnelin.gc.GC;
import net.obnelin.gc.PluginUtils;
import net.obnelin.gc.exception.BuildException;
import net.obnelin.gc.exception.BuildWarning;
import net.obnelin.gc.gui.Gui;
import net.obnelin.gc.gui.MessageDialog;
import net.obnelin.gc.raw.RawThumbnails;

public class Preview implements BrowserPlugin, ResourceSelectionListener { 

    EventDispatcher dispatcher;
	JPanel panel = null;
	ImageIcon noprev = GC.loadIcon("images/pb_noprev.gif");
	/**
	 * Every resize of the label, including layout inside the scroller, recomputes the shown image
	 * so Auto scale follows the available space.
	 */
	JLabel preview = new JLabel(noprev) {
		public void setSize(int width, int height) {
			super.setSize(width, height);
			updateSize();
		}
		public void setBounds(int x, int y, int width, int height) {
			super.setBounds(x, y, width, height);
			updateSize();
		}
	};
	/**
	 * Orientation-adjusted size of the current image, written by updateSize in Auto scale mode
	 * before it reads them; the starting values are never read.
	 */
	int width = 160;
	int height = 120;
	Image active = null;
	Image img = null;
	HashMap meta = null;
	/**
	 * True while a background load runs; setSelected ignores new files until it clears, and
	 * updateSize shows the loading text while active is null.
	 */
	boolean reading = false;

	/**
	 * Folder of the last selection, or the selection itself if it is a directory; the slideshow
	 * starts from it.
	 */
	File selectedFolder = null;

	JComboBox sizeCombo = new JComboBox();
	JComboBox typeCombo = new JComboBox();
	JButton slideButton = new JButton("Slideshow");
	JPanel comboPanel = new JPanel(new FlowLayout());
	JScrollPane scroller = new JScrollPane(preview);

	public Preview() {
		panel = new JPanel(new BorderLayout());
		
		preview.setOpaque(true);
		preview.setIcon(null);
		preview.setBackground(Color.BLACK);
		preview.setForeground(Color.WHITE);
		preview.setHorizontalAlignment(JLabel.CENTER);
		
        panel.add(comboPanel, BorderLayout.NORTH);
		panel.add(scroller, BorderLayout.CENTER);

        comboPanel.add(sizeCombo);
        comboPanel.add(typeCombo);
        comboPanel.add(Box.createHorizontalBox());
        comboPanel.add(slideButton);

        slideButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (selectedFolder == null) {
                    new MessageDialog(Browser.getInstance(),
                        "Gallery Constructor", "Nothing to do!",
                        "Select a folder with some photos in it and " +
                        "then try the slideshow again.");
                    return;
                }
                SlideshowWindow s = new SlideshowWindow(selectedFolder);
                s.setVisible(true);
                Browser.getInstance().setVisible(false);
                Gui.getInstance().setVisible(false);
                s.begin();
            }
        });

        sizeCombo.addItem("Auto scale");
		sizeCombo.addItem("100%");
		sizeCombo.addItem("50%");
		sizeCombo.addItem("25%");
		sizeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				updateSize();
			}
		});

		typeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				updateSize();
			}
		});
		typeCombo.addItem("Fast scaling");
		typeCombo.addItem("Bilinear scaling");
		typeCombo.addItem("Top notch scaling");
	}

	public JPanel getPanel() { return panel; }

	public String getName() { return "Preview window"; }

	private void setSelected(final File file) {
		preview.setText("");
		// A selection arriving while a load runs is dropped, not queued, so the preview keeps
		// showing the earlier file.
		if (!reading && file != null) {
			preview.setIcon(null);
			active = null;
			reading = true;
			Thread t = new Thread() {
				public void run() {
					Busy.add("preview");
					// The flag and marker are cleared however the load ends, so later selections
					// still load.
					try {
						// CRW files use their embedded JPEG, JPG files load directly, and anything
						// else tries the generic loader's thumbnail; if that yields null the full
						// image is read, and a build error leaves no image.
						if (file.getAbsolutePath().toLowerCase().endsWith(".crw")) {
							byte[] buffer = RawThumbnails.getEmbeddedJPEGfromCRW(file.getAbsolutePath());
							if (buffer != null) {
								active = new ImageIcon(buffer).getImage();
							}
						}
						else if (file.getAbsolutePath().toLowerCase().endsWith(".jpg"))
							active = new ImageIcon(file.getAbsolutePath()).getImage();
						else active = PluginUtils.getPluginGenericLoader().readThumbnail(new File(file.getAbsolutePath()));

						if (active == null) {
							try {
								active = PluginUtils.getPluginGenericLoader().readImage(new File(file.getAbsolutePath()));
							} catch (BuildException e) { } catch (BuildWarning e) { }
						}

						meta = PluginUtils.getPluginGenericLoader().getMetadata(
								new File(file.getAbsolutePath()));

						// Runs on the loader thread, not the Swing event thread.
						updateSize();
					} finally {
						reading = false;
						Busy.remove("preview");
					}
				}
			};
			t.start();
		}
	}

	/**
	 * scaling 0 draws with default hints, 1 with bicubic interpolation and antialiasing, and
	 * anything else uses SCALE_SMOOTH; the first two return an RGB buffer, so transparency is
	 * lost.
	 */
	public Image scale(int scaling, Image img, int w, int h) {
		// A side that would scale below one pixel keeps one, e.g. a 1000x1 image at 50%.
		w = Math.max(w, 1);
		h = Math.max(h, 1);
		if (scaling == 0) {
			BufferedImage buf = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = buf.createGraphics();
			g.drawImage(img, 0, 0, w, h, null);
			return buf;
		}
		else if (scaling == 1) {
			BufferedImage buf = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = buf.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, 
					RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g.drawImage(img, 0, 0, w, h, null);
			return buf;
		}
		else {
			Image buf = img.getScaledInstance(w, h, Image.SCALE_SMOOTH);
			// wait until the scaled image has finished loading
			while (new ImageIcon(buf).getImageLoadStatus() == MediaTracker.LOADING) { }
			return buf;
		}
	}

	public void updateSize() {
		if (active != null) {
			preview.setText("");
			int scaling = 0;
			int rotate = 0;
			Image ready = null;

			// Index 0, fast scaling, keeps scaling 0.
			if (typeCombo.getSelectedIndex() == 1)
				scaling = 1;
			else if (typeCombo.getSelectedIndex() == 2)
				scaling = 2;

			// Only these three Orientation strings give rotate 1, 2 or 3 for
			// PluginUtils.rotateImage; any other value, or none, leaves rotate 0.
			if (meta != null)
				if (meta.containsKey("Orientation")) {
					if (((String)meta.get("Orientation"))
							.compareTo("right side, top") == 0)
						rotate = 1;
					if (((String)meta.get("Orientation"))
							.compareTo("bottom, right side") == 0)
						rotate = 2;
					if (((String)meta.get("Orientation"))
							.compareTo("left side, bottom") == 0)
						rotate = 3;
				}

			if (sizeCombo.getSelectedIndex() == 0) {
				scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

				// For rotate 1 and 3 width and height swap, so the fit is computed for the turned
				// image.
				if (rotate == 0 || rotate == 2) {
					width = active.getWidth(null);
					height = active.getHeight(null);
				}
				else {
					height = active.getWidth(null);
					width = active.getHeight(null);
				}

				// e.g. a 400x300 scroller and a 1600x1200 image give sx and sy of 0.25, so the
				// image is scaled to 400x300; an image smaller than the scroller on both sides is
				// shown unscaled. Before layout the scroller is 0 wide, which gives a 1x1 image
				// that the next resize replaces.
				double sx = 1.0 * scroller.getWidth() / width;
				double sy = 1.0 * scroller.getHeight() / height;
				if (sx > 1 && sy > 1) {
					ready = active;
				}
				else {
					ready = scale(scaling, active,
							(int)(Math.min(sx, sy) * active.getWidth(null)),
							(int)(Math.min(sx, sy) * active.getHeight(null)));
				}
			}
			else {
				scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			}

			// The fixed percentages ignore the scroller size and rely on scrollbars; 50% of a
			// 1001-pixel width is 500 by integer division.
			if (sizeCombo.getSelectedIndex() == 1) {
				ready = active;
			}
			if (sizeCombo.getSelectedIndex() == 2) {
				ready = scale(scaling, active,
						active.getWidth(null)/2,
						active.getHeight(null)/2);
			}
			if (sizeCombo.getSelectedIndex() == 3) {
				ready = scale(scaling, active,
						active.getWidth(null)/4,
						active.getHeight(null)/4);
			}
			if (rotate == 0) {
				preview.setIcon(new ImageIcon(ready));

			}
			else {
				preview.setIcon(new ImageIcon(PluginUtils.rotateImage(ready, rotate)));
			}
		}
		else {
			// With no image, the label shows the loading text during a load or the no-preview icon
			// otherwise.
			preview.setIcon(null);
			if (reading) {
				preview.setIcon(null);
				preview.setText("Loading preview. Please wait!");
			}
			else {
				preview.setText("");
				preview.setIcon(noprev);
			}
		}
	}
	
	public int getWidth() { return 480; }

	public int getHeight() { return 320; }

	public void setEventDispatcher(EventDispatcher dispatcher) {
	    this.dispatcher = dispatcher;
		dispatcher.addResourceSelectionListener(this);
	}

	public void receiveEvent(ResourceSelectionEvent rse) {
		// A file starts a preview load; the selected folder becomes the path itself when it is a
		// directory, else its parent when that is a directory.
		File file = new File(rse.getObject());
        if (file.isFile()) setSelected(file);
		
		if (file.isDirectory())
			selectedFolder = file;
		else {
			file = file.getParentFile();
			if (file.isDirectory())
				selectedFolder = file;
		}
	}

	public JMenuBar getMenu() { return null; }
	
}

/*
 * Browser plugin that merges an under-exposed and an over-exposed picture of one scene into one
 * image. Selection events keep currentFile pointing at the last chosen resource, and the two "Set
 * as" buttons capture that path and load the image on a background thread. Once both images are
 * loaded, Combine runs build on another thread: it finds the shift that best aligns the two
 * images, then averages their overlapping pixels into result. updateGraph redraws the preview
 * whenever an image arrives, the view choice changes or the label is resized. The images, result
 * and currentFile are fields shared between the Swing thread and these worker threads.
 */
package net.obnelin.browser.plugins.dynamicextender;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

import net.obnelin.browser.Browser;
import net.obnelin.browser.BrowserPlugin;
import net.obnelin.browser.Busy;
import net.obnelin.browser.EventDispatcher;
import net.obnelin.browser.event.ResourceSelectionEvent;
import net.obnelin.browser.event.ResourceSelectionListener;
import net.obnelin.gc.PluginUtils;
import net.obnelin.gc.TransformImage;
import net.obnelin.gc.gui.MessageDialog;

public class DynamicExtender implements BrowserPlugin, ResourceSelectionListener {
	EventDispatcher dispatcher;

	JPanel content = new JPanel(new BorderLayout());

	JPanel topPanel = new JPanel(new BorderLayout());

	JPanel middlePanel = new JPanel(new FlowLayout());

	JPanel bottomPanel = new JPanel(new FlowLayout());

	JComboBox showWhat = new JComboBox();

	JButton addLow = new JButton("Set as under exposure");

	JButton addHigh = new JButton("Set as over exposure");

	JButton combine = new JButton("Combine");

	JPanel panel = new JPanel(new BorderLayout());

	/**
	 * Resizing the label through either setter re-renders the preview, so the scaled image follows
	 * the space available.
	 */
	JLabel label = new JLabel("") {
		public void setSize(int w, int h) {
			super.setSize(w, h);
			updateGraph();
		}

		public void setBounds(int x, int y, int w, int h) {
			super.setBounds(x, y, w, h);
			updateGraph();
		}
	};

	/**
	 * Paths captured from currentFile when a "Set as" button is pressed; the loader threads read
	 * them.
	 */
	String lowFile = null;

	String highFile = null;

	/**
	 * Absolute path of the last selected resource; null until the first selection event arrives.
	 */
	String currentFile = null;

	/**
	 * Loaded images, written by the loader threads and read by updateGraph and build.
	 */
	TransformImage low = null;

	TransformImage high = null;

	/**
	 * Combined image from build; null until a combine succeeds, and set back to null when one
	 * fails.
	 */
	TransformImage result = null;

	/**
	 * Each listener that loads or combines images starts its own Thread, so file reading and pixel
	 * work do not hold the Swing event thread.
	 */
	public DynamicExtender() {
		content.add(topPanel, BorderLayout.CENTER);
		content.add(middlePanel, BorderLayout.NORTH);
		content.add(bottomPanel, BorderLayout.SOUTH);
		panel.add(label, BorderLayout.CENTER);
		topPanel.add(panel, BorderLayout.CENTER);
		middlePanel.add(addLow);
		middlePanel.add(addHigh);
		bottomPanel.add(combine);
		// The order of these items matters: updateGraph chooses its view by index 0 to 3.
		showWhat.addItem("Under | Result | Over");
		showWhat.addItem("Result");
		showWhat.addItem("Under exposed image");
		showWhat.addItem("Over exposed image");
		middlePanel.add(showWhat);

		label.setBackground(Color.BLACK);
		label.setBorder(BorderFactory.createLineBorder(Color.WHITE));
		label.setOpaque(true);
		panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

		showWhat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				updateGraph();
			}
		});

		addLow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Captures the path at press time, so later selections do not change which file is
				// loaded.
				lowFile = currentFile;
				// The same key is removed both after success and in the catch, so it is cleared
				// even when loading fails.
				Busy.add("dlow");
				new Thread() {
					public void run() {
						try {
							low = PluginUtils.getPluginGenericLoader()
									.readImage(new File(lowFile));
							Busy.remove("dlow");
						} catch (Exception e) {
							e.printStackTrace();
							Busy.remove("dlow");
						}
						// Redraws whether or not loading succeeded; after a failure, low keeps its
						// earlier value.
						updateGraph();
					}
				}.start();
			}
		});

		addHigh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				highFile = currentFile;
				Busy.add("dhigh");
				new Thread() {
					public void run() {
						try {
							high = PluginUtils.getPluginGenericLoader()
									.readImage(new File(highFile));
							Busy.remove("dhigh");
						} catch (Exception e) {
							Busy.remove("dhigh");
							e.printStackTrace();
						}
						updateGraph();
					}
				}.start();
			}
		});

		combine.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Both images must be loaded, because build reads both of them directly.
				if (low != null && high != null) {
					Busy.add("dbuild");
					new Thread() {
						public void run() {
							build();
							updateGraph();
							Busy.remove("dbuild");
						}
					}.start();
				} else {
					new MessageDialog(
							Browser.getInstance(),
							"Gallery Constructor",
							"Files not selected!",
							"Either the low or high exposure image has not been selected.");
				}
			}
		});
	}

	public JPanel getPanel() {
		return content;
	}

	public JMenuBar getMenu() {
		return null;
	}

	public String getName() {
		return "Dynamic range extender";
	}

	public int getWidth() {
		return 450;
	}

	public int getHeight() {
		return 400;
	}

	/**
	 * Renders the preview into a new image scaled to fit the label while keeping the aspect ratio.
	 * Width and height come from low if it is loaded, otherwise from high; with neither loaded
	 * there is nothing to draw. Example: a 1000x500 image in a 400x300 label gives scale min(0.4,
	 * 0.6) = 0.4, so a 400x200 preview.
	 */
	public void updateGraph() {
		int w;
		int h;
		if (low != null) {
			w = low.getWidth();
			h = low.getHeight();
		} else if (high != null) {
			w = high.getWidth();
			h = high.getHeight();
		} else
			return;

		double scale = Math.min(1.0 * label.getWidth() / w, 1.0
				* label.getHeight()
				/ h);
		BufferedImage image = new BufferedImage((int) (w * scale),
				(int) (h * scale), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// Split view without a result: the left half comes from low and the right half from high,
		// divided by a red line. Both halves use the same source coordinates, so the two images
		// line up when they are the same size.
		if (showWhat.getSelectedIndex() == 0) {
			if (result == null) {
				if (low != null)
					g.drawImage(low, 0, 0, (int) (0.5 * w * scale),
							(int) (h * scale), 0, 0, (int) (0.5 * w),
							h, null);

				if (high != null)
					g.drawImage(high, (int) (0.5 * w * scale), 0, (int) (w
							* scale), (int) (h * scale),
							(int) (0.5 * w), 0, w,
							h, null);
				g.setColor(Color.RED);
				g.drawLine((int) (0.5 * w * scale), 0, (int) (0.5 * w * scale),
						(int) (h * scale));
			} else {
				// With a result, the view is split into thirds (under, result, over). Example at
				// w=900 and scale 0.5: the source is cut at x 297 and 603, and the pieces are
				// drawn at 148 and 301.
				if (low != null)
					g.drawImage(low, 0, 0, (int) (0.33 * w * scale),
							(int) (h * scale), 0, 0, (int) (0.33 * w),
							h, null);

				// Uses low's w and h for the source coordinates, although result is narrower by
				// |mx| and shorter by |my|.
				g.drawImage(
						result,
						(int) (0.33 * w * scale),
						0,
						(int) (0.67 * w * scale),
						(int) (h * scale),
						(int) (0.33 * w),
						0,
						(int) (0.67 * w),
						h, null);

				if (high != null)
					g.drawImage(high, (int) (0.67 * w * scale), 0, (int) (w
							* scale), (int) (h * scale),
							(int) (0.67 * w), 0, w,
							h, null);

				g.setColor(Color.RED);
				g.drawLine((int) (0.33 * w * scale), 0, (int) (0.33 * w
						* scale), (int) (h * scale));
				g.setColor(Color.RED);
				g.drawLine((int) (0.67 * w * scale), 0, (int) (0.67 * w
						* scale), (int) (h * scale));
			}

		} else if (showWhat.getSelectedIndex() == 1) {
			// Options 1 to 3 draw a single image scaled over the whole preview, still using the w
			// and h taken from low, or from high.
			g.drawImage(result, 0, 0, (int) (w * scale),
					(int) (h * scale), 0, 0, w,
					h, null);
		} else if (showWhat.getSelectedIndex() == 2) {
			g.drawImage(low, 0, 0, (int) (w * scale), (int) (h
					* scale), 0, 0, w, h, null);
		} else if (showWhat.getSelectedIndex() == 3) {
			g.drawImage(high, 0, 0, (int) (w * scale), (int) (h
					* scale), 0, 0, w, h, null);
		}
		label.setIcon(new ImageIcon(image));
	}

	/**
	 * Shifts high to line up with low and averages the two into result. It runs on the worker
	 * thread started by Combine, and that thread calls updateGraph afterwards.
	 */
	public void build() {
		try {
			
			int[][] correlation = new int[60][60];
			// Only a strictly greater score replaces max, so ties keep the first offset found and
			// an all-zero score leaves the offset at (0,0).
			int max = 0;
			int count = 0;
			int mx=0;
			int my=0;
			// find the offset of the over exposed image that best matches the under exposed one
			for (int xx=-30;xx<30;xx++) {
				// Each of the 60x60 offsets, from -30 to 29 on each axis, is scored by summing
				// products of the low byte (blue) of low and of the shifted high pixel.
				for (int yy=-30;yy<30;yy++) {
					count = 0;
					// The sample grid runs in steps of 50 from 50 up to below size minus 50,
					// keeping shifts of up to 30 inside an image of low's size. Example: a width
					// of 300 samples x = 50, 100, 150 and 200; sizes of 100 or less give no
					// samples at all.
					for (int y=50;y<low.getHeight()-50;y+=50) {
						for (int x=50;x<low.getWidth()-50;x+=50) {
							count += ((low.getRGB(x,y)&255)*(high.getRGB(x+xx,y+yy)&255));
						}
					}
					if (count>max) {
						max=count;
						mx = xx;
						my = yy;
					}
				}
			}
			System.out.println("MAX : "+mx+","+my);
			
			// The result drops |mx| columns and |my| rows, which the shift pushes outside the
			// overlap.
			result = new TransformImage(low.getWidth()-Math.abs(mx),
					low.getHeight()-Math.abs(my),BufferedImage.TYPE_INT_RGB);
			// sx and sy move low's read start so that the reads from high never go negative. For
			// mx=-4, sx=4, so low is read from column 4 and high from column 0. For mx=3, sx=0 and
			// high is read from column 3.
			int sx = 0;
			int sy = 0;
			if (mx<0)
				sx = Math.abs(mx);
			if (my<0)
				sy = Math.abs(my);
			// Identity tone curves, so each channel passes through unchanged; other values here
			// would reshape low or high before the average.
			int[] curveh = new int[256];
			int[] curvel = new int[256];
			for (int i=0;i<256;i++) {
				curveh[i]=i;
				curvel[i]=i;
			}
			// average the aligned images channel by channel
			for (int y=0;y<low.getHeight()-Math.abs(my);y++) {
				for (int x=0;x<low.getWidth()-Math.abs(mx);x++) {
					// x+sx reaches at most width-1, so reads from low stay in bounds.
					int l = low.getRGB(x+sx,y+sy);
					// Reads the same range shifted by mx and my, so high must be at least as large
					// as low.
					int h = high.getRGB(x+mx+sx,y+my+sy);
					
					// Unpacks each channel from the packed RGB int; alpha is ignored.
					int r1 = curvel[(l&0xff0000)>>>16];
					int r2 = curveh[(h&0xff0000)>>>16];
					int g1 = curvel[(l&0xff00)>>>8];
					int g2 = curveh[(h&0xff00)>>>8];
					int b1 = curvel[(l&0xff)];
					int b2 = curveh[(h&0xff)];
					
					// The integer average rounds down: 255 and 0 give 127.
					int r = r1+r2;
					int g = g1+g2;
					int b = b1+b2;
					r/=2;
					g/=2;
					b/=2;
					
					// Each channel stays at most 255, so none spills into the next; no alpha is
					// set, matching TYPE_INT_RGB.
					int c = (r<<16)+(g<<8)+(b);
					result.setRGB(x,y,c);
				}
			}
		}
		catch (Exception e) {
			// E.g. an over exposure image smaller than the under exposure one: no half-built or
			// earlier result is shown as this one.
			result = null;
			new MessageDialog(
					Browser.getInstance(),
					"Gallery Constructor",
					"Images could not be combined!",
					"The two images may differ in size. Following error occured : " + e);
		}
	}

	/**
	 * Registers for selection events so that currentFile follows the browser's selection.
	 */
	public void setEventDispatcher(EventDispatcher dispatcher) {
		this.dispatcher = dispatcher;
		dispatcher.addResourceSelectionListener(this);
	}

	public void receiveEvent(ResourceSelectionEvent rse) {
		// new File(URI) accepts only an absolute file: URI and throws IllegalArgumentException
		// otherwise.
		currentFile = new File(rse.getObject()).getAbsolutePath();
	}
}

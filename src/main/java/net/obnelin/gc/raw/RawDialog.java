package net.obnelin.gc.raw;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import net.obnelin.gc.ImageIO_RAW;
import net.obnelin.gc.RAWLoader;
import net.obnelin.gc.TransformImage;

/**
 * Shown while a raw file is read. MRW sensor data is decoded by RAWLoader (interpolated, white
 * balanced from the picture itself); every other raw file gives its embedded JPEG. A modal dialog
 * reads once it is open and closes itself when done; the image is then handed to the owner and
 * kept for getResult(), which gives null when the file could not be read.
 */
public class RawDialog extends JDialog {
	ImageIO_RAW owner;
	String path;
	TransformImage result = null;

	public RawDialog(ImageIO_RAW owner, String path, boolean modal) {
		super((Frame)null, "Raw Loader", modal);
		this.owner = owner;
		this.path = path;
		Wontainer content = new Wontainer(new JLabel("Reading " + new File(path).getName() + ", please wait..."));
		content.setText("Raw Loader");
		setContentPane(content);
		pack();
		setLocationRelativeTo(null);
		if (!modal) {
			read();
			return;
		}
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				new Thread(new Runnable() {
					public void run() {
						read();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								setVisible(false);
							}
						});
					}
				}, "Raw reader").start();
			}
		});
		setVisible(true);
	}

	void read() {
		try {
			RAWLoader loader = null;
			if (path.toLowerCase().endsWith(".mrw")) {
				loader = new RAWLoader(path);
				loader.readImage();
			}
			if (loader != null && loader.getImage() != null) {
				loader.interpolate();
				loader.analyzeWB();
				result = new TransformImage(loader.getWidth(), loader.getHeight(), BufferedImage.TYPE_INT_RGB);
				for (int y = 0; y < loader.getHeight(); y++)
					for (int x = 0; x < loader.getWidth(); x++)
						result.setRGB(x, y, loader.getWBBalancedRGB(x, y));
			} else {
				Image image = new RawThumbnails().getThumbnail(path);
				if (image != null) {
					// ImageIcon waits until the image is loaded, so its size is known.
					ImageIcon icon = new ImageIcon(image);
					result = new TransformImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
					Graphics g = result.getGraphics();
					g.drawImage(icon.getImage(), 0, 0, null);
					g.dispose();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		owner.setResult(result);
	}

	public TransformImage getResult() {
		return result;
	}
}

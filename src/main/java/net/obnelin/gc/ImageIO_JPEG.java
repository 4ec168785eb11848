/*
 * Reads JPEG files into RGB images with their metadata tags attached, writes images back as JPEG,
 * and pulls thumbnails from the EXIF block. The slider built in the constructor holds the quality
 * setting: getParameters and setParameter expose it as "Quality", and writeImage reads it at
 * encode time. readImage and getMetadata both walk every tag of every metadata directory, keyed by
 * tag name, and pass each through describe so orientation values match what the rotation transform
 * compares against. readThumbnail prefers the embedded EXIF thumbnail and falls back to decoding
 * the whole file.
 */
package net.obnelin.gc;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.ExifDirectory;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

import net.obnelin.gc.exception.BuildException;

//
// Plugin for loading/saving JPG files.
public class ImageIO_JPEG implements ImageFormat {
	/**
	 * Slider limits; writeImage divides the value by 100, so 0..100 becomes encoder quality
	 * 0.0..1.0.
	 */
	private static int COMPRESSION_MINIMUM = 0;
	private static int COMPRESSION_MAXIMUM = 100;
	private JPanel panelConfig;
	private JSlider sliderCompression;
	private int configCompressionLevel;

	public ImageIO_JPEG() {
		panelConfig = new JPanel();
		sliderCompression = new JSlider(COMPRESSION_MINIMUM,
				COMPRESSION_MAXIMUM);
		JLabel labelCompression = new JLabel("Compression level :");
		panelConfig.setLayout(new BorderLayout());
		panelConfig.add(labelCompression, BorderLayout.NORTH);
		JPanel qualityPanel = new JPanel(new BorderLayout());
		panelConfig.add(qualityPanel, BorderLayout.SOUTH);
		qualityPanel.add(sliderCompression, BorderLayout.CENTER);
		JLabel loq = new JLabel(GC.loadIcon("images/quality/loq.jpg"));
		JLabel hiq = new JLabel(GC.loadIcon("images/quality/hiq.jpg"));
		loq.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		hiq.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		qualityPanel.add(loq, BorderLayout.WEST);
		qualityPanel.add(hiq, BorderLayout.EAST);
		// Default quality 75, encoded as 0.75 until setParameter changes it.
		sliderCompression.setValue(75);
	}

	public String getFileExtension() {
		// Space-separated list of the extensions this plugin reads; written files use the single
		// extension from getWriteExtension.
		return "jpg jpeg";
	}

	public boolean writes() {
		return true;
	}

	public boolean reads() {
		return true;
	}

	private File lastFile = null;

	public TransformImage readImage(File toRead) throws BuildException {
		try {

			ImageIcon imageIcon = new ImageIcon(toRead.getAbsolutePath());
			// Spins until the load status leaves LOADING, so the size check below sees the final
			// result.
			while (imageIcon.getImageLoadStatus() == java.awt.MediaTracker.LOADING) {

			}
			// A file that fails to decode has no positive width, so it is reported instead of
			// producing an empty image.
			if (imageIcon.getImage() == null || imageIcon.getIconWidth() <= 0) {
				throw new BuildException(toRead.getName()
						+ " could not be loaded due to an error!", true);
			}

			// TYPE_INT_RGB drops any alpha; the decoded picture is drawn at the origin onto a
			// buffer of the same size.
			TransformImage result = new TransformImage(imageIcon.getIconWidth(),
					imageIcon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = result.createGraphics();
			graphics.drawImage(imageIcon.getImage(), 0, 0, null);

			HashMap hashMap = new HashMap();
			// Metadata failures are not fatal: the catch below returns the decoded pixels without
			// calling setMetadata.
			try {
				Metadata metadata = JpegMetadataReader.readMetadata(toRead);
				
				// iterate through metadata directories
				for (Iterator directories = metadata.getDirectoryIterator(); directories.hasNext();) {
					Directory directory = (Directory)directories.next();					
					for (Iterator tags = directory.getTagIterator(); tags.hasNext();) {
						Tag tag = (Tag)tags.next();
						// Tag names can repeat across directories; the later directory's value
						// replaces the earlier one.
						hashMap.put(tag.getTagName(), describe(tag));
					}
				}
				
				result.setMetadata(hashMap);
				return result;
			} catch (Exception e) {
				return result;
			}
		} catch (java.lang.OutOfMemoryError e) {
			throw new BuildException(
					"Out of memory error while loading image. "
							+ "Please see 'Knowledge Base' at our homepage forums for details"
							+ " how to give more memory for Gallery Constructor.",
					true);
		}
	}

	/**
	 * Reports failure by returning false and printing the exception instead of throwing.
	 */
	public boolean writeImage(TransformImage data, File toWrite) {
		System.out.println("Writing : " + toWrite.getAbsolutePath());
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(toWrite);
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
			JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(data);
			// A slider value of 75 gives quality 0.75f; the second argument forces baseline
			// tables.
			param.setQuality(sliderCompression.getValue() / 100f, true);
			encoder.encode(data, param);
			// Closed here on success; the catch closes the stream on failure and ignores errors
			// from that close.
			out.close();
			return true;
		} catch (Exception e) {
			System.out.println(e);
			try {
				if (out != null)
					out.close();
			} catch (Exception closing) {
			}
			return false;
		}
	}

	public HashMap getMetadata(File toRead) throws IllegalStateException {
		// LinkedHashMap keeps tags in reading order; any exception below yields null rather than a
		// partial map.
		LinkedHashMap hashMap = new LinkedHashMap();
		try {
			Metadata metadata = JpegMetadataReader.readMetadata(toRead);
			
			Iterator directories = metadata.getDirectoryIterator();
			while (directories.hasNext()) {
				Directory directory = (Directory)directories.next();
				Iterator tags = directory.getTagIterator();
				while (tags.hasNext()) {
					Tag tag = (Tag)tags.next();
					hashMap.put(tag.getTagName(), describe(tag));
				}
			}
			return hashMap;
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * The tag's description, the orientation cut to the form the rotating code compares with: the
	 * reader's "Right side, top (Rotate 90 CW)" becomes "right side, top", as RawThumbnails writes.
	 */
	static String describe(Tag tag) throws MetadataException {
		if (tag.getTagName().equals("Orientation"))
			return tag.getDescription().replaceFirst(" \\(.*\\)$", "").toLowerCase();
		// Every tag other than Orientation keeps the reader's description unchanged.
		return tag.getDescription();
	}

	public String getPluginName() {
		return "Image I/O : JPEG support";
	}

	public String getAuthorName() {
		return "Sam Carter";
	}

	public String getVersion() {
		return "alpha";
	}

	public JPanel getGUIPanel() {
		return panelConfig;
	}

	public int getGUIHeight() {
		// Adds 5 pixels of padding to the panel's preferred height.
		return (int) panelConfig.getPreferredSize().getHeight() + 5;
	}

	public HashMap getParameters() {
		HashMap hashMap = new HashMap();
		// Stored as a decimal string, such as "75", which setParameter parses back.
		hashMap.put("Quality", String.valueOf(sliderCompression.getValue()));
		return hashMap;
	}

	public boolean setParameter(String name, String value) {
		if (name.compareTo("Quality") == 0) {
			// A non-numeric value throws NumberFormatException; numbers outside 0..100 are clamped
			// by the slider's model, so "150" becomes 100.
			sliderCompression.setValue(new Integer(value).intValue());
			return true;
		} else {
			return false;
		}
	}

	public String getPluginDesc() {
		return null;
	}

	public String getWriteExtension() {
		return "jpg";
	}

	public boolean readsThumbnails() {
		return true;
	}

	/**
	 * Class object looked up once and then shared by all instances.
	 */
	private static Class exifDirectoryClass;

	public Image readThumbnail(File toRead) {
		Image tempThumb = null;
		try {
			Metadata metadata = JpegMetadataReader.readMetadata(toRead);
			
			Class directoryClass = exifDirectoryClass;
            if (directoryClass == null)
            {
                try {
                    directoryClass = Class.forName("com.drew.metadata.exif.ExifDirectory");
                } catch (ClassNotFoundException e) {
                    // Rethrown as an Error, so the catch (Exception) below does not turn it into a
                    // fallback.
                    throw new NoClassDefFoundError(e.getMessage());
                }
                exifDirectoryClass = directoryClass;
            }
			
			Directory exifDirectory = metadata.getDirectory(directoryClass);
			
			byte[] imgBuffer = exifDirectory.getByteArray(ExifDirectory.TAG_THUMBNAIL_DATA);
			// An empty array means no embedded thumbnail, so the whole file is decoded instead.
			if (imgBuffer.length != 0) {
				tempThumb = new ImageIcon(imgBuffer).getImage();
			} else {
				tempThumb = new ImageIcon(toRead.getAbsolutePath()).getImage();
			}

		} catch (Exception e) {
			// Any failure while reading metadata also falls back to decoding the full file.
			tempThumb = new ImageIcon(toRead.getAbsolutePath()).getImage();
		}
		return tempThumb;
	}
}

/*
 * Loads camera raw files by handing each file to a RawDialog and attaching metadata to the image
 * it returns. For metadata and thumbnails, a CRW file is replaced by a sidecar .THM file of the
 * same base name when one exists (for thumbnails, an MRW file too), and the resulting file is read
 * with the JPEG metadata reader. When that reader finds no tags, or yields no usable thumbnail,
 * RawThumbnails is used instead. The constructor registers two on/off switches under a "Plugin -
 * Raw Loader" topic through PluginUtils.
 */
package net.obnelin.gc;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.ExifDirectory;

import java.awt.Image;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import net.obnelin.gc.exception.BuildException;
import net.obnelin.gc.raw.RawDialog;
import net.obnelin.gc.raw.RawThumbnails;

public class ImageIO_RAW implements ImageFormat {
	/**
	 * Stays empty; getGUIHeight reports 0.
	 */
	JPanel						panelConfig			= new JPanel();
	TransformImage				result				= null;
	/**
	 * Filled on the first readThumbnail call and then reused by all instances.
	 */
	static Class				exifDirectoryClass;

	public ImageIO_RAW() {
		// Both switches below name this topic by the same string, so the three labels must stay in
		// step.
		PluginUtils.addGUISwitchTopic("Plugin - Raw Loader");
		PluginUtils.addGUISwitch("Plugin - Raw Loader", "Use embedded JPEGs with Canon CRW", false);
		PluginUtils.addGUISwitch("Plugin - Raw Loader", "Use embedded JPEGs with Nikon D70", false);
	}

	public String getFileExtension() {
		return "crw mrw nef pef orf";
	}

	public boolean writes() {
		return false;
	}

	public boolean reads() {
		return true;
	}

	public TransformImage readImage(File toRead) throws BuildException {
		RawDialog dialog = null;
		TransformImage img = null;
		TransformImage result = null;
		try {
			// The dialog does the decoding for this plugin; its result, possibly null, is what
			// readImage returns.
			dialog = new RawDialog(this, toRead.getAbsolutePath(), true);
			img = dialog.getResult();
			// getMetadata may return null on error, and that null is attached as is. A null image
			// is handed on for the build to report.
			if (img != null)
				img.setMetadata(getMetadata(toRead));
			dialog.dispose();
			dialog = null;
		} catch (java.lang.OutOfMemoryError e) {
			throw new BuildException(
					"Out of memory error while loading image. " + "Please see 'Knowledge Base' at our homepage forums for details"
							+ " how to give more memory for Gallery Constructor.", true);
		}

		dialog = null;
		// The dialog reference is dropped before System.gc so its memory can be reclaimed after a
		// large raw decode.
		System.gc();

		return img;
	}

	public void setResult(TransformImage i) {
		result = i;
	}

	public boolean writeImage(TransformImage data, File toWrite) {
		return false;
	}

	public HashMap getMetadata(File toRead) throws IllegalStateException {
		LinkedHashMap hashMap = new LinkedHashMap();
		boolean found = false;
		try {
			String filename = toRead.getAbsolutePath();
			// For example, /p/IMG_1.crw becomes /p/IMG_1.THM if that file exists, else
			// /p/IMG_1.thm, else the raw file itself; the upper-case name is tried first.
			if (filename.toLowerCase().endsWith(".crw")) {
				String fname = filename.substring(0, filename.lastIndexOf("."));
				if (new File(fname + ".THM").exists()) {
					filename = fname + ".THM";
				} else if (new File(fname + ".thm").exists()) {
					filename = fname + ".thm";
				}
			}

			// A JpegProcessingException is swallowed so that non-JPEG input falls through to
			// RawThumbnails; any other exception reaches the outer catch and returns null.
			try {
				Metadata metadata = JpegMetadataReader.readMetadata(new File(filename));

				Iterator directories = metadata.getDirectoryIterator();
				while (directories.hasNext()) {
					Directory directory = (Directory) directories.next();
					Iterator tags = directory.getTagIterator();
					while (tags.hasNext()) {
						// Set for any tag, including the filtered "unknown tag" ones, so any tag
						// at all skips the RawThumbnails fallback.
						found = true;
						Tag tag = (Tag) tags.next();
						// Tags whose names start with "unknown tag", in any letter case, are left
						// out of the map.
						if (!tag.getTagName().toLowerCase().startsWith("unknown tag")) {
							hashMap.put(tag.getTagName(), ImageIO_JPEG.describe(tag));
						}
					}
				}
			} catch (JpegProcessingException e) {
			}
			if (!found) {
				RawThumbnails thumbs = new RawThumbnails();
				// Fills the same map from filename, which may already point at the sidecar.
				thumbs.getMetadata(filename, hashMap);
			}
			return hashMap;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	public String getPluginName() {
		return "Image I/O : Camera RAW";
	}

	public String getAuthorName() {
		return "Sam Carter";
	}

	public String getPluginDesc() {
		return "";
	}

	public String getVersion() {
		return "alpha";
	}

	public JPanel getGUIPanel() {
		return panelConfig;
	}

	public int getGUIHeight() {
		return 0;
	}

	public HashMap getParameters() {
		return null;
	}

	public boolean setParameter(String name, String value) {
		return false;
	}

	public String getWriteExtension() {
		return null;
	}

	public boolean readsThumbnails() {
		return true;
	}

	public Image readThumbnail(File toRead) {
		String filename = toRead.getAbsolutePath();
		if (filename.toLowerCase().endsWith(".crw")) {
			String fname = filename.substring(0, filename.lastIndexOf("."));
			if (new File(fname + ".THM").exists()) {
				filename = fname + ".THM";
			} else if (new File(fname + ".thm").exists()) {
				filename = fname + ".thm";
			}
		}
		// Runs after the CRW check, but a name already changed to .THM no longer ends in .mrw, so
		// at most one substitution happens.
		if (filename.toLowerCase().endsWith(".mrw")) {
			String fname = filename.substring(0, filename.lastIndexOf("."));
			if (new File(fname + ".THM").exists()) {
				filename = fname + ".THM";
			} else if (new File(fname + ".thm").exists()) {
				filename = fname + ".thm";
			}
		}
		Image tempThumb = null;
		//see if the JpegMetadata Extractor can find an embedded thumbnail
		File jpegFile = new File(filename);
		try {
			Metadata metadata = JpegMetadataReader.readMetadata(jpegFile);
			
			Class directoryClass = exifDirectoryClass;
            if (directoryClass == null)
            {
                try {
                    directoryClass = Class.forName("com.drew.metadata.exif.ExifDirectory");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                exifDirectoryClass = directoryClass;
            }
			
			Directory exifDirectory = metadata.getDirectory(directoryClass);
			
			byte[] imgBuffer = exifDirectory.getByteArray(ExifDirectory.TAG_THUMBNAIL_DATA);
			// An empty array means no embedded thumbnail, so the file itself (raw or sidecar) is
			// decoded as an image.
			if (imgBuffer.length != 0) {
				tempThumb = new ImageIcon(imgBuffer).getImage();
			} else {
				tempThumb = new ImageIcon(filename).getImage();
			}
		} catch (Exception e) {
			//no embedded thumb found, try loading the file itself
			tempThumb = new ImageIcon(filename).getImage();
		}
		// A width below 1 means the decode produced nothing usable, so RawThumbnails gets a turn.
		if (tempThumb == null || tempThumb.getWidth(null) < 1) {
			//Jpeg metadata didn't produce thumbnail, fall back to RawThumbnails
			RawThumbnails thumbs = new RawThumbnails();
			try {
				tempThumb = thumbs.getThumbnail(filename);
			} catch (Exception e) {
				e.printStackTrace();
				// If RawThumbnails also fails, null is returned.
				tempThumb = null;
			}
		}
		return tempThumb;
	}
}

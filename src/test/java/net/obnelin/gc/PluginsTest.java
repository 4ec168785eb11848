/*
 * Builds test inputs byte by byte and checks the plugins against them: JPEGs with a hand-written
 * Exif block, Canon CRW, Minolta MRW and TIFF-based raw files, plus readers, the JPEG writer, the
 * transforms, the font and position choosers and the raw thumbnail reader. The hand-made layouts
 * are all written through put and entry. Transform checks start from small solid or patterned
 * TransformImages and measure the results with changed, red and green. open looks in /proc to
 * prove that a plugin closed a file, while find and click drive Swing dialogs by walking their
 * component tree.
 */
package net.obnelin.gc;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JList;

import net.obnelin.gc.exception.BuildException;
import net.obnelin.gc.gui.PluginContainer;
import net.obnelin.gc.raw.RawThumbnails;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * G9: the built-in readers, writer and transforms on pictures made here. The photo and raw file
 * makers serve WorkflowTest too.
 */
public class PluginsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A w x h picture: left half red, right half blue, a white bar along the top. */
	public static BufferedImage picture(int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, w / 2, h);
		g.setColor(Color.BLUE);
		// The blue half starts at w / 2 and is w - w / 2 wide, so an odd width leaves no gap: w =
		// 5 gives red in columns 0 to 1 and blue in 2 to 4.
		g.fillRect(w / 2, 0, w - w / 2, h);
		g.setColor(Color.WHITE);
		// The bar is h / 8 rows tall, 6 rows for h = 48 and 7 for h = 60, and it is drawn last so
		// it covers both halves.
		g.fillRect(0, 0, w, h / 8);
		g.dispose();
		return img;
	}

	public static byte[] jpegBytes(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The bytes start with the two-byte SOI marker, which exifJpeg relies on when it splices
		// its segment in after byte 2.
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/**
	 * The JPEG with an APP1 Exif segment written by hand after SOI: Make, Model, Orientation,
	 * DateTime and, in the Exif IFD, ShutterSpeedValue 7 (1/128 sec) and ApertureValue 3 (F2.8).
	 */
	public static byte[] exifJpeg(BufferedImage img, int orientation) throws IOException {
		byte[] jpeg = jpegBytes(img);
		ByteArrayOutputStream t = new ByteArrayOutputStream();
		// TIFF header, IFD0 at 8 with 5 entries (ends at 74), Exif IFD at 74 with 2 (ends at 104)
		put(t, "MM\0*", 8L, 0, 5);
		entry(t, 0x010f, 2, 8, 104);
		entry(t, 0x0110, 2, 8, 112);
		// A SHORT value sits left-justified in the four-byte field, so orientation 6 becomes
		// 0x00060000 and is written as 00 06 00 00.
		entry(t, 0x0112, 3, 1, (long) orientation << 16);
		entry(t, 0x0132, 2, 20, 120);
		// Points to the Exif IFD at 74, which is 8 + 2 + 5 × 12 + 4, just past IFD0 and its
		// next-IFD field.
		entry(t, 0x8769, 4, 1, 74);
		// IFD0's next-IFD offset 0, then the Exif IFD's entry count 2.
		put(t, 0L, 0, 2);
		// Types 10 and 5 are TIFF's signed and unsigned rationals. Each points to an 8-byte
		// numerator and denominator pair, at 140 and 148, after the Make (104), Model (112) and
		// 20-byte DateTime (120) strings.
		entry(t, 0x9201, 10, 1, 140);
		entry(t, 0x9202, 5, 1, 148);
		// 0L ends the Exif IFD, and the strings and the rationals 7/1 and 3/1 follow at exactly
		// the offsets the entries name, so changing any string's length moves every later offset.
		put(t, 0L, "Testcam\0", "Model 1\0", "2005:06:01 12:00:00\0", 7L, 1L, 3L, 1L);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies only the SOI marker, so APP1 comes right after it and the rest of the JPEG
		// follows unchanged.
		out.write(jpeg, 0, 2);
		put(out, 0xff, 0xe1);
		// + binds tighter than >> and &, so both bytes come from the full length 2 + 6 + t.size():
		// the length field itself, the six-byte Exif header and the TIFF block. With the 156-byte
		// block built here that is 164, written as 0x00 0xa4.
		put(out, 2 + 6 + t.size() >> 8, 2 + 6 + t.size() & 0xff, "Exif\0\0");
		t.writeTo(out);
		out.write(jpeg, 2, jpeg.length - 2);
		return out.toByteArray();
	}

	/** Writes bytes (Integer), big-endian ints (Long) and text (String). */
	static void put(OutputStream out, Object... values) throws IOException {
		// An Integer goes through OutputStream.write(int), which keeps only its low 8 bits, so
		// 0x1234 writes 0x34. A String writes the low byte of each char, and a Long writes its low
		// 32 bits big-endian. Any other type fails the Integer cast.
		for (int i = 0; i < values.length; i++) {
			if (values[i] instanceof String)
				for (char c : ((String) values[i]).toCharArray())
					out.write(c);
			else if (values[i] instanceof Long) {
				long v = ((Long) values[i]).longValue();
				out.write(new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
			}
			else
				out.write(((Integer) values[i]).intValue());
		}
	}

	/** One big-endian TIFF directory entry. */
	static void entry(OutputStream out, int tag, int type, int count, long value) throws IOException {
		// Tag and type take two big-endian bytes each, with the type's high byte fixed at 0; count
		// and value follow as four-byte Longs, making up the 12 bytes of a TIFF entry.
		out.write(new byte[] {(byte) (tag >> 8), (byte) tag, 0, (byte) type});
		put(out, (long) count, value);
	}

	/**
	 * Canon CRW: 26-byte CIFF header (little-endian), the JPEG at heap offset 0, then the root
	 * table (JPEG record 0x2007 second to last, as RawThumbnails reads it) and its offset.
	 */
	public static byte[] crw(byte[] jpeg) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Byte order II, the header length 26 as little-endian 26, 0, 0, 0, the HEAPCCDR
		// signature, four more bytes (0, 0, 1, 0) and eight zeros: 26 bytes in all, so the heap
		// and the JPEG start at file offset 26.
		put(out, "II", 26, 0, 0, 0, "HEAPCCDR", 0, 0, 1, 0, "\0\0\0\0\0\0\0\0");
		out.write(jpeg);
		int n = jpeg.length;
		// The root table has an entry count of 2, then the JPEG record: tag 0x2007, its size in
		// three low bytes plus a zero, so the size must stay below 2^24, and heap offset 0. The
		// second record is ten zero bytes.
		put(out, 2, 0, 0x07, 0x20, n, n >> 8, n >> 16, 0, 0, 0, 0, 0, "\0\0\0\0\0\0\0\0\0\0");
		// The last four bytes give the table's heap offset n, little-endian; a 1000-byte JPEG
		// gives e8 03 00 00.
		put(out, n, n >> 8, n >> 16, 0);
		return out.toByteArray();
	}

	/**
	 * Minolta MRW: MRM header, PRD block with the sensor size, TIFF at 48 naming the camera, the
	 * thumbnail JPEG at 600 (pointer at 584, first byte zeroed as the camera writes it) and then
	 * w x h big-endian 12-bit sensor values in an RGGB pattern, brighter to the right.
	 */
	public static byte[] mrw(int w, int h, byte[] jpeg) throws IOException {
		// Holds 600 bytes of headers, the JPEG and eight spare zero bytes. The MRM length
		// head.length - 8 counts from after the first eight bytes, so the sensor values start at
		// head.length.
		byte[] head = new byte[600 + jpeg.length + 8];
		ByteArrayOutputStream t = new ByteArrayOutputStream();
		// The PRD block holds height and then width as big-endian 16-bit values after its
		// eight-character text.
		put(t, "\0MRM", (long) head.length - 8, "\0PRD", 24L, "21810002", h >> 8, h, w >> 8, w);
		// Zero padding up to offset 48, where the TIFF block starts.
		t.write(new byte[48 - t.size()]);
		put(t, "MM\0*", 8L, 0, 2);
		// Offsets are relative to the TIFF start: Make at 38 (8 + 2 + 2 × 12 + 4) and Model at 46,
		// which are file offsets 86 and 94.
		entry(t, 0x010f, 2, 8, 38);
		entry(t, 0x0110, 2, 8, 46);
		put(t, 0L, "Minolta\0", "DiMAGE7\0");
		// Only the first t.size() bytes of head are filled here; the rest stays zero except for
		// the pointer and JPEG written next.
		System.arraycopy(t.toByteArray(), 0, head, 0, t.size());
		// 552 is 600 - 48, the thumbnail's offset counted from the TIFF start; only the low two
		// bytes of the four-byte big-endian field at 584 are set.
		head[584 + 2] = (byte) (552 >> 8);
		head[584 + 3] = (byte) 552;
		// Copying starts at the JPEG's second byte, so head[600] stays 0.
		System.arraycopy(jpeg, 1, head, 601, jpeg.length - 1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(head);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				// Rises from 200 at the left to just under 4000, within 12 bits: for w = 100, x =
				// 99 gives 200 + 3800 × 99 / 100 = 3962.
				int v = 200 + 3800 * x / w;
				out.write(v >> 8);
				out.write(v);
			}
		return out.toByteArray();
	}

	/**
	 * A TIFF-based raw (NEF, PEF, ORF): IFD0 with Make, Model, Orientation 6 and the embedded
	 * JPEG's offset and length; big-endian, or little-endian with the given magic ("*\0", "RO").
	 */
	public static byte[] tiffRaw(boolean intel, String magic, String make, String model, byte[] jpeg) throws IOException {
		ByteArrayOutputStream t = new ByteArrayOutputStream();
		// Uses the same five-entry IFD0 layout as exifJpeg, so it ends at 74, and the 32-byte
		// Make, the 32-byte Model and the JPEG follow at 74, 106 and 138.
		put(t, "MM\0*", 8L, 0, 5);
		entry(t, 0x010f, 2, 32, 74);
		entry(t, 0x0110, 2, 32, 106);
		entry(t, 0x0112, 3, 1, 6L << 16);
		entry(t, 0x0201, 4, 1, 138);
		entry(t, 0x0202, 4, 1, jpeg.length);
		// Each name is padded with NULs and cut to exactly 32 bytes, so a short or empty name
		// leaves the later offsets in place and a longer one is truncated.
		put(t, 0L, (make + "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0").substring(0, 32),
			(model + "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0").substring(0, 32));
		t.write(jpeg);
		byte[] b = t.toByteArray();
		if (intel) {
			// the same file with each 2- and 4-byte field turned little-endian
			swap(b, 0, 2, "II" + magic);
			for (int e = 0; e < 5; e++) {
				// The type is read from the low type byte before that field is swapped, since
				// afterwards that byte moves to p + 2.
				int p = 10 + e * 12, type = b[p + 3];
				swap(b, p, 2, null);
				swap(b, p + 2, 2, null);
				swap(b, p + 4, 4, null);
				// A SHORT value fills only the first two bytes of its field, so only those are
				// reversed: orientation's 00 06 becomes 06 00 and stays left-justified.
				swap(b, p + 8, type == 3 ? 2 : 4, null);
			}
			// Then the IFD0 offset and the entry count are reversed; the zero next-IFD field and
			// the strings need no change.
			swap(b, 4, 4, null);
			swap(b, 8, 2, null);
		}
		return b;
	}

	/**
	 * Reverses len bytes at position at in place, so 01 02 03 04 becomes 04 03 02 01. Given text,
	 * it instead overwrites bytes 0 to 3 with the first four chars and ignores at and len, so text
	 * needs at least four chars.
	 */
	static void swap(byte[] b, int at, int len, String text) {
		if (text != null) {
			for (int i = 0; i < 4; i++)
				b[i] = (byte) text.charAt(i);
			return;
		}
		for (int i = 0; i < len / 2; i++) {
			byte k = b[at + i];
			b[at + i] = b[at + len - 1 - i];
			b[at + len - 1 - i] = k;
		}
	}

	public static void write(File file, byte[] bytes) throws IOException {
		OutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
	}

	/**
	 * Every pixel gets rgb and the metadata map starts empty, so tests can add entries such as
	 * Date/Time before a transform runs.
	 */
	static TransformImage image(int w, int h, int rgb) {
		TransformImage img = new TransformImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, rgb);
		img.setMetadata(new HashMap());
		return img;
	}

	/**
	 * Draws img into a new TYPE_INT_RGB image of the same size, so each transform gets its own
	 * input while the source is only read.
	 */
	static TransformImage copy(BufferedImage img) {
		TransformImage t = new TransformImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
		t.getGraphics().drawImage(img, 0, 0, null);
		t.setMetadata(new HashMap());
		return t;
	}

	/** How many pixels of the w x h area at x, y differ between the two images. */
	static int changed(BufferedImage a, BufferedImage b, int x0, int y0, int w, int h) {
		// The area must lie inside both images, or getRGB throws.
		int n = 0;
		for (int y = y0; y < y0 + h; y++)
			for (int x = x0; x < x0 + w; x++)
				if (a.getRGB(x, y) != b.getRGB(x, y))
					n++;
		return n;
	}

	static int red(BufferedImage img, int x, int y) {
		// Shifting comes before masking, so 0xff808080 >> 16 & 0xff gives 0x80.
		return img.getRGB(x, y) >> 16 & 0xff;
	}

	static int green(BufferedImage img, int x, int y) {
		return img.getRGB(x, y) >> 8 & 0xff;
	}

	/** Whether this process still holds the file open (Linux lists its descriptors in /proc). */
	static boolean open(File file) throws IOException {
		// listFiles returns null where /proc/self/fd does not exist, as off Linux, and the method
		// then answers false.
		File[] fds = new File("/proc/self/fd").listFiles();
		for (int i = 0; fds != null && i < fds.length; i++)
			try {
				// Each entry links to what its descriptor refers to, and comparing against the
				// canonical path lets a relative or linked name still match. A descriptor can
				// close between listing and reading, such as the one listFiles itself used, and
				// such entries are skipped.
				if (java.nio.file.Files.readSymbolicLink(fds[i].toPath()).equals(file.getCanonicalFile().toPath()))
					return true;
			}
			catch (IOException gone) {
			}
		return false;
	}

	/** The components of the given type inside c, in layout order. */
	static ArrayList find(Container c, Class type, ArrayList found) {
		// Depth first, each child is added before anything inside it. Buttons and other Swing
		// components are Containers too, so they are searched as well.
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i]))
				found.add(children[i]);
			if (children[i] instanceof Container)
				find((Container) children[i], type, found);
		}
		return found;
	}

	static void click(Container c, String text) {
		// Every button with this text is clicked, not only the first.
		ArrayList buttons = find(c, JButton.class, new ArrayList());
		for (int i = 0; i < buttons.size(); i++)
			if (((JButton) buttons.get(i)).getText().equals(text))
				((JButton) buttons.get(i)).doClick();
	}

	static void load(GCPlugin plugin, HashMap parameters) {
		// Parameters are applied in the HashMap's iteration order, not in the order getParameters
		// added them.
		for (java.util.Iterator i = parameters.keySet().iterator(); i.hasNext();) {
			String name = (String) i.next();
			plugin.setParameter(name, (String) parameters.get(name));
		}
	}

	@Test
	public void readersAndJpegWriter() throws Exception {
		File dir = tmp.getRoot();
		File jpg = new File(dir, "exif.jpg"), gif = new File(dir, "p.gif"), png = new File(dir, "p.png");
		// All three start as the same 64 x 48 picture: red for x below 32, blue from 32 on, and
		// white in rows 0 to 5.
		write(jpg, exifJpeg(picture(64, 48), 1));
		ImageIO.write(picture(64, 48), "gif", gif);
		ImageIO.write(picture(64, 48), "png", png);

		TransformImage j = new ImageIO_JPEG().readImage(jpg);
		assertEquals(64, j.getWidth());
		assertEquals("Testcam", j.getMetadataValue("Make"));
		assertEquals("1/127 sec", j.getMetadataValue("Shutter Speed Value"));
		assertEquals("F2.8", new ImageIO_JPEG().getMetadata(jpg).get("Aperture Value"));
		TransformImage g = new ImageIO_GIF().readImage(gif), p = new ImageIO_PNG().readImage(png);
		for (TransformImage img : new TransformImage[] {j, g, p}) {
			// (5, 40) lies in the red half below the bar and (60, 40) in the blue half; the low
			// byte of the RGB value is blue.
			assertTrue(red(img, 5, 40) > 200 && (img.getRGB(60, 40) & 0xff) > 200);
			// The packed 0xRRGGBB values are compared as numbers within 0x0a0a0a, not channel by
			// channel.
			assertEquals(0xffffff, img.getRGB(30, 1) & 0xffffff, 0x0a0a0a);
		}
		// a damaged GIF or PNG is reported as a build error
		File bad = new File(dir, "bad.gif");
		// A valid GIF signature followed by junk, which both readers must reject with a
		// BuildException; fail names any reader that accepts it.
		write(bad, "GIF89a, cut short".getBytes());
		for (ImageFormat reader : new ImageFormat[] {new ImageIO_GIF(), new ImageIO_PNG()})
			try {
				reader.readImage(bad);
				fail(reader.getPluginName());
			}
			catch (BuildException expected) {
			}

		// the writer takes the reader's ARGB image and writes it at the slider's quality
		ImageIO_JPEG writer = new ImageIO_JPEG();
		TransformImage noisy = copy(picture(64, 48));
		// The fixed seed makes the 800 random pixels the same on every run, and the noise gives
		// the encoder detail to drop, so file size clearly follows quality.
		java.util.Random random = new java.util.Random(1);
		for (int i = 0; i < 800; i++)
			noisy.setRGB(random.nextInt(64), random.nextInt(48), random.nextInt());
		File low = new File(dir, "low.jpg"), high = new File(dir, "high.jpg"), argb = new File(dir, "argb.jpg");
		writer.setParameter("Quality", "10");
		assertTrue(writer.writeImage(noisy, low));
		writer.setParameter("Quality", "95");
		assertTrue(writer.writeImage(noisy, high));
		// Quality 10 must produce less than half the bytes of quality 95.
		assertTrue(low.length() < high.length() / 2);
		assertTrue(writer.writeImage(p, argb));
		// The writer must have closed the file by the time it returns.
		assertFalse(open(argb));
		BufferedImage back = ImageIO.read(argb);
		assertTrue(red(back, 5, 40) > 200);
	}

	@Test
	public void eachTransformShowsItsEffect() throws Exception {
		ArrayList readers = new ArrayList();
		readers.add(new PluginContainer(new ImageIO_PNG()));
		// The generic loader set here knows only the PNG reader, which covers the PNG logo the
		// image stamper is given below.
		PluginUtils.setPluginGenericLoader(new ImageIO_GenericLoader(readers));
		File logo = tmp.newFile("logo.png");
		ImageIO.write(image(8, 4, 0xffff00), "png", logo);
		TransformImage grey = image(40, 30, 0x808080);
		TransformImage dated = copy(grey);
		// Only this copy carries a Date/Time; the EXIF stamper with Type 1 later gets a copy
		// without one and must warn.
		dated.getMetadata().put("Date/Time", "2005:06:01 12:00:00");

		ImageTransform_Resize resize = new ImageTransform_Resize();
		resize.setParameter("Width", "20");
		resize.setParameter("Height", "20");
		TransformImage small = resize.doTransform(copy(grey));
		// Checked as an area: 20 x 15, the 40 x 30 shape fitted into 20 x 20, is 300 pixels.
		assertEquals(20 * 15, small.getWidth() * small.getHeight());
		ImageTransform_TextStamp stamp = new ImageTransform_TextStamp();
		stamp.setParameter("Text", "XX");
		TransformImage text = stamp.doTransform(copy(grey));
		// The stamp must appear in the bottom-right quarter (x 20 to 39, y 15 to 29) and leave the
		// top-left quarter untouched.
		assertTrue(changed(grey, text, 20, 15, 20, 15) > 0 && changed(grey, text, 0, 0, 20, 15) == 0);
		TransformImage exif = new ImageTransform_ExifStamper().doTransform(dated);
		assertTrue(changed(grey, exif, 20, 15, 20, 15) > 0 && changed(grey, exif, 0, 0, 20, 15) == 0);
		ImageTransform_ExifStamper shutter = new ImageTransform_ExifStamper();
		shutter.setParameter("Type", "1");
		try {
			shutter.doTransform(copy(grey));
			fail("no EXIF, yet stamped");
		}
		catch (net.obnelin.gc.exception.BuildWarning expected) {
		}
		ImageTransform_ImageStamper stamper = new ImageTransform_ImageStamper();
		stamper.setParameter("Filename", logo.getAbsolutePath());
		TransformImage stamped = stamper.doTransform(copy(grey));
		// (36, 27) is near the bottom-right corner, where the 8 x 4 yellow logo must show, and (3,
		// 3) must stay grey.
		assertEquals(0xffff00, stamped.getRGB(36, 27) & 0xffffff, 0x101010);
		assertEquals(0x808080, stamped.getRGB(3, 3) & 0xffffff);
		TransformImage line = new ImageTransform_BorderFactory().doTransform(copy(grey));
		// Two pixels wider than the 40-pixel input.
		assertEquals(42, line.getWidth());
		TransformImage bevel = new ImageTransform_Bevel().doTransform(copy(grey));
		// 128 is the grey's red: the left edge must come out lighter, the right edge darker and
		// the middle unchanged.
		assertTrue(red(bevel, 1, 15) > 128 && red(bevel, 38, 15) < 128 && red(bevel, 20, 15) == 128);
		// 100 pixels wider than the input.
		assertEquals(140, new ImageTransform_ComplexBorders().doTransform(copy(grey)).getWidth());
		TransformImage shadow = new ImageTransform_DropShadow().doTransform(copy(grey));
		// The top-right corner, beside the shadow, must have full red.
		assertTrue(shadow.getWidth() > 40 && red(shadow, shadow.getWidth() - 1, 0) == 255);

		TransformImage flat = image(40, 30, 0);
		// A horizontal ramp: red, green and blue are all 100 + x, from 100 at x = 0 to 139 at x =
		// 39.
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 30; y++)
				flat.setRGB(x, y, (100 + x) * 0x010101);
		TransformImage contrast = new ImageTransform_AutoContrast().doTransform(copy(flat));
		// The default checks columns 1 and 38, which leaves room for the tolerance to clip an
		// outer column; with Tolerance 0 the outer columns 0 and 39 themselves must reach near 0
		// and 255.
		assertTrue(red(contrast, 1, 5) < 20 && red(contrast, 38, 5) > 235);
		ImageTransform_AutoContrast exact = new ImageTransform_AutoContrast();
		exact.setParameter("Tolerance", "0");
		contrast = exact.doTransform(copy(flat));
		assertTrue(red(contrast, 0, 5) < 5 && red(contrast, 39, 5) > 250);
		// mostly one grey: the picture's own ends are stretched, and one grey alone stays
		TransformImage mostlyGrey = image(40, 30, 0x808080);
		mostlyGrey.setRGB(0, 0, 0x404040);
		mostlyGrey.setRGB(1, 0, 0xc0c0c0);
		contrast = new ImageTransform_AutoContrast().doTransform(mostlyGrey);
		// Of the 1200 pixels, 1198 are 0x80; (0, 0) holds the 0x40 end and (1, 0) the 0xc0 end.
		assertTrue(red(contrast, 0, 0) < 5 && red(contrast, 1, 0) > 250 && Math.abs(red(contrast, 20, 15) - 128) < 5);
		assertEquals(0x808080, new ImageTransform_AutoContrast().doTransform(image(40, 30, 0x808080)).getRGB(9, 9) & 0xffffff);
		TransformImage gray = new ImageTransform_Grayscale().doTransform(image(4, 4, 0xff0000));
		// Pure red must become 0x4c, that is 76, which is 255 × 0.299 rounded down.
		assertEquals(0x4c4c4c, gray.getRGB(1, 1) & 0xffffff);
		TransformImage noise = image(40, 30, 0x808080);
		// Even columns get 0x86 and odd ones 0x80, a 6-step stripe that smoothing must bring below
		// 3 between neighbours.
		for (int x = 0; x < 40; x += 2)
			for (int y = 0; y < 30; y++)
				noise.setRGB(x, y, 0x868686);
		TransformImage smooth = new ImageTransform_NoiseReduction().doTransform(copy(noise));
		assertTrue(Math.abs(red(smooth, 20, 15) - red(smooth, 21, 15)) < 3);
		TransformImage polaroid = new ImageTransform_Polaroider().doTransform(copy(picture(40, 30)));
		// (1, 1) lies in the white frame, and the result must also be taller than it is wide.
		assertEquals(0xffffff, polaroid.getRGB(1, 1) & 0xffffff, 0x080808);
		assertTrue(polaroid.getHeight() > polaroid.getWidth());

		TransformImage dot = image(9, 9, 0);
		dot.setRGB(4, 4, 0xffffff);
		TransformImage blurred = new ImageTransform_ConvolveFilters().doTransform(dot);
		// The default filter must spread the single white pixel: the centre falls below 40 and a
		// diagonal neighbour rises above 20.
		assertTrue(red(blurred, 4, 4) < 40 && red(blurred, 3, 3) > 20);
	}
	@Test
	public void convolveFiltersKernelsAndParameters() throws Exception {
		TransformImage dot = image(9, 9, 0x808080);
		// Grey 0x80 with one 0xc8 pixel at the centre (4, 4).
		dot.setRGB(4, 4, 0xc8c8c8);
		ImageTransform_ConvolveFilters unsharp = new ImageTransform_ConvolveFilters();
		// selecting a type from a saved workflow opens no dialog
		unsharp.setParameter("Type", "4");
		unsharp.setParameter("Radius", "1");
		unsharp.setParameter("Amount", "100");
		TransformImage sharp = unsharp.doTransform(dot);
		// The centre must get brighter, its neighbour must fall below the background, and (1, 7),
		// far from the dot, must stay at 0x80.
		assertTrue(red(sharp, 4, 4) > 0xc8 && red(sharp, 3, 4) < 0x80 && red(sharp, 1, 7) == 0x80);
		ImageTransform_ConvolveFilters edges = new ImageTransform_ConvolveFilters();
		edges.setParameter("Type", "2");
		// On flat grey the Type 2 filter must give 0 at the centre.
		assertEquals(0, red(edges.doTransform(image(9, 9, 0x808080)), 4, 4));

		// a custom matrix is kept through the saved parameters, whichever comes first
		ImageTransform_ConvolveFilters custom = new ImageTransform_ConvolveFilters();
		custom.setParameter("Type", "5");
		// Nine values, row by row. The 1 at index 5 is the right cell of the middle row, so each
		// output takes its value from one pixel to the side; either side is accepted below.
		custom.setParameter("Matrix", "0,0,0,0,0,1,0,0,0");
		HashMap saved = custom.getParameters();
		ImageTransform_ConvolveFilters loaded = new ImageTransform_ConvolveFilters();
		loaded.setParameter("Matrix", (String) saved.get("Matrix"));
		// Matrix is set before Type here, the reverse of the order used on custom.
		loaded.setParameter("Type", (String) saved.get("Type"));
		assertEquals(saved, loaded.getParameters());
		TransformImage moved = loaded.doTransform(dot);
		assertEquals(0x80, red(moved, 4, 4));
		// The centre falls to the background, and the full 0xc8 shows up on one side of it.
		assertEquals(0xc8, Math.max(red(moved, 3, 4), red(moved, 5, 4)));
	}

	@Test
	public void autoOrientationTurnsJpegsByTheirExif() throws Exception {
		// the white bar along the stored top ends up at the right (6), bottom (3), left (8) or top (1)
		int[][] cases = {{6, 57, 40}, {3, 20, 57}, {8, 2, 40}, {1, 20, 2}};
		for (int i = 0; i < cases.length; i++) {
			File jpg = tmp.newFile(i + ".jpg");
			write(jpg, exifJpeg(picture(80, 60), cases[i][0]));
			TransformImage read = new ImageIO_JPEG().readImage(jpg);
			TransformImage upright = new ImageTransform_AutoOrientation().doTransform(read);
			// Orientations 1 and 3 keep the 80-pixel width, while 6 and 8 turn it to 60.
			assertEquals(cases[i][0] == 1 ? 80 : cases[i][0] == 3 ? 80 : 60, upright.getWidth());
			assertEquals(0xffffff, upright.getRGB(cases[i][1], cases[i][2]) & 0xffffff, 0x0a0a0a);
		}
	}

	@Test
	public void stampersKeepFontAndTextSourceInSavedSettings() throws Exception {
		Font bold = new Font("Dialog", Font.BOLD, 24);
		ImageTransform_TextStamp text = new ImageTransform_TextStamp(), text2 = new ImageTransform_TextStamp();
		ImageTransform_ExifStamper exif = new ImageTransform_ExifStamper(), exif2 = new ImageTransform_ExifStamper();
		ImageTransform_Polaroider polaroid = new ImageTransform_Polaroider(), polaroid2 = new ImageTransform_Polaroider();
		// The font is set directly on all three, and each copy rebuilt from the saved parameters
		// must end with the same font.
		text.font = exif.font = polaroid.font = bold;
		// Selects text source index 1, which the reloaded copy must keep.
		text.what.setSelectedIndex(1);
		load(text2, text.getParameters());
		load(exif2, exif.getParameters());
		load(polaroid2, polaroid.getParameters());
		assertEquals(bold, text2.font);
		assertEquals(bold, exif2.font);
		assertEquals(bold, polaroid2.font);
		// the reloaded stamper takes the photo name, not the empty given text
		TransformImage named = image(40, 30, 0x808080);
		named.getMetadata().put("Photo_name", "XX");
		// Any changed pixel shows that the photo name was drawn.
		assertTrue(changed(image(40, 30, 0x808080), text2.doTransform(named), 0, 0, 40, 30) > 0);
	}

	@Test
	public void fontAndPositionChoosersKeepTheGivenValuesOnCancel() throws Exception {
		Font bold = new Font("Dialog", Font.BOLD, 24);
		PluginFontChooser fonts = new PluginFontChooser(bold, Color.RED);
		// The first JList found holds the families and the second the sizes, in layout order.
		ArrayList lists = find(fonts.getContentPane(), JList.class, new ArrayList());
		JList sizes = (JList) lists.get(1);
		// every size can be scrolled to
		assertTrue(sizes.getPreferredSize().height >= 34 * sizes.getCellBounds(0, 0).height);
		((JList) lists.get(0)).setSelectedIndex(1);
		// another family keeps the given size
		assertEquals(24, fonts.getSelectedFont().getSize());
		sizes.setSelectedValue("40", false);
		fonts.setColor(Color.BLUE);
		click(fonts.getContentPane(), "Cancel");
		// Cancel must drop the size and colour chosen above and give back the font and colour that
		// were passed in.
		assertEquals(bold, fonts.getSelectedFont());
		assertEquals(Color.RED, fonts.getSelectedColor());
		// without a given font a size can be picked first
		PluginFontChooser none = new PluginFontChooser(null, Color.RED);
		((JList) find(none.getContentPane(), JList.class, new ArrayList()).get(1)).setSelectedValue("40", false);
		assertEquals(40, none.getSelectedFont().getSize());

		PluginPositionChooser position = new PluginPositionChooser(8);
		// box0 is ticked and then cancelled, so the 8 given to the constructor must remain.
		position.box0.setSelected(true);
		click(position.getContentPane(), "Cancel");
		assertEquals(8, position.getSelected());
	}

	@Test
	public void rawReadersCloseTheirFilesAndTakeNothingFromTheLastOne() throws Exception {
		byte[] jpeg = jpegBytes(picture(64, 48));
		// A CRW, a PEF, a file of 600 zero bytes named as a NEF, and a real NEF, all read in turn
		// by one reader.
		File[] files = {tmp.newFile("a.crw"), tmp.newFile("a.pef"), tmp.newFile("none.nef"), tmp.newFile("a.nef")};
		write(files[0], crw(jpeg));
		write(files[1], tiffRaw(false, "", "PENTAX Corporation", "PENTAX *ist D", jpeg));
		write(files[2], new byte[600]);
		write(files[3], tiffRaw(false, "", "NIKON CORPORATION", "NIKON D100", jpeg));
		RawThumbnails thumbs = new RawThumbnails();
		for (int i = 0; i < files.length; i++) {
			String path = files[i].getPath();
			// the NEF gets what a new reader gives it, not the PEF's JPEG type
			assertEquals(path, new RawThumbnails().getThumbnail(path) == null, thumbs.getThumbnail(path) == null);
			thumbs.getMetadata(path, new HashMap());
			// Neither call may leave the file open.
			assertFalse(path, open(files[i]));
		}

		// a Canon white balance record: red 3 / 2, blue 4 / 0
		ByteArrayOutputStream wb = new ByteArrayOutputStream();
		// The same 26-byte header as crw, then ten heap bytes that form the little-endian shorts
		// 0, 3, 2, 0, 4.
		put(wb, "II", 26, 0, 0, 0, "HEAPCCDR", 0, 0, 1, 0, "\0\0\0\0\0\0\0\0", 0, 0, 3, 0, 2, 0, 0, 0, 4, 0);
		// A root table with one record (tag 0x10a9, size 10, heap offset 0), then the table's own
		// heap offset 10.
		put(wb, 1, 0, 0xa9, 0x10, 10, 0, 0, 0, 0, 0, 0, 0, 10, 0, 0, 0);
		write(files[0], wb.toByteArray());
		// camera_red must be exactly 3 / 2 = 1.5.
		assertEquals(1.5, new RAWLoader(files[0].getPath()).camera_red, 0);
	}
}

/*
 * Exercises the running program's plugin workflows, plugin jars, camera raw readers and workflow
 * file handling through the shared static `gui`. `start` writes two plugin jars and a test photo,
 * then launches the program, so every test sees the same instance and plugin set. `clean` undoes
 * only what `start` created. Most steps touch `Gui` state inside `edt` so they run on the Swing
 * event thread. `find`, `names`, `field`, `component` and `icon` locate plugins, private fields
 * and widgets for the assertions.
 */
package net.obnelin.gc.gui;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.obnelin.gc.AbstractTransform;
import net.obnelin.gc.ImageIO_JPEG;
import net.obnelin.gc.ImageIO_RAW;
import net.obnelin.gc.ImageTransform_AutoOrientation;
import net.obnelin.gc.PluginsTest;
import net.obnelin.gc.TransformImage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * G8 workflows in both tabs, G10 a plugin jar in plugins/, G16 raw files, on the running program.
 */
public class WorkflowTest {

	/** The plugin the test drops into plugins/ as ImageTransform_Invert.jar. */
	public static class Invert extends AbstractTransform {
		public String getPluginName() { return "Image Transform : Invert (test)"; }
		public String getAuthorName() { return "test"; }
		public String getVersion() { return "1"; }
		public String getPluginDesc() { return null; }
		public JPanel getGUIPanel() { return null; }
		public int getGUIHeight() { return 0; }
		public HashMap getParameters() { return null; }
		public boolean setParameter(String name, String value) { return false; }
		/**
		 * The type number is passed through as given; the test only needs this plugin listed in
		 * both transform tabs.
		 */
		public int getTransformType() { return 2; }
		public int getPriority() { return 0; }
		/**
		 * Flips the red, green and blue bits of each pixel in place and returns the same object,
		 * so white 0xffffff becomes 0 while any alpha bits above them stay.
		 */
		public TransformImage doTransform(TransformImage data) {
			for (int y = 0; y < data.getHeight(); y++)
				for (int x = 0; x < data.getWidth(); x++)
					data.setRGB(x, y, data.getRGB(x, y) ^ 0xffffff);
			return data;
		}
	}

	/** The format plugin the test drops into plugins/ as ImageIO_Jpeg.jar. */
	public static class Jpeg extends ImageIO_JPEG {
		/**
		 * Only the name differs, so `find` can tell this copy apart from the built-in JPEG plugin
		 * by the "(test)" suffix.
		 */
		public String getPluginName() { return "Image I/O : JPEG (test)"; }
	}

	static Gui gui;
	/**
	 * Paths are relative to the working directory, where the program is expected to look for
	 * plugins/.
	 */
	static File plugins = new File("plugins"), jar = new File(plugins, "ImageTransform_Invert.jar"), jpegJar = new File(plugins, "ImageIO_Jpeg.jar");
	static File[] made = {plugins, new File("workflow-image"), new File("workflow-thumbnail")};
	/**
	 * `mkdir` returns false when a directory is already there, so a true entry means the test must
	 * leave that directory in place.
	 */
	static boolean[] existed = new boolean[made.length];
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static File dir, photo;

	@BeforeClass
	public static void start() throws Exception {
		for (int i = 0; i < made.length; i++)
			existed[i] = !made[i].mkdir();
		// The jars are written before `GuiTestSupport.start` so they are in place when the program
		// starts.
		jar(jar, Invert.class);
		jar(jpegJar, Jpeg.class);
		dir = tmp.getRoot();
		photo = new File(dir, "turned.jpg");
		PluginsTest.write(photo, PluginsTest.exifJpeg(PluginsTest.picture(80, 60), 6));
		// Started once for the whole class; every test shares this instance and whatever earlier
		// tests left in it.
		gui = GuiTestSupport.start(false);
	}

	@AfterClass
	public static void clean() {
		// The files are removed first, because `File.delete` cannot remove a directory that still
		// has content.
		jar.delete();
		jpegJar.delete();
		new File("workflow-image/t4-image.xml").delete();
		new File("workflow-thumbnail/t4-thumb.xml").delete();
		for (int i = 0; i < made.length; i++)
			if (!existed[i])
				made[i].delete();
	}

	@Test
	public void workflowsAreEditedPreviewedSavedAndLoaded() throws Exception {
		// Set below as `selectedNode`, so `projectPreview` works on this photo.
		final GuiPhoto selected = new GuiPhoto();
		selected.setFilename(photo.getAbsolutePath());
		edt(new Runnable() {
			public void run() {
				gui.purgeWorkflowImage();
				// a remove with nothing selected and no writer set changes nothing
				gui.pluginSelected = null;
				gui.projectRemovePlugin();
				// Adding Auto Orientation, Grayscaler and Basic resizer gives [Auto, Gray, Basic].
				// Two moves back put Basic first, [Basic, Auto, Gray], and removing Grayscaler
				// leaves [Basic, Auto], as checked after the block.
				gui.pluginSelected = find(gui.pluginTransformList, "Auto Orientation");
				gui.projectAddPlugin();
				gui.pluginSelected = find(gui.pluginTransformList, "Grayscaler");
				gui.projectAddPlugin();
				gui.pluginSelected = find(gui.pluginTransformList, "Basic resizer");
				gui.projectAddPlugin();
				gui.pluginSelected = find(gui.pluginWorkflow, "Basic resizer");
				gui.projectMovePrev();
				gui.projectMovePrev();
				gui.pluginSelected = find(gui.pluginWorkflow, "Grayscaler");
				gui.projectRemovePlugin();
				// Adding the JPEG format plugin is what makes `pluginWriter` usable on the next
				// line.
				gui.pluginSelected = find(gui.pluginImageIOList, "JPEG");
				gui.projectAddPlugin();
				gui.pluginWriter.getContent().setParameter("Quality", "33");
				find(gui.pluginWorkflow, "Basic resizer").getContent().setParameter("Width", "40");
				find(gui.pluginWorkflow, "Basic resizer").getContent().setParameter("Height", "40");
				gui.selectedNode = selected;
				gui.projectPreview();
			}
		});
		assertEquals("[Basic resizer, Auto Orientation]", names(gui.pluginWorkflow));
		// the 80x60 photo fitted into 40x40 and turned upright by its EXIF
		Window preview = GuiTestSupport.showing(WorkflowPreview.class);
		Icon shown = icon(preview);
		// The 80x60 photo turned upright is 60x80. Fitting it into 40x40 scales by 40/80, giving
		// 30x40.
		assertEquals(30, shown.getIconWidth());
		assertEquals(40, shown.getIconHeight());
		preview.dispose();

		// After saving, the workflow and parameters are changed and then reselected by file name.
		// The checks below prove the saved file, not memory, restored Auto Orientation, Width 40
		// and Quality 33.
		saveAs((JComboBox) field("comboWorkflows"), "workflow-image/t4-image.xml");
		edt(new Runnable() {
			public void run() {
				gui.pluginSelected = find(gui.pluginWorkflow, "Auto Orientation");
				gui.projectRemovePlugin();
				find(gui.pluginWorkflow, "Basic resizer").getContent().setParameter("Width", "99");
				gui.pluginWriter.getContent().setParameter("Quality", "90");
				((JComboBox) field("comboWorkflows")).setSelectedItem("t4-image.xml");
			}
		});
		assertEquals("[Basic resizer, Auto Orientation]", names(gui.pluginWorkflow));
		assertEquals("40", find(gui.pluginWorkflow, "Basic resizer").getContent().getParameters().get("Width"));
		assertEquals("33", gui.pluginWriter.getContent().getParameters().get("Quality"));

		// the thumbnail tab: a workflow without a writer is saved and loaded back too
		edt(new Runnable() {
			public void run() {
				gui.purgeWorkflowThumb();
				// As in the image tab, a remove with nothing selected must leave the thumbnail
				// workflow untouched.
				gui.pluginSelectedThumb = null;
				gui.projectRemovePluginThumb();
				gui.pluginSelectedThumb = find(gui.pluginTransformListThumb, "Convolve Filters");
				gui.projectAddPluginThumb();
				find(gui.pluginWorkflowThumb, "Convolve").getContent().setParameter("Type", "1");
			}
		});
		saveAs((JComboBox) field("comboWorkflowsthumb"), "workflow-thumbnail/t4-thumb.xml");
		edt(new Runnable() {
			public void run() {
				find(gui.pluginWorkflowThumb, "Convolve").getContent().setParameter("Type", "0");
				((JComboBox) field("comboWorkflowsthumb")).setSelectedItem("t4-thumb.xml");
			}
		});
		assertEquals("[Convolve Filters]", names(gui.pluginWorkflowThumb));
		// The thumbnail workflow was saved without a writer, and loading it back must not create
		// one.
		assertNull(gui.pluginWriterThumb);
		assertEquals("1", find(gui.pluginWorkflowThumb, "Convolve").getContent().getParameters().get("Type"));
	}

	@Test
	public void pluginJarIsListedInBothTabsAndRuns() throws Exception {
		PluginContainer invert = find(gui.pluginTransformList, "Invert (test)");
		assertNotNull(find(gui.pluginTransformListThumb, "Invert (test)"));
		// The workflow is summed with the list because the other test adds transforms to the image
		// workflow.
		assertEquals(15, gui.pluginTransformList.size() + gui.pluginWorkflow.size());
		TransformImage white = new TransformImage(2, 2, BufferedImage.TYPE_INT_RGB);
		white.setRGB(0, 0, 0xffffff);
		// The white pixel inverts to 0. The mask drops any alpha bits before comparing.
		assertEquals(0, ((AbstractTransform) invert.getContent()).doTransform(white).getRGB(0, 0) & 0xffffff);
		// a format plugin gives the writers and the readers an instance each
		assertNotSame(find(gui.pluginImageIOList, "JPEG (test)"), find(gui.pluginReadersList, "JPEG (test)"));
		assertNotSame(find(gui.pluginImageIOListThumb, "JPEG (test)"), find(gui.pluginReadersListThumb, "JPEG (test)"));
	}

	@Test
	public void rawFilesGiveThumbnailsMetadataAndBuiltImages() throws Exception {
		// One 160x120 JPEG is embedded in every raw format, so each build can be checked against
		// known dimensions.
		byte[] jpeg = PluginsTest.jpegBytes(PluginsTest.picture(160, 120));
		String[] files = {"IMG_1.CRW", "DSC_1.NEF", "IMGP1.PEF", "P1.ORF", "PICT1.MRW"};
		PluginsTest.write(new File(dir, files[0]), PluginsTest.crw(jpeg));
		// A THM sidecar sharing the CRW's base name; per the check below, the CRW build takes its
		// EXIF turn from this file.
		PluginsTest.write(new File(dir, "IMG_1.THM"), PluginsTest.exifJpeg(PluginsTest.picture(40, 30), 6));
		PluginsTest.write(new File(dir, files[1]), PluginsTest.tiffRaw(false, "", "NIKON CORPORATION", "NIKON D70", jpeg));
		PluginsTest.write(new File(dir, files[2]), PluginsTest.tiffRaw(false, "", "PENTAX Corporation", "PENTAX *ist D", jpeg));
		PluginsTest.write(new File(dir, files[3]), PluginsTest.tiffRaw(true, "RO", "OLYMPUS OPTICAL CO.,LTD", "E-1", jpeg));
		PluginsTest.write(new File(dir, files[4]), PluginsTest.mrw(64, 48, jpeg));
		ImageIO_RAW raw = (ImageIO_RAW) find(gui.pluginReadersList, "Camera RAW").getContent();
		// The build chain runs in list order: program reader, then auto orientation, then JPEG
		// writer.
		ArrayList ops = new ArrayList();
		ops.add(gui.pluginReader.getContent());
		ops.add(new ImageTransform_AutoOrientation());
		ops.add(new ImageIO_JPEG());
		String[] makes = {"Testcam", "NIKON CORPORATION", "PENTAX Corporation", "OLYMPUS OPTICAL CO.,LTD", "Minolta"};
		for (int i = 0; i < files.length; i++) {
			File file = new File(dir, files[i]);
			// `ImageIcon` reports width -1 for an image it cannot load, so a positive width means
			// a readable thumbnail.
			assertTrue(files[i], new javax.swing.ImageIcon(raw.readThumbnail(file)).getIconWidth() > 0);
			assertEquals(makes[i], raw.getMetadata(file).get("Make"));
			GuiPhoto p = new GuiPhoto();
			p.setFilename(file.getAbsolutePath());
			p.setName(files[i]);
			File out = new File(dir, files[i] + ".jpg");
			gui.project.buildImage(p, out.getAbsolutePath(), ops, false);
			BufferedImage built = ImageIO.read(out);
			// The first four files hold the embedded JPEG, so 160x120 turned upright is 120x160.
			// Index 4 is the MRW sensor data, which keeps its own 64 width.
			if (i < 4) {
				// the embedded JPEG, turned upright by the EXIF of the file (of the THM for CRW)
				assertEquals(files[i], 120, built.getWidth());
				assertEquals(files[i], 160, built.getHeight());
			}
			else {
				// the MRW sensor data, brighter to the right
				assertEquals(64, built.getWidth());
				// Compares the low byte (blue) near the left and right edges of row 24, requiring
				// the right to be brighter by more than 60.
				assertTrue((built.getRGB(4, 24) & 0xff) + 60 < (built.getRGB(58, 24) & 0xff));
			}
		}
		// a raw file no loader can read gives no image, for the build to report
		byte[] noise = new byte[3000];
		// Seeded so the same noise bytes are written on every run.
		new java.util.Random(1).nextBytes(noise);
		PluginsTest.write(new File(dir, "BROKEN.NEF"), noise);
		GuiPhoto broken = new GuiPhoto();
		broken.setFilename(new File(dir, "BROKEN.NEF").getAbsolutePath());
		assertNull(gui.project.buildImage(broken, new File(dir, "BROKEN.jpg").getAbsolutePath(), ops, false));
	}

	@Test
	public void workflowFilesThatCannotBeReadOrWritten() throws Exception {
		File bad = new File(dir, "bad.xml");
		PluginsTest.write(bad, "<Workflow><Plugin".getBytes());
		// A truncated XML file yields an empty list rather than an exception.
		assertEquals(0, gui.project.importWorkflow(bad.getPath()).size());
		// The "none" directory is never created, so export must report failure.
		assertFalse(gui.project.exportWorkflow(new File(dir, "none/flow.xml").getPath(), new ArrayList(), null));
	}

	/** Picks "Save workflow as ..." in the combo and saves under that name in the chooser it opens. */
	static void saveAs(final JComboBox combo, String name) throws Exception {
		// `invokeLater` is used because selecting the item opens a chooser that may not return
		// until closed. Waiting here would block the thread that has to close it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				combo.setSelectedItem("Save workflow as ...");
			}
		});
		JFileChooser chooser = null;
		// Polls for up to about 10 seconds. If no chooser ever shows, `chooser` stays null and the
		// next line fails.
		for (int i = 0; i < 100 && chooser == null; i++) {
			Thread.sleep(100);
			Window[] windows = Window.getWindows();
			for (int w = 0; w < windows.length; w++)
				if (windows[w].isShowing() && component(windows[w], JFileChooser.class) != null)
					chooser = (JFileChooser) component(windows[w], JFileChooser.class);
		}
		assertTrue(chooser.getFileFilter().accept(new File("flow.xml")));
		assertFalse(chooser.getFileFilter().accept(new File("flow.jpg")));
		chooser.setSelectedFile(new File(name).getAbsoluteFile());
		chooser.approveSelection();
		// An empty task run with `invokeAndWait` returns only after the events queued before it,
		// including the save, have run.
		edt(new Runnable() {
			public void run() {
			}
		});
		assertTrue(new File(name).exists());
		assertTrue(((javax.swing.DefaultComboBoxModel) combo.getModel()).getIndexOf(new File(name).getName()) != -1);
	}

	/** A jar in plugins/ holding only that class. */
	static void jar(File file, Class type) throws Exception {
		JarOutputStream out = new JarOutputStream(new FileOutputStream(file));
		// Class name to resource path, e.g. net/obnelin/gc/gui/WorkflowTest$Invert.class. Only
		// that class goes into the jar, not the outer test class.
		String entry = type.getName().replace('.', '/') + ".class";
		out.putNextEntry(new ZipEntry(entry));
		InputStream in = WorkflowTest.class.getClassLoader().getResourceAsStream(entry);
		out.write(in.readAllBytes());
		out.close();
	}

	static void edt(Runnable r) throws Exception {
		// `invokeAndWait` rethrows a failure in `r` wrapped in `InvocationTargetException`, so
		// assertions inside still fail the test.
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Returns the first container whose plugin name contains `name` as a substring, in list order,
	 * or null. "JPEG" can therefore match whichever JPEG plugin comes first.
	 */
	static PluginContainer find(ArrayList list, String name) {
		for (int i = 0; i < list.size(); i++)
			if (((PluginContainer) list.get(i)).getContent().getPluginName().indexOf(name) != -1)
				return (PluginContainer) list.get(i);
		return null;
	}

	static String names(ArrayList list) {
		ArrayList names = new ArrayList();
		for (int i = 0; i < list.size(); i++)
			names.add(((PluginContainer) list.get(i)).getContent().getPluginName().replaceFirst(".* : ", ""));
		return names.toString();
	}

	static Object field(String name) {
		try {
			// `getDeclaredField` sees only fields declared on `Gui` itself, private ones included,
			// not inherited ones.
			java.lang.reflect.Field f = Gui.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(gui);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Depth-first search that returns `c` itself when it matches, otherwise the first match among
	 * its descendants, or null.
	 */
	static Component component(Component c, Class type) {
		if (type.isInstance(c))
			return c;
		if (c instanceof Container)
			for (int i = 0; i < ((Container) c).getComponentCount(); i++) {
				Component found = component(((Container) c).getComponent(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Depth-first search for the first `JLabel` that carries an icon, used to read the preview's
	 * image size.
	 */
	static Icon icon(Component c) {
		if (c instanceof JLabel && ((JLabel) c).getIcon() != null)
			return ((JLabel) c).getIcon();
		if (c instanceof Container)
			for (int i = 0; i < ((Container) c).getComponentCount(); i++) {
				Icon found = icon(((Container) c).getComponent(i));
				if (found != null)
					return found;
			}
		return null;
	}
}

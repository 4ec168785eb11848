/*
 * Runs whole gallery builds through one Gui started once for the class, using photos written to a
 * temp folder: a.jpg, b.png and c.gif at the root, and d.jpg and e.gif in Sub. Each test sets the
 * project, the template and its parameters, then build starts the build on the event thread and
 * end polls the collected progress events until the end event, returning the error headings.
 * Because the Gui is shared, the tests that change the override check or the template folder put
 * them back afterwards. The applet test drives the applet's own classes through reflection.
 */
package net.obnelin.gc.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import net.obnelin.gc.BuildProgressEvent;
import net.obnelin.gc.BuildProgressListener;
import net.obnelin.gc.Folder;
import net.obnelin.gc.GC;
import net.obnelin.gc.Photo;
import net.obnelin.gc.TemplateParameter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * G7, G11, A1: galleries built as the Build dialog starts them, from a project of JPEG, PNG and
 * GIF photos in the root and in a subfolder, with the Plain and the Applet template.
 */
public class BuildGalleryTest {
	/**
	 * Shared by every test, so each test sets its project and template again instead of relying on
	 * an earlier one.
	 */
	static Gui gui;
	static File work, in, sub;
	/**
	 * Written by the build listener and read by end and the tests; every access locks the list
	 * itself.
	 */
	static final ArrayList events = new ArrayList();

	@BeforeClass
	public static void start() throws Exception {
		gui = GuiTestSupport.start(false);
		work = Files.createTempDirectory("gcbuild").toFile();
		in = new File(work, "in");
		sub = new File(in, "Sub");
		sub.mkdirs();
		photo("a.jpg", 1600, 1200);
		photo("b.png", 640, 480);
		photo("c.gif", 300, 200);
		photo("Sub/d.jpg", 1200, 900);
		photo("Sub/e.gif", 200, 100);
		// Added once for the whole class; it only appends, and end decides what the events mean.
		GC.getInstance().addBuildProgressListener(new BuildProgressListener() {
			public void notifyProgress(BuildProgressEvent event) {
				synchronized (events) {
					events.add(event);
				}
			}
		});
	}

	@AfterClass
	public static void clean() {
		delete(work);
	}

	@Test
	public void plainTemplateBuildsPagesImagesAndThumbnails() throws Exception {
		File out = new File(work, "plain");
		project(new File[] {new File(in, "a.jpg"), new File(in, "b.png"), new File(in, "c.gif"), sub});
		((Photo)gui.projectRoot.get(0)).setDesc("Red roof");
		template("Applet");
		param("Project destination directory").setParameter(out.getPath());
		// The Applet template's Text entry must not stop the values from carrying over.
		template("Plain");
		assertEquals(out.getPath(), param("Project destination directory").getParameter());
		param("Title").setParameter("Trip");
		param("Background color").setParameter("#102030");
		param("Thumbnails per page").setParameter(Integer.valueOf(2));
		// a color typed into its field, not picked with the chooser
		final JTextField textColor = (JTextField)WorkflowTest.component(param("Text color").getGUIPanel(), JTextField.class);
		// Set on the event thread, as typing would be, before the build reads the field.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				textColor.setText("#00ff00");
			}
		});
		// An empty error list prints as [].
		assertEquals("[]", build(null, false, true, false).toString());

		String index = read(out, "index.html");
		assertTrue(index.indexOf("background:#102030") != -1 && index.indexOf("Trip") != -1);
		assertTrue(index.indexOf("color:#00ff00") != -1);
		assertTrue(index.indexOf("href=\"Sub/index.html\"") != -1 && index.indexOf("href=\"index_1.html\"") != -1);
		assertTrue(index.indexOf("src=\"a_tn.jpg\"") != -1 && index.indexOf("src=\"c_tn.jpg\"") == -1);
		assertTrue(read(out, "index_1.html").indexOf("src=\"c_tn.jpg\"") != -1);
		// 3 photos at 2 a page give 2 index pages, 2 photos give 1.
		assertFalse(new File(out, "index_2.html").exists() || new File(out, "Sub/index_1.html").exists());
		String a = read(out, "a.html");
		assertTrue(a.indexOf("src=\"a.jpg\"") != -1 && a.indexOf("Red roof") != -1);
		// a.html links forward to b.html and back to the first index page; c.html, which sits on
		// the second page, links back to index_1.html.
		assertTrue(a.indexOf("href=\"b.html\"") != -1 && a.indexOf("href=\"index.html\"") != -1);
		String c = read(out, "c.html");
		assertTrue(c.indexOf("href=\"b.html\"") != -1 && c.indexOf("href=\"index_1.html\"") != -1);
		assertTrue(read(out, "Sub/index.html").indexOf("href=\"../index.html\"") != -1);
		// 1600 x 1200 comes out at 800 x 600 with a 160 x 120 thumbnail, 640 x 480 and 300 x 200
		// keep their size, and c.gif is written as c.jpg. The 200 x 100 e.gif gets a 160 x 80
		// thumbnail, the same 2:1 shape.
		assertSize(800, 600, out, "a.jpg");
		assertSize(160, 120, out, "a_tn.jpg");
		assertSize(640, 480, out, "b.jpg");
		assertSize(300, 200, out, "c.jpg");
		assertSize(160, 80, out, "Sub/e_tn.jpg");
	}

	@Test
	public void folderBuildsWriteWhereTheySay() throws Exception {
		File out = new File(work, "modes");
		project(new File[] {new File(in, "a.jpg"), sub});
		template("Plain");
		param("Project destination directory").setParameter(out.getPath());
		// Index 1 is Sub, since it was added after a.jpg.
		final Folder folder = (Folder)gui.projectRoot.get(1);
		// The folder is selected in the tree, as a user would select it before a folder build.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				gui.jTree1.setSelectionPath(new TreePath(new Object[] {gui.projectRoot, folder}));
			}
		});
		// "Build using this folder as root"
		build(folder, false, true, false);
		// With Sub as the root, its files land straight in out and its index has no link upward.
		assertTrue(new File(out, "d_tn.jpg").exists() && new File(out, "e.html").exists());
		assertTrue(read(out, "index.html").indexOf("../index.html") == -1);
		// "Rebuild this folder into existing gallery"
		build(folder, true, true, false);
		// Built into the existing gallery, Sub goes to out/Sub and its index links up to
		// ../index.html, with neither a sibling folder nor a nested Sub created.
		assertTrue(new File(out, "Sub/d_tn.jpg").exists() && read(out, "Sub/index.html").indexOf("../index.html") != -1);
		assertFalse(new File(work, "modesSub").exists() || new File(out, "Sub/Sub").exists());
	}

	@Test
	public void appletTemplateWritesListClassesAndParams() throws Exception {
		File out = new File(work, "applet");
		project(new File[] {new File(in, "a.jpg"), new File(in, "b.png"), new File(in, "c.gif"), sub});
		template("Applet");
		param("Project destination directory").setParameter(out.getPath());
		param("Select color").setParameter("#ff0000");
		assertEquals("[]", build(null, false, true, false).toString());

		// Each photo's thumbnail and then its image, one per line, in project order.
		assertEquals("a_tn.jpg\na.jpg\nb_tn.jpg\nb.jpg\nc_tn.jpg\nc.jpg\n", read(out, "list.dat"));
		// Sub holds two photos, so its list has four lines.
		assertEquals(2, read(out, "Sub/list.dat").split("\n").length / 2);
		assertTrue(read(out, "index.html").indexOf("<param name=\"selectcolor\" value=\"#ff0000\">") != -1);
		// The applet template writes no per-photo pages.
		assertFalse(new File(out, "a.html").exists());
		String[] classes = {"applet", "AnimationThread", "LoaderThread", "Item"};
		for (int i = 0; i < classes.length; i++) {
			// Each class must match, byte for byte, the class of that name on the test classpath.
			InputStream built = ClassLoader.getSystemResourceAsStream(classes[i] + ".class");
			assertArrayEquals(built.readAllBytes(), Files.readAllBytes(new File(out, "Sub/" + classes[i] + ".class").toPath()));
		}
		assertSize(18, 36, out, "buttons.gif");
		// 1600 x 1200 scaled to 672 x 504, the same 4:3 shape.
		assertSize(672, 504, out, "a.jpg");
	}

	/**
	 * The applet's view, painted as its thread paints it: a click on the shown photo whose large
	 * image is not loaded, a click on the strip while a thumbnail is still loading, and the tile
	 * grid scrolled down to its last row.
	 */
	@Test
	public void appletStripAndTiles() throws Exception {
		// The static instance fields of applet and LoaderThread are set before the view is built,
		// because the view is created and painted here without a running applet.
		Class applet = Class.forName("applet"), loader = Class.forName("LoaderThread");
		set(applet, null, "instance", applet.getConstructor(boolean.class).newInstance(false));
		set(loader, null, "instance", loader.getConstructor(ArrayList.class).newInstance(new ArrayList()));
		// Its width and height are set to 800 x 620, the size of the frame that paint draws into.
		JPanel view = (JPanel)Class.forName("AnimationThread").getConstructor().newInstance();
		set(view.getClass(), view, "width", 800);
		set(view.getClass(), view, "height", 620);
		ArrayList items = (ArrayList)view.getClass().getField("items").get(view);
		// A left click at (5, 600), near the bottom-left of the 800 x 620 view.
		MouseEvent click = new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 600, 1, false, MouseEvent.BUTTON1);
		items.add(item(Color.BLUE));
		((MouseListener)view).mouseClicked(click);
		paint(view);
		// An entry without a thumbnail goes first, standing for one still loading, and is removed
		// again after the paint.
		items.add(0, item(null));
		((MouseListener)view).mouseClicked(click);
		paint(view);
		items.remove(0);

		// 60 thumbnails make 10 rows of 6; hovering at the bottom scrolls until the last shows
		for (int i = 0; i < 58; i++)
			items.add(item(Color.BLUE));
		// The blue entry left from above, 58 more blue entries and this red one make 60, so red is
		// last, in row 10, column 6.
		items.add(item(Color.RED));
		set(view.getClass(), view, "tiles", true);
		((MouseMotionListener)view).mouseMoved(new MouseEvent(view, MouseEvent.MOUSE_MOVED, 0, 0, 400, 610, 0, false));
		BufferedImage frame = null;
		// The view is painted 50 times, as its thread would repaint it, and only the last frame is
		// checked: the red tile must cover (680, 534).
		for (int i = 0; i < 50; i++)
			frame = paint(view);
		assertEquals(Color.RED.getRGB(), frame.getRGB(680, 534));
	}

	@Test
	public void overwriteOffOriginalsAndLoadErrors() throws Exception {
		File out = new File(work, "rules");
		out.mkdirs();
		// An older a.jpg already sits in the destination, and bad.jpg is text under a photo's
		// name.
		Files.write(new File(out, "a.jpg").toPath(), "old".getBytes());
		Files.write(new File(in, "bad.jpg").toPath(), "not a photo".getBytes());
		project(new File[] {new File(in, "a.jpg"), new File(in, "b.png"), new File(in, "bad.jpg")});
		template("Plain");
		param("Project destination directory").setParameter(out.getPath());
		// Turned on for this build only and off again right after, because the Gui is shared.
		gui.workflowOverrideCheck.setSelected(true);
		// Overwrite is off and errors are ignored, so the build runs to its end despite bad.jpg.
		ArrayList errors = build(null, false, false, true);
		gui.workflowOverrideCheck.setSelected(false);

		assertEquals("old", read(out, "a.jpg"));
		// b.png must come out byte for byte the same, and b.html must show b.png itself.
		assertArrayEquals(Files.readAllBytes(new File(in, "b.png").toPath()), Files.readAllBytes(new File(out, "b.png").toPath()));
		assertTrue(read(out, "b.html").indexOf("src=\"b.png\"") != -1);
		assertEquals(1, errors.size());
		assertTrue(((String)errors.get(0)).indexOf("bad.jpg") != -1);
		// The error does not stop the rest: a's thumbnail is still made and bad.jpg still gets a
		// page.
		assertTrue(new File(out, "a_tn.jpg").exists() && new File(out, "bad.html").exists());
	}

	@Test
	public void closingTheProgressWindowCancelsTheBuild() throws Exception {
		project(new File[] {new File(in, "a.jpg"), sub});
		template("Plain");
		param("Project destination directory").setParameter(new File(work, "closed").getPath());
		synchronized (events) {
			events.clear();
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				gui.projectBuild(true, null, false);
				// held at its first pause point until the window is closed
				GC.getInstance().getProject().setPaused(true);
			}
		});
		// Waits up to 100 × 100 ms, that is 10 seconds, for the progress window to appear.
		for (int i = 0; i < 100 && !gui.progressFrame.isShowing(); i++)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Closing goes through the window's own WINDOW_CLOSING handling, as a click on its
				// close box would.
				gui.progressFrame.dispatchEvent(new WindowEvent(gui.progressFrame, WindowEvent.WINDOW_CLOSING));
			}
		});
		end();
		// An empty task on the event thread lets everything queued before it run first, so the
		// window has handled the end before the check.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		// the end of the build is not reported as a finished one
		assertTrue(gui.progressFrame.cancelSet);
	}

	@Test
	public void jarTemplatesCopyTheirFiles() throws Exception {
		File dir = new File(work, "jars");
		dir.mkdirs();
		String settings = new String(Files.readAllBytes(new File("templates/Plain/settings.xml").toPath()), "UTF-8");
		// The Plain settings gain an Include of style.css, a Copy of the Files parameter, and
		// Files and Logo parameters that name logo.txt and logo.dat.
		settings = settings.replace("</Settings>", "<Include>style.css</Include><Copy value=\"Files\"/>"
			+ "<Parameter name=\"Files\" type=\"java.lang.String\" value=\"Logo;logo.txt\"/>"
			+ "<Parameter name=\"Logo\" type=\"java.lang.String\" value=\"logo.dat\"/></Settings>");
		jar(new File(dir, "Boxed.jar"), settings);
		// The second jar adds CompleteFileStructure, and both jars must copy the same files.
		jar(new File(dir, "Whole.jar"), settings.replace("</Settings>", "<CompleteFileStructure/></Settings>"));
		project(new File[] {new File(in, "a.jpg")});
		String templates = GC.getInstance().getProject().templateDirectory;
		// Points the project at the test folder; finally puts the real path back, so later tests
		// find the normal templates.
		GC.getInstance().getProject().templateDirectory = dir.getPath() + File.separator;
		try {
			String[] names = {"Boxed.jar", "Whole.jar"};
			for (int i = 0; i < names.length; i++) {
				File out = new File(work, names[i]);
				template(names[i]);
				param("Project destination directory").setParameter(out.getPath());
				assertEquals("[]", build(null, false, true, false).toString());
				assertEquals("body{}", read(out, "style.css"));
				// logo.txt must hold the text of logo.dat, which is logo.
				assertEquals("logo", read(out, "logo.txt"));
			}
		}
		finally {
			GC.getInstance().getProject().templateDirectory = templates;
		}
	}

	/** A template jar: the Plain template's stylesheets, these settings and two files to copy. */
	private static void jar(File file, String settings) throws Exception {
		JarOutputStream out = new JarOutputStream(new FileOutputStream(file));
		// Entries come in a fixed order: 0 is the given settings, 1 and 2 are read from
		// templates/Plain, 3 is style.css with body{} and 4 is logo.dat with logo.
		String[] names = {"settings.xml", "index.xsl", "photo.xsl", "style.css", "logo.dat"};
		for (int i = 0; i < names.length; i++) {
			out.putNextEntry(new ZipEntry(names[i]));
			if (i == 0)
				out.write(settings.getBytes("UTF-8"));
			else if (i < 3)
				out.write(Files.readAllBytes(new File("templates/Plain", names[i]).toPath()));
			else
				out.write((i == 3 ? "body{}" : "logo").getBytes("UTF-8"));
		}
		out.close();
	}

	private static void set(Class type, Object object, String name, Object value) throws Exception {
		// getDeclaredField reaches private fields of that exact class only, not inherited ones;
		// object is null for a static field.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(object, value);
	}

	/** An applet photo entry with a 100x80 thumbnail of that colour, or none loaded yet. */
	private static Object item(Color color) throws Exception {
		// Both URLs are null, and only the img field is filled.
		Object item = Class.forName("Item").getConstructor(URL.class, URL.class).newInstance(null, null);
		if (color != null) {
			BufferedImage thumb = new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB);
			Graphics g = thumb.createGraphics();
			g.setColor(color);
			g.fillRect(0, 0, 100, 80);
			item.getClass().getField("img").set(item, thumb);
		}
		return item;
	}

	private static BufferedImage paint(JPanel view) {
		// Each call paints into a new 800 x 620 frame, clipped to its full size.
		BufferedImage frame = new BufferedImage(800, 620, BufferedImage.TYPE_INT_RGB);
		Graphics g = frame.createGraphics();
		g.setClip(0, 0, 800, 620);
		view.paint(g);
		return frame;
	}

	private static void photo(String name, int width, int height) throws Exception {
		// The format comes from the last three letters of the name (jpg, png or gif), and the
		// pixels stay black.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), name.substring(name.length() - 3), new File(in, name));
	}

	/** The project root holds these files and folders, as the Add button puts them. */
	private static void project(final File[] files) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Clearing first removes whatever an earlier test put into the shared root.
				gui.projectRoot.getItemCollection().clear();
				gui.projectAddFiles(gui.projectRoot, files);
				gui.projectUpdate();
			}
		});
	}

	/** Chooses the template in the Gallery Template tab. */
	private static void template(final String name) throws Exception {
		// The combo is private, so it is reached by reflection, and changes to it go through the
		// event thread.
		Field field = Gui.class.getDeclaredField("comboBoxTemplateSelected");
		field.setAccessible(true);
		final JComboBox combo = (JComboBox)field.get(gui);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// a template jar made by the test is not in the list the start made
				if (((javax.swing.DefaultComboBoxModel)combo.getModel()).getIndexOf(name) == -1)
					combo.addItem(name);
				combo.setSelectedItem(name);
			}
		});
	}

	private static TemplateParameter param(String name) {
		return GC.getInstance().getProject().getTemplateParameter(name);
	}

	/** What the Build dialog's Build button does; waits for the end and returns the errors reported. */
	private static ArrayList build(final Folder folder, final boolean keep, final boolean overwrite, final boolean ignoreErrors) throws Exception {
		synchronized (events) {
			events.clear();
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Overwrite and error handling are set for every build, so one test's choice does
				// not carry into the next.
				gui.setOverwriteEnabled(overwrite);
				gui.setIgnoreError(ignoreErrors);
				gui.projectBuild(true, folder, keep);
			}
		});
		return end();
	}

	/** Waits for the end of the build and returns the errors reported. */
	private static ArrayList end() throws Exception {
		// Gives the build 60 seconds and checks every 100 ms.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			synchronized (events) {
				// Rebuilt on each pass, so it holds the error headings of every event before the
				// first end event: an error for bad.jpg followed by an end gives one heading.
				ArrayList errors = new ArrayList();
				for (int i = 0; i < events.size(); i++) {
					BuildProgressEvent event = (BuildProgressEvent)events.get(i);
					if (event.getEventType() == BuildProgressEvent.EVENT_ERROR || event.getEventType() == BuildProgressEvent.EVENT_END_ON_ERROR)
						errors.add(event.getInfoHeading());
					if (event.getEventType() == BuildProgressEvent.EVENT_END)
						return errors;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the build did not end");
	}

	private static void delete(File file) {
		File[] list = file.listFiles();
		// Children are deleted first, because a folder with content cannot be deleted.
		for (int i = 0; list != null && i < list.length; i++)
			delete(list[i]);
		file.delete();
	}

	private static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
	}

	private static void assertSize(int width, int height, File dir, String name) throws Exception {
		BufferedImage image = ImageIO.read(new File(dir, name));
		// Compared as "WxH" text, so a failure shows both sizes together with the file name.
		assertEquals(name, width + "x" + height, image.getWidth() + "x" + image.getHeight());
	}
}

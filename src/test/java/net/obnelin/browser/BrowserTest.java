/*
 * Drives the Photo Browser end to end through its live Swing windows. The class setup writes a
 * temporary folder of small pictures, a raw file, a text file and subfolders, removes any saved
 * window layout and starts the program once. Each test then finds widgets by type or caption in
 * the component tree and clicks or sets them. All tests share that one running program and folder,
 * so later tests see earlier effects: b3 adds photos to the project and b5 renames the files in
 * ren. Background work is awaited by polling up to 100 times at 100 ms, and modal dialogs are
 * opened on helper threads so the test thread can answer them.
 */
package net.obnelin.browser;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import net.obnelin.browser.plugins.dynamicextender.DynamicExtender;
import net.obnelin.browser.plugins.filebrowser.DirectoryDialog;
import net.obnelin.browser.plugins.filebrowser.FolderNode;
import net.obnelin.browser.plugins.filebrowser.IconView;
import net.obnelin.browser.plugins.filebrowser.IconViewPhoto;
import net.obnelin.browser.plugins.filebrowser.RenameDialog;
import net.obnelin.browser.plugins.filebrowser.ThumbnailEvent;
import net.obnelin.browser.plugins.filebrowser.ThumbnailManager;
import net.obnelin.browser.plugins.gcmanager.GCManager;
import net.obnelin.browser.plugins.preview.SlideshowWindow;
import net.obnelin.gc.GC;
import net.obnelin.gc.Photo;
import net.obnelin.gc.PluginsTest;
import net.obnelin.gc.gui.Gui;
import net.obnelin.gc.gui.GuiTestSupport;
import net.obnelin.gc.gui.MessageDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * B1-B7: the Photo Browser started as its Main starts it, used through its windows and menus on
 * a folder of photos made here. B1 runs first and leaves the browser it restored open.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrowserTest {

	/**
	 * Canonical, so that its chain of parents holds the real folder names that path() walks up to
	 * a file system root.
	 */
	static File dir;
	/**
	 * The saved window layout; it is deleted before the start, so the browser opens with the
	 * single maximized window b1 expects.
	 */
	static File layout = new File("cache", "pb_windows.dat");

	@BeforeClass
	public static void start() throws Exception {
		dir = Files.createTempDirectory("pb").toFile().getCanonicalFile();
		// b2 expects this 80x60 picture previewed as 60x80 and its meta data to read 2005:06:01
		// 12:00:00.
		PluginsTest.write(new File(dir, "sunset.jpg"), PluginsTest.exifJpeg(PluginsTest.picture(80, 60), 6));
		ImageIO.write(PluginsTest.picture(40, 30), "png", new File(dir, "sky.png"));
		ImageIO.write(PluginsTest.picture(40, 30), "gif", new File(dir, "flag.gif"));
		// b4 expects the extracted file to hold exactly these 64x48 JPEG bytes.
		PluginsTest.write(new File(dir, "IMG_0001.CRW"), PluginsTest.crw(PluginsTest.jpegBytes(PluginsTest.picture(64, 48))));
		// The text file must not appear in the folder listing b2 checks.
		PluginsTest.write(new File(dir, "notes.txt"), new byte[1]);
		// Empty target folder for the extraction in b4.
		new File(dir, "out").mkdir();
		new File(dir, "pair").mkdir();
		// Two flat grays, 40 and 200, so b7 can check the combined middle pixel against their
		// mean.
		PluginsTest.write(new File(dir, "pair/under.jpg"), PluginsTest.jpegBytes(gray(40)));
		PluginsTest.write(new File(dir, "pair/over.jpg"), PluginsTest.jpegBytes(gray(200)));
		new File(dir, "ren").mkdir();
		// Only a.jpg and c.jpg get EXIF data; b.png has none and keeps its name in b5.
		PluginsTest.write(new File(dir, "ren/a.jpg"), PluginsTest.exifJpeg(PluginsTest.picture(40, 30), 1));
		PluginsTest.write(new File(dir, "ren/c.jpg"), PluginsTest.exifJpeg(PluginsTest.picture(40, 30), 1));
		ImageIO.write(PluginsTest.picture(40, 30), "png", new File(dir, "ren/b.png"));
		// Takes the name a.jpg's EXIF date leads to, so b5's renames must add _2 and _3.
		PluginsTest.write(new File(dir, "ren/DSCP20050601-120000.jpg"), PluginsTest.jpegBytes(gray(9)));
		new File(dir, "odd").mkdir();
		// Extreme aspect of 1000 to 1, and below a GIF of just three header bytes;
		// previewOddPictures uses both.
		ImageIO.write(new BufferedImage(1000, 1, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "odd/line.png"));
		PluginsTest.write(new File(dir, "odd/broken.gif"), new byte[] {'G', 'I', 'F'});
		layout.delete();
		// Started with no arguments.
		Main.main(new String[0]);
	}

	@AfterClass
	public static void clean() {
		layout.delete();
		delete(dir);
	}

	@Test
	public void b1Desktop() throws Exception {
		Browser browser = Browser.getInstance();
		assertTrue(GC.getInstance() != null && Gui.getInstance().isVisible() && browser.isVisible());
		// With no saved layout, exactly one frame exists and it is maximized.
		assertEquals(1, browser.desktop.getAllFrames().length);
		assertTrue(browser.desktop.getAllFrames()[0].isMaximum());
		JMenu window = browser.getJMenuBar().getMenu(1);
		assertEquals("Open a new 'Gallery Manager' window", window.getItem(1).getText());
		assertEquals("Open a new 'Dynamic range extender' window", window.getItem(2).getText());
		// Item 1 opens a Gallery Manager window; open() returns the front frame's plugin.
		assertTrue(open(1) instanceof GCManager);

		// Captured before closing, to compare with what the reopened browser builds from the saved
		// layout.
		JInternalFrame[] frames = browser.desktop.getAllFrames();
		browser.dispatchEvent(new WindowEvent(browser, WindowEvent.WINDOW_CLOSING));
		assertFalse(browser.isDisplayable());
		// A new Browser reads the layout back: the same plugin classes in the same order, with the
		// same bounds, and the same outer bounds.
		Browser restored = new Browser();
		JInternalFrame[] again = restored.desktop.getAllFrames();
		assertEquals(2, again.length);
		for (int i = 0; i < frames.length; i++) {
			assertEquals(((PluginFrame)frames[i]).getClassName(), ((PluginFrame)again[i]).getClassName());
			assertEquals(frames[i].getBounds(), again[i].getBounds());
		}
		assertEquals(browser.getBounds(), restored.getBounds());
		restored.setVisible(true);

		// File > Exit closes the window the same way, saving the layout
		restored.setLocation(restored.getX() + 10, restored.getY());
		// Moved by 10 pixels first, so equal bounds in the next new Browser prove the exit saved
		// the layout again.
		restored.getJMenuBar().getMenu(0).getItem(0).doClick();
		assertFalse(restored.isDisplayable());
		assertEquals(restored.getBounds(), new Browser().getBounds());
		// Shows the browser the remaining tests drive.
		Browser.getInstance().setVisible(true);
	}

	@Test
	public void b2Browse() throws Exception {
		select(new File[] {new File(dir, "sunset.jpg")});
		// Folders come first, then files; notes.txt is left out.
		assertEquals("[odd, out, pair, ren, IMG_0001.CRW, flag.gif, sky.png, sunset.jpg]",
			((FolderNode)path(dir).getLastPathComponent()).getNodes().toString());
		// The first table in the main panel is the meta data table, read by tag in column 0.
		JTable meta = (JTable)all(mainPanel(), JTable.class).get(0);
		assertEquals("2005:06:01 12:00:00", value(meta, "Date/Time"));

		// the preview turns the 80x60 photo as its Orientation says, and shows it at 50% when chosen
		JLabel preview = null;
		// The preview is the label directly inside a viewport; the last one found is kept.
		ArrayList labels = all(mainPanel(), JLabel.class);
		for (int i = 0; i < labels.size(); i++)
			if (((JLabel)labels.get(i)).getParent() instanceof JViewport)
				preview = (JLabel)labels.get(i);
		// Waits until the preview is 60 wide, the turned 80x60 picture.
		for (int i = 0; i < 100 && (preview.getIcon() == null || preview.getIcon().getIconWidth() != 60); i++)
			Thread.sleep(100);
		assertEquals(80, preview.getIcon().getIconHeight());
		// Both combos' third entries together give the half view: 60x80 becomes 30x40; the first
		// combo is put back to entry 0 for later tests.
		ArrayList combos = all(mainPanel(), JComboBox.class);
		((JComboBox)combos.get(1)).setSelectedIndex(2);
		((JComboBox)combos.get(0)).setSelectedIndex(2);
		assertEquals(30, preview.getIcon().getIconWidth());
		assertEquals(40, preview.getIcon().getIconHeight());
		((JComboBox)combos.get(0)).setSelectedIndex(0);

		// the icon grid shows thumbnails where the readers give them: JPEG, the JPEG inside the CRW
		for (int i = 0; i < 100 && (thumbnail("IMG_0001.CRW") == null || thumbnail("sunset.jpg") == null); i++)
			Thread.sleep(100);
		assertNotNull(thumbnail("IMG_0001.CRW"));
		assertNotNull(thumbnail("sunset.jpg"));

		// before its scroll pane has a width, the grid is one column of all its icons
		IconView icons = (IconView)all(mainPanel(), IconView.class).get(0);
		// The grid is given a fresh scroll pane with no width to measure its one-column size, then
		// its real pane back.
		JScrollPane pane = (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, icons);
		icons.setScrollPane(new JScrollPane());
		Dimension size = icons.getPreferredSize();
		icons.setScrollPane(pane);
		int n = icons.getComponentCount();
		// Width 85, and per icon 90 in height plus n+2 gaps of 5; for n = 4 that is 360 + 30 =
		// 390.
		assertEquals(new Dimension(85, n * 90 + (n + 2) * 5), size);
	}

	@Test
	public void b3HandOff() throws Exception {
		select(new File[] {new File(dir, "sky.png")});
		// File menu item 0 adds the selection to the project at once.
		fileMenu().getItem(0).doClick();
		assertTrue(inProject(new File(dir, "sky.png")));

		GCManager manager = (GCManager)open(1);
		select(new File[] {new File(dir, "flag.gif")});
		// In the Gallery Manager, Add selected only collects the file; it reaches the project only
		// after Submit.
		button(manager.getPanel(), "Add selected").doClick();
		assertFalse(inProject(new File(dir, "flag.gif")));
		button(manager.getPanel(), "Submit").doClick();
		assertTrue(inProject(new File(dir, "flag.gif")));
	}

	@Test
	public void b4ExtractCrw() throws Exception {
		// a folder in the selection is passed over like the PNG
		select(new File[] {new File(dir, "pair"), new File(dir, "IMG_0001.CRW"), new File(dir, "sky.png")});
		// The menu item opens a modal dialog, so it is clicked on another thread and joined after
		// OK.
		Thread click = click(fileMenu().getItem(2));
		DirectoryDialog ask = (DirectoryDialog)waitFor(DirectoryDialog.class);
		((JTextField)all(ask.getContentPane(), JTextField.class).get(0)).setText(new File(dir, "out").getPath());
		button(ask.getContentPane(), "OK").doClick();
		click.join(10000);
		// Only the CRW yields a file; the folder and the PNG in the selection produce nothing.
		assertEquals("[IMG_0001.jpg]", java.util.Arrays.asList(new File(dir, "out").list()).toString());
		// The JPEG inside the raw file is written out byte for byte.
		assertArrayEquals(PluginsTest.jpegBytes(PluginsTest.picture(64, 48)), Files.readAllBytes(new File(dir, "out/IMG_0001.jpg").toPath()));
	}

	@Test
	public void b5Rename() throws Exception {
		// a.jpg and c.jpg take their EXIF date, and the name being taken already, a _2 and a _3;
		// b.png has no date
		select(new File[] {new File(dir, "ren/a.jpg"), new File(dir, "ren/b.png"), new File(dir, "ren/c.jpg")});
		Thread click = click(fileMenu().getItem(3));
		RenameDialog ask = (RenameDialog)waitFor(RenameDialog.class);
		button(ask.getContentPane(), "Use EXIF postfix").doClick();
		// The second list holds the proposed names; a.jpg's proposal is the name that already
		// exists, which the rename resolves.
		assertEquals(new File(dir, "ren/DSCP20050601-120000.jpg"), ((JList)all(ask.getContentPane(), JList.class).get(1)).getModel().getElementAt(0));
		button(ask.getContentPane(), "Rename").doClick();
		click.join(10000);
		// b.png keeps its name; the earlier file keeps the plain name and the two renamed ones
		// follow as _2 and _3.
		assertEquals("[DSCP20050601-120000.jpg, DSCP20050601-120000_2.jpg, DSCP20050601-120000_3.jpg, b.png]", sorted(new File(dir, "ren").list()));

		// the icon grid shows the folder as it is now
		IconView icons = (IconView)all(mainPanel(), IconView.class).get(0);
		// Names from the grid's cells, compared sorted with the folder on disk, prove the grid was
		// refreshed.
		String[] shown = new String[icons.getComponentCount()];
		for (int i = 0; i < shown.length; i++)
			shown[i] = ((IconViewPhoto)icons.getComponent(i)).getPhoto().getName();
		assertEquals(sorted(new File(dir, "ren").list()), sorted(shown));
	}

	@Test
	public void b6Slideshow() throws Exception {
		select(new File[] {new File(dir, "pair/over.jpg")});
		button(mainPanel(), "Slideshow").doClick();
		SlideshowWindow show = (SlideshowWindow)waitFor(SlideshowWindow.class);
		// The browser hides while the slideshow runs.
		assertFalse(Browser.getInstance().isVisible());
		JLabel picture = (JLabel)all(show.getContentPane(), JLabel.class).get(0);
		for (int i = 0; i < 100 && picture.getIcon() == null; i++)
			Thread.sleep(100);
		assertNotNull(picture.getIcon());
		Component c = show.getContentPane();
		// A left click inside the slideshow closes it and brings back both the browser and the Gui
		// window.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		assertFalse(show.isVisible());
		assertTrue(Browser.getInstance().isVisible() && Gui.getInstance().isVisible());
	}

	@Test
	public void b7DynamicRange() throws Exception {
		DynamicExtender extender = (DynamicExtender)open(2);
		// lets the new window lay out first, so the extender's view has a size to draw in
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
		select(new File[] {new File(dir, "pair/under.jpg")});
		button(extender.getPanel(), "Set as under exposure").doClick();
		// Each step is awaited by its task name leaving the Busy stack.
		waitIdle("dlow");
		select(new File[] {new File(dir, "pair/over.jpg")});
		button(extender.getPanel(), "Set as over exposure").doClick();
		waitIdle("dhigh");
		button(extender.getPanel(), "Combine").doClick();
		waitIdle("dbuild");
		((JComboBox)all(extender.getPanel(), JComboBox.class).get(0)).setSelectedIndex(1);
		JLabel shown = null;
		ArrayList labels = all(extender.getPanel(), JLabel.class);
		for (int i = 0; i < labels.size(); i++)
			if (((JLabel)labels.get(i)).getIcon() != null)
				shown = (JLabel)labels.get(i);
		BufferedImage result = (BufferedImage)((ImageIcon)shown.getIcon()).getImage();
		// On a gray picture all channels match, so the low byte (blue) gives the level.
		int mid = result.getRGB(result.getWidth() / 2, result.getHeight() / 2) & 0xff;
		// The mean of 40 and 200 is 120; the tolerance of 2 allows for JPEG rounding.
		assertTrue("the mean of 40 and 200: " + mid, Math.abs(mid - 120) <= 2);

		// an over exposure smaller than the under exposure cannot be combined, and the user is told
		select(new File[] {new File(dir, "sky.png")});
		button(extender.getPanel(), "Set as over exposure").doClick();
		waitIdle("dhigh");
		button(extender.getPanel(), "Combine").doClick();
		MessageDialog message = (MessageDialog)waitFor(MessageDialog.class);
		button(message.getContentPane(), "OK").doClick();
		waitIdle("dbuild");
	}

	/** A 1000x1 picture is previewed; a damaged one ends its load, so the next selection shows. */
	@Test
	public void previewOddPictures() throws Exception {
		// Waits for an earlier preview load to end before the preview label is looked up.
		waitIdle("preview");
		JLabel preview = null;
		ArrayList labels = all(mainPanel(), JLabel.class);
		for (int i = 0; i < labels.size(); i++)
			if (((JLabel)labels.get(i)).getParent() instanceof JViewport)
				preview = (JLabel)labels.get(i);
		select(new File[] {new File(dir, "odd/line.png")});
		for (int i = 0; i < 100 && preview.getIcon() == null; i++)
			Thread.sleep(100);
		assertNotNull(preview.getIcon());

		select(new File[] {new File(dir, "odd/broken.gif")});
		// Gives the load of the damaged GIF time to start before waiting for the preview task to
		// end.
		Thread.sleep(500);
		waitIdle("preview");
		select(new File[] {new File(dir, "sky.png")});
		// Width 40 is sky.png, so the damaged file did not block the next load.
		for (int i = 0; i < 100 && (preview.getIcon() == null || preview.getIcon().getIconWidth() != 40); i++)
			Thread.sleep(100);
		assertEquals(40, preview.getIcon().getIconWidth());
	}

	/** The rename dialog's answer: a prefix typed without Enter counts, closing the window cancels. */
	@Test
	public void renameAnswers() throws Exception {
		Vector files = new Vector();
		files.add(new File(dir, "sky.png"));
		RenameDialog dialog = new RenameDialog(null, files);
		HashMap[] answer = new HashMap[1];
		// Returns once the dialog shows, so the test can fill it while ask() blocks on the helper
		// thread.
		Thread ask = ask(dialog, answer);
		((JTextField)all(dialog.getContentPane(), JTextField.class).get(0)).setText("sea");
		button(dialog.getContentPane(), "Rename").doClick();
		ask.join(10000);
		// The answer maps each old file to its new one: prefix, a four-digit count from 0, the old
		// extension.
		assertEquals(new File(dir, "sea0000.png"), answer[0].get(new File(dir, "sky.png")));

		ask = ask(dialog, answer);
		// The same dialog is asked again; closing its window must give no answer at all.
		dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
		ask.join(10000);
		assertNull(answer[0]);
		dialog.dispose();
	}

	/** A picture waiting behind the one being loaded is reported as queued. */
	@Test
	public void thumbnailQueue() throws Exception {
		final CountDownLatch loading = new CountDownLatch(1), release = new CountDownLatch(1);
		// setLoaded blocks until released, keeping the manager busy with sky.png so flag.gif has
		// to wait.
		ThumbnailEvent held = new ThumbnailEvent() {
			public void setLoaded() {
				loading.countDown();
				try {
					release.await();
				} catch (InterruptedException e) { }
			}
		};
		ThumbnailManager manager = new ThumbnailManager();
		URI waiting = new File(dir, "flag.gif").toURI();
		// Both entries use the same event; after release its await returns at once.
		manager.add(new File(dir, "sky.png").toURI(), held);
		manager.add(waiting, held);
		// Once the first load has reached setLoaded, the second one must be reported as queued.
		assertTrue(loading.await(10, TimeUnit.SECONDS));
		assertEquals(ThumbnailManager.STATUS_QUEUE, manager.getStatus(waiting));
		// Lets the held load, and then the queued one, finish.
		release.countDown();
	}

	/** The names the rename dialog offers: start number, zero padding, EXIF date orders. */
	@Test
	public void renameNames() throws Exception {
		Vector files = new Vector();
		files.add(new File(dir, "sunset.jpg"));
		files.add(new File(dir, "sky.png"));
		RenameDialog dialog = new RenameDialog(null, files);
		((JSpinner)all(dialog.getContentPane(), JSpinner.class).get(0)).setValue(new Integer(7));
		JList to = (JList)all(dialog.getContentPane(), JList.class).get(1);
		assertEquals(new File(dir, "DSCP0007.jpg"), to.getModel().getElementAt(0));
		assertEquals(new File(dir, "DSCP0008.png"), to.getModel().getElementAt(1));
		// Padding never cuts a number longer than the width.
		assertEquals("12345", dialog.pad(12345, 4));
		// For the date 2005-06-01 12:00:00, order 2 gives 06012005 and order 3 gives 01062005,
		// with the time after a dash.
		assertEquals(new File(dir, "x06012005-120000.jpg"), dialog.postFixExif(files, "x", 2).get(0));
		assertEquals(new File(dir, "x01062005-120000.jpg"), dialog.postFixExif(files, "x", 3).get(0));
		// sky.png has no EXIF date and keeps its name.
		assertEquals(new File(dir, "sky.png"), dialog.postFixExif(files, "x", 0).get(1));
		dialog.dispose();
	}

	/** Opens a plugin window from the Window menu; the new window is the front one. */
	static BrowserPlugin open(int item) {
		Browser browser = Browser.getInstance();
		browser.getJMenuBar().getMenu(1).getItem(item).doClick();
		// Index 0 of getAllFrames is taken as the front frame.
		return ((PluginFrame)browser.desktop.getAllFrames()[0]).getPlugin();
	}

	/** The panel of the File Browser window (folders, preview, meta browser). */
	static Container mainPanel() {
		JInternalFrame[] frames = Browser.getInstance().desktop.getAllFrames();
		// Found by its plugin's class, since the frame order changes as windows open.
		for (int i = 0; i < frames.length; i++)
			if (((PluginFrame)frames[i]).getPlugin() instanceof net.obnelin.browser.plugins.main.Main)
				return frames[i].getContentPane();
		throw new AssertionError("no File Browser window");
	}

	static JTree tree() {
		return (JTree)all(mainPanel(), JTree.class).get(0);
	}

	static JMenu fileMenu() {
		return ((JInternalFrame)SwingUtilities.getAncestorOfClass(JInternalFrame.class, mainPanel())).getJMenuBar().getMenu(0);
	}

	/** The path of f in the folder tree, from "Local file systems" through the file system root. */
	static TreePath path(File f) {
		// Built from the top down: a file system root is matched by its full path, every other
		// level by its name.
		TreePath parent = f.getParentFile() == null ? new TreePath(tree().getModel().getRoot()) : path(f.getParentFile());
		ArrayList nodes = ((FolderNode)parent.getLastPathComponent()).getNodes();
		for (int i = 0; i < nodes.size(); i++)
			if (nodes.get(i).toString().equals(f.getParentFile() == null ? f.getPath() : f.getName()))
				return parent.pathByAddingChild(nodes.get(i));
		throw new AssertionError(f + " is not listed");
	}

	/** Selects the files in the folder tree as clicks there do. */
	static void select(final File[] files) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Runs on the event thread; the first file replaces the selection, the others are
				// added to it.
				tree().setSelectionPath(path(files[0]));
				for (int i = 1; i < files.length; i++)
					tree().addSelectionPath(path(files[i]));
			}
		});
	}

	/** Runs a menu item that opens a modal dialog on a thread of its own. */
	static Thread click(final AbstractButton item) {
		// A plain thread, so doClick's modal dialog blocks it instead of the test.
		Thread t = new Thread() {
			public void run() {
				item.doClick();
			}
		};
		t.start();
		return t;
	}

	/** Runs the rename dialog's ask() on a thread of its own, as the menu does; returns once it shows. */
	static Thread ask(final RenameDialog dialog, final HashMap[] answer) throws InterruptedException {
		Thread t = new Thread() {
			public void run() {
				answer[0] = dialog.ask();
			}
		};
		t.start();
		waitFor(RenameDialog.class);
		return t;
	}

	static java.awt.Window waitFor(Class type) throws InterruptedException {
		// Polls up to 100 times at 100 ms, about ten seconds, before failing with the type's name.
		for (int i = 0; i < 100 && GuiTestSupport.showing(type) == null; i++)
			Thread.sleep(100);
		assertNotNull(type.getName(), GuiTestSupport.showing(type));
		return GuiTestSupport.showing(type);
	}

	static void waitIdle(String task) throws InterruptedException {
		// Busy.stack holds the names of tasks still running; same limit of about ten seconds.
		for (int i = 0; i < 100 && Busy.stack.contains(task); i++)
			Thread.sleep(100);
		assertFalse(task, Busy.stack.contains(task));
	}

	/**
	 * Depth first, the component itself before its children; tests pick results by index, so this
	 * order matters.
	 */
	static ArrayList all(Component c, Class type) {
		ArrayList found = new ArrayList();
		if (type.isInstance(c))
			found.add(c);
		if (c instanceof Container)
			for (int i = 0; i < ((Container)c).getComponentCount(); i++)
				found.addAll(all(((Container)c).getComponent(i), type));
		return found;
	}

	static AbstractButton button(Container c, String text) {
		// The first button, in the same order, whose text matches exactly.
		ArrayList buttons = all(c, AbstractButton.class);
		for (int i = 0; i < buttons.size(); i++)
			if (text.equals(((AbstractButton)buttons.get(i)).getText()))
				return (AbstractButton)buttons.get(i);
		throw new AssertionError("no button " + text);
	}

	static javax.swing.Icon thumbnail(String name) {
		// The icon of the first label in the named file's cell, or null while the cell or its
		// thumbnail is missing.
		Component[] icons = ((IconView)all(mainPanel(), IconView.class).get(0)).getComponents();
		for (int i = 0; i < icons.length; i++)
			if (icons[i] instanceof IconViewPhoto && ((IconViewPhoto)icons[i]).getPhoto().getName().equals(name))
				return ((JLabel)all(icons[i], JLabel.class).get(0)).getIcon();
		return null;
	}

	static Object value(JTable table, String tag) {
		for (int i = 0; i < table.getRowCount(); i++)
			if (tag.equals(table.getValueAt(i, 0)))
				return table.getValueAt(i, 1);
		return null;
	}

	static boolean inProject(File f) {
		// Looks only at the project's root folder and compares the stored filename with the path
		// text exactly.
		Iterator items = GC.getInstance().getProject().getRootFolder().getItemCollection().iterator();
		while (items.hasNext()) {
			Object item = items.next();
			if (item instanceof Photo && ((Photo)item).getFilename().equals(f.getPath()))
				return true;
		}
		return false;
	}

	static String sorted(String[] names) {
		// Sorts the given array in place before listing it.
		java.util.Arrays.sort(names);
		return java.util.Arrays.asList(names).toString();
	}

	static BufferedImage gray(int v) {
		// The same 200x150 size for every gray, so the pair can be combined in b7.
		BufferedImage img = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(v, v, v));
		g.fillRect(0, 0, 200, 150);
		return img;
	}

	static void delete(File f) {
		File[] inside = f.listFiles();
		// listFiles gives null for a plain file, which ends the recursion.
		for (int i = 0; inside != null && i < inside.length; i++)
			delete(inside[i]);
		f.delete();
	}
}

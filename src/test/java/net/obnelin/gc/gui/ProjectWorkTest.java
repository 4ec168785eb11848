/*
 * Creates one temporary input tree for the whole class, in with two Exif JPEGs and in/sub with a
 * PNG and a GIF, starts the main window once and records the type of every build progress event.
 * Before each test emptyProject clears the project, so every test begins with an empty root, and
 * drop adds files there as a drop on the window does. Actions that open modal dialogs are started
 * on threads of their own, while press, window and find poll the screen for up to ten seconds and
 * answer as a user would. edt runs the Swing work on the event thread and waits for it. The static
 * gui, project and events are shared by all tests.
 */
package net.obnelin.gc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreePath;

import net.obnelin.gc.BuildProgressEvent;
import net.obnelin.gc.Folder;
import net.obnelin.gc.GC;
import net.obnelin.gc.ImageFormat;
import net.obnelin.gc.PluginUtils;
import net.obnelin.gc.Project;
import net.obnelin.gc.TemplateParameter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * G2-G6, G13, G15: project work in the main window, on JPEGs with an Exif APP1 segment, a PNG and
 * a GIF made here, through the window's own buttons, menus and dialogs.
 */
public class ProjectWorkTest {
	static Gui gui;
	static Project project;
	static File work, in, sub;
	/**
	 * Event types as Integers, added from the build's thread, so every use locks the list.
	 */
	static final ArrayList events = new ArrayList();

	@BeforeClass
	public static void start() throws Exception {
		// All inputs live below one temporary directory, which clean removes after the last test.
		work = Files.createTempDirectory("gcwork").toFile();
		in = new File(work, "in");
		sub = new File(in, "sub");
		sub.mkdirs();
		jpeg(new File(in, "b.jpg"));
		jpeg(new File(in, "a.jpg"));
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(image, "png", new File(sub, "c.png"));
		ImageIO.write(image, "gif", new File(sub, "d.gif"));
		gui = GuiTestSupport.start(false);
		project = GC.getInstance().getProject();
		// Registered once for the class; a test that builds clears events first and then waits for
		// EVENT_END.
		GC.getInstance().addBuildProgressListener(event -> {
			synchronized (events) {
				events.add(new Integer(event.getEventType()));
			}
		});
	}

	@AfterClass
	public static void clean() {
		delete(work);
	}

	@Before
	public void emptyProject() throws Exception {
		// Runs on the event thread before every test, so no test sees the items of another.
		edt(() -> gui.projectClear(false));
	}

	@Test
	public void g2AddPhotosByChooserAndDrops() throws Exception {
		// The add button opens a file chooser that blocks until answered, so it is clicked on a
		// thread of its own and the chooser is then found on screen.
		Thread add = thread(gui.button_fileAdd);
		final JFileChooser chooser = (JFileChooser)find(JDialog.class, JFileChooser.class);
		FileFilter filter = chooser.getFileFilter();
		// The filter accepts photo names in either case, as D.GIF shows, and directories, so whole
		// folders can be chosen; a text file is refused.
		assertTrue(filter.accept(new File(in, "b.jpg")) && filter.accept(new File(sub, "D.GIF")) && filter.accept(sub));
		assertFalse(filter.accept(new File(in, "notes.txt")));
		edt(() -> {
			// Choosing the directory in adds it as one folder with its own tree: a.jpg, b.jpg and
			// sub, which holds c.png and d.gif.
			chooser.setSelectedFiles(new File[] {in});
			chooser.approveSelection();
		});
		add.join(10000);
		final GuiFolder folder = (GuiFolder)gui.projectRoot.get(0);
		assertEquals("in", folder.getName());
		assertEquals(3, folder.getSize());
		assertEquals(2, ((GuiFolder)child(folder, "sub")).getSize());
		waitThumb((GuiPhoto)child(folder, "b.jpg"));
		// the list view shows the rows of the folder chosen in the tree
		edt(() -> gui.cards.setSelectedIndex(0));
		edt(() -> gui.jTree1.setSelectionPath(new TreePath(new Object[] {gui.projectRoot, folder})));
		// An empty task queued after the selection runs only after the updates the selection
		// queued, so the table has its three rows, one per item of in, when its height is read.
		edt(() -> {});
		assertEquals(3 * gui.table_fileproperties.getRowHeight(), gui.table_fileproperties.getHeight());
		// an icon view not yet laid out, so zero wide, puts its tiles in one column
		IconView icons = new IconView(gui.projectRoot);
		icons.setScrollPane(new JScrollPane());
		assertEquals(new Dimension(105, 110 + 3 * 5), icons.getPreferredSize());

		// a drop on the window and one on the Drag-and-Drop window go into the selected folder
		assertTrue(gui.dropTransferHandler.importData(gui.jTree1, files(new File(in, "a.jpg"))));
		waitThumb((GuiPhoto)folder.get(3));
		// Thumbnail loading is switched off before the second drop, so the photo dropped next must
		// stay without one.
		gui.jMenuLoadThumbs.setSelected(false);
		edt(() -> gui.buttonToolbarDrop.doClick());
		DropFrame drop = (DropFrame)window(DropFrame.class);
		assertTrue(drop.label.getTransferHandler().importData(drop.label, files(new File(in, "b.jpg"))));
		drop.button.doClick();
		assertEquals(5, folder.getSize());
		// with "Load / Show thumbnails" off the dropped photo gets none
		Thread.sleep(1000);
		assertFalse(((GuiPhoto)folder.get(4)).hasValidThumb());
		gui.jMenuLoadThumbs.setSelected(true);
	}

	@Test
	public void g3OrganiseTheProject() throws Exception {
		// The root starts as [b.jpg, a.jpg, sub] in drop order; the new folder is appended at
		// index 3 and renamed Trip through the tree model.
		drop(new File[] {new File(in, "b.jpg"), new File(in, "a.jpg"), sub});
		final Object b = gui.projectRoot.get(0), a = gui.projectRoot.get(1), folder = gui.projectRoot.get(2);
		edt(() -> {
			gui.buttonFolderAdd.doClick();
			TreePath trip = new TreePath(new Object[] {gui.projectRoot, gui.projectRoot.get(3)});
			gui.jTree1.getModel().valueForPathChanged(trip, "Trip");
			// rename in the table
			gui.table_fileproperties.editCellAt(1, 1);
			((JTextField)gui.table_fileproperties.getEditorComponent()).setText("Zed");
			// stopCellEditing commits the text, so row 1, which is a.jpg, is now named Zed.
			gui.table_fileproperties.getCellEditor().stopCellEditing();
			select(a);
			// Moving Zed up gives [Zed, b.jpg, sub, Trip], and moving sub down then gives [Zed,
			// b.jpg, Trip, sub].
			gui.button_fileMoveUp.doClick();
			select(folder);
			gui.button_fileMoveDown.doClick();
		});
		assertEquals("[Zed, b.jpg, Trip, sub]", gui.projectRoot.getItemCollection().toString());
		// drag b.jpg onto Trip in the tree
		edt(() -> {
			select(b);
			// A press on b.jpg and a release on the row at index 2, Trip, make the drag; mouse
			// finds each row from its tree path.
			mouse(MouseEvent.MOUSE_PRESSED, b);
			mouse(MouseEvent.MOUSE_RELEASED, gui.projectRoot.get(2));
		});
		assertEquals("[Zed, Trip, sub]", gui.projectRoot.getItemCollection().toString());
		final Folder trip = (Folder)gui.projectRoot.get(1);
		assertEquals("[b.jpg]", trip.getItemCollection().toString());

		// Sort 1 gives [Trip, Zed, sub], as String order puts upper case before lower case; sort 0
		// brings back [Zed, Trip, sub].
		edt(() -> gui.projectSort(1));
		assertEquals("[Trip, Zed, sub]", gui.projectRoot.getItemCollection().toString());
		edt(() -> gui.projectSort(0));
		assertEquals("[Zed, Trip, sub]", gui.projectRoot.getItemCollection().toString());
		// the popup's "Sort selected folder" sorts that folder only, by filename
		edt(() -> gui.projectSort(1));
		ArrayList items = (ArrayList)((Folder)folder).getItemCollection();
		Object c = child((GuiFolder)folder, "c.png"), d = child((GuiFolder)folder, "d.gif");
		// sub's items are put in reverse by hand, d.gif before c.png, so a sort that reaches sub
		// can be seen putting them back.
		items.clear();
		items.add(d);
		items.add(c);
		edt(() -> {
			// With row 0 selected the popup sort must leave sub's items reversed.
			gui.jTree1.setSelectionRow(0);
			menuItem("Sort selected folder").doClick();
		});
		assertEquals("[Zed, Trip, sub]", gui.projectRoot.getItemCollection().toString());
		assertEquals("[d.gif, c.png]", items.toString());
		edt(() -> {
			select(folder);
			menuItem("Sort selected folder").doClick();
		});
		assertEquals("[c.png, d.gif]", items.toString());

		// a folder dropped into its own subtree moves only once the question is answered yes
		edt(() -> {
			select(folder);
			// sub is dragged onto Trip first, so Trip becomes [b.jpg, sub] and the root [Zed,
			// Trip].
			mouse(MouseEvent.MOUSE_PRESSED, folder);
			mouse(MouseEvent.MOUSE_RELEASED, trip);
			// Expanding Trip/sub gives c.png a visible row, which mouse needs for the release
			// below because getPathBounds gives no rectangle for a hidden row.
			gui.jTree1.expandPath(new TreePath(new Object[] {gui.projectRoot, trip, folder}));
			select(trip);
			mouse(MouseEvent.MOUSE_PRESSED, trip);
		});
		// Releasing Trip on c.png, inside its own subtree, asks a question that blocks, so the
		// release runs off the event thread while press answers No.
		Thread move = thread(() -> mouse(MouseEvent.MOUSE_RELEASED, trip, folder, c));
		press("No");
		move.join(10000);
		assertEquals("[Zed, Trip]", gui.projectRoot.getItemCollection().toString());
		assertEquals("[b.jpg, sub]", trip.getItemCollection().toString());

		// a folder with content is deleted only once the question is answered yes
		edt(() -> select(trip));
		// Trip still holds b.jpg and sub, so the delete asks first, and No must leave both root
		// items.
		Thread delete = thread(gui.button_fileDelete);
		press("No");
		delete.join(10000);
		assertEquals(2, gui.projectRoot.getSize());
		delete = thread(gui.button_fileDelete);
		press("Yes");
		delete.join(10000);
		assertEquals("[Zed]", gui.projectRoot.getItemCollection().toString());
		// Clearing from the menu asks as well, and Yes empties the root.
		Thread clear = thread(gui.jMenuClear);
		press("Yes");
		clear.join(10000);
		assertEquals(0, gui.projectRoot.getSize());
	}

	@Test
	public void g4DescriptionsFromExifTableAndIconView() throws Exception {
		// The root is [b.jpg, c.png]; the PNG has no Exif, so each import leaves its description
		// empty.
		drop(new File[] {new File(in, "b.jpg"), new File(sub, "c.png")});
		final GuiPhoto b = (GuiPhoto)gui.projectRoot.get(0), c = (GuiPhoto)gui.projectRoot.get(1);
		// Choices 0 and 1 take different Exif texts, the exposure and then the date and time.
		edt(() -> gui.importDescription(0));
		Thread.sleep(300);
		// 300 ms after the import no WaitingFrame may be left on screen.
		assertEquals(null, GuiTestSupport.showing(WaitingFrame.class));
		assertEquals("1/127 sec @ F5.7", b.getDesc());
		assertEquals("", c.getDesc());
		edt(() -> gui.importDescription(1));
		assertEquals("2004:07:15 12:30:00", b.getDesc());

		// Choice 2 opens the custom syntax dialog, which blocks, so it runs on a thread of its
		// own.
		Thread custom = thread(() -> gui.importDescription(2));
		CustomExifDialog dialog = (CustomExifDialog)window(CustomExifDialog.class);
		assertTrue(gui.getMetadataNames().contains("Aperture Value"));
		// Each $[name] is replaced by that tag's value and an unknown tag by nothing, which gives
		// "2004:07:15 12:30:00 at F5.7".
		dialog.syntax.setText("$[Date/Time] at $[Aperture Value]$[No such tag]");
		press("Build descriptions");
		custom.join(10000);
		assertEquals("2004:07:15 12:30:00 at F5.7", b.getDesc());
		// a "$[" without its "]" leaves the description as it was
		edt(() -> gui.importDescription(2, "$[Date/Time", gui.projectRoot, new WaitingFrame(""), 0));
		assertEquals("2004:07:15 12:30:00 at F5.7", b.getDesc());

		edt(() -> {
			// Row 1, column 2 is the description cell of c.png in the root's table.
			gui.table_fileproperties.editCellAt(1, 2);
			((JTextField)gui.table_fileproperties.getEditorComponent()).setText("Orange");
			gui.table_fileproperties.getCellEditor().stopCellEditing();
		});
		assertEquals("Orange", c.getDesc());
		// The icon view's description editor for b is opened on another thread; its text area is
		// found in that editor's window, filled, and then accepted.
		thread(() -> new IconViewDescEditor(b));
		((JTextArea)find(IconViewDescEditor.class, JTextArea.class)).setText("Red");
		press("Accept");
		assertEquals("Red", b.getDesc());
	}

	@Test
	public void g5PreviewExifRotateAndCropUsedInBuild() throws Exception {
		// The build below uses the Plain template, whose output b.jpg is read back from the
		// destination.
		template("Plain");
		drop(new File[] {new File(in, "b.jpg")});
		final GuiPhoto b = (GuiPhoto)gui.projectRoot.get(0);
		waitThumb(b);
		edt(() -> select(b));
		// Selecting b fills the Exif model and the big preview.
		assertTrue(gui.exifModel.hasMetadata());
		assertNotNull(gui.labelBigPreview.getIcon());
		gui.jMenuExifWhereSeparate.setSelected(true);
		// With the separate-window setting a rotation opens the Exif dialog.
		edt(() -> gui.buttonRotR.doClick());
		assertTrue(gui.exifDialog.isVisible());
		gui.jMenuExifWhereNo.setSelected(true);
		// After the first right turn come two left, one right and four more right: +1 -2 +1 +4 =
		// four quarter turns, which the assertion sees as orientation 0.
		edt(() -> {
			menuItem("Rotate photo 90 left").doClick();
			menuItem("Rotate photo 90 left").doClick();
			gui.buttonRotR.doClick();
			for (int i = 0; i < 4; i++)
				gui.buttonRotR.doClick();
			gui.exifDialog.setVisible(false);
			gui.jMenuExifWhereMain.setSelected(true);
		});
		// Chosen before the rotations, the No setting leaves the main window's metadata label
		// showing its disabled text.
		assertTrue(gui.labelMetaInfoContainer.getText().startsWith("Metadata disabled"));
		assertEquals(0, b.getOrientation());
		edt(() -> {
			// One more right turn stays on b for the build, and then the crop dialog opens.
			gui.buttonRotR.doClick();
			gui.buttonCrop.doClick();
		});
		CropDialog crop = (CropDialog)window(CropDialog.class);
		// moving the crop at 50% shifts it by twice the distance dragged on the half-size image
		edt(() -> {
			crop.comboZoom.setSelectedIndex(1);
			crop.move.setSelected(true);
			crop.bigLabel.dispatchEvent(new MouseEvent(crop.bigLabel, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false));
			crop.bigLabel.dispatchEvent(new MouseEvent(crop.bigLabel, MouseEvent.MOUSE_RELEASED, 0, 0, 20, 15, 1, false));
		});
		assertEquals("20,10", crop.lx + "," + crop.ly);
		// The crop box is then set directly, and OK stores it as the Rectangle at 40,20 of size
		// 200x100; the loop below waits up to five seconds for it.
		crop.lx = 40;
		crop.ly = 20;
		crop.rx = 200;
		crop.ry = 100;
		press("OK");
		for (int i = 0; i < 50 && b.getCrop() == null; i++)
			Thread.sleep(100);
		assertEquals(new Rectangle(40, 20, 200, 100), b.getCrop());

		// the build turns the cropped 200x100 area a quarter right
		File out = new File(work, "out");
		project.getTemplateParameter("Project destination directory").setParameter(out.getPath());
		synchronized (events) {
			events.clear();
		}
		edt(() -> gui.projectBuild(true, null, false));
		// Waits up to 30 seconds, 300 times 100 ms, for the end event.
		for (int i = 0; i < 300 && !events.contains(new Integer(BuildProgressEvent.EVENT_END)); i++)
			Thread.sleep(100);
		BufferedImage built = ImageIO.read(new File(out, "b.jpg"));
		// The 200x100 area turned a quarter becomes 100 wide and 200 high.
		assertEquals("100x200", built.getWidth() + "x" + built.getHeight());
		// The source's white 80x40 corner covers crop-local x 0..40 and y 0..20, and a right turn
		// moves that corner to the top right, so the pixel 5 in from there is white. OR with
		// 0x0f0f0f sets the low four bits of each channel, so any channel value from 0xF0 up reads
		// as 0xFF despite JPEG noise.
		assertEquals(Color.WHITE.getRGB(), built.getRGB(built.getWidth() - 5, 5) | 0x0f0f0f);

		// a photo that cannot be read is reported, and the waiting frame goes
		File bad = new File(work, "bad.jpg");
		// A text file with a .jpg name.
		Files.write(bad.toPath(), "not a photo".getBytes());
		drop(new File[] {bad});
		edt(() -> {
			// It is the root's second item; cropping it reports the failure in a dialog that OK
			// closes.
			select(gui.projectRoot.get(1));
			gui.buttonCrop.doClick();
		});
		press("OK");
		assertEquals(null, GuiTestSupport.showing(WaitingFrame.class));
	}

	@Test
	public void g6SaveLoadRestoreAndImport() throws Exception {
		template("Plain");
		// b.jpg and sub are dropped, then each value the save must keep is changed: photo name,
		// description, orientation -1 and crop, folder name and description, the Title parameter
		// and the writer's Quality.
		drop(new File[] {new File(in, "b.jpg"), sub});
		GuiPhoto b = (GuiPhoto)gui.projectRoot.get(0);
		b.setName("Bee");
		b.setDesc("Red one");
		b.setOrientation(-1);
		b.setCrop(new Rectangle(1, 2, 30, 40));
		Folder folder = (Folder)gui.projectRoot.get(1);
		folder.setName("Sub");
		folder.setDesc("Two more");
		param("Title").setParameter("Saved title");
		final ImageFormat writer = (ImageFormat)gui.pluginWriter.getContent();
		writer.setParameter("Quality", "55");
		final File file = new File(work, "project");
		// Saving to work/project writes work/project.xml and adds its absolute path to the File
		// menu's recent entries.
		edt(() -> gui.projectSaveProject(file));
		final File saved = new File(work, "project.xml");
		assertTrue(saved.exists());
		assertNotNull(menuItem(gui.jMenuFile.getMenuComponents(), saved.getAbsolutePath()));
		// with no recent files list the placeholder takes the list's place, so Exit stays last
		new File("cache", "latest.dat").delete();
		edt(() -> gui.buildMenus(gui.jMenuFile));
		// Saved again once the menus have been rebuilt without latest.dat; Exit must still be the
		// last item.
		edt(() -> gui.projectSaveProject(file));
		assertEquals("Exit", gui.jMenuFile.getItem(gui.jMenuFile.getItemCount() - 1).getText());
		// a project that cannot be written is reported
		SwingUtilities.invokeLater(() -> gui.projectSaveProject(new File(work, "none/project")));
		press("OK");

		// These values are changed after the save, so the load has to overwrite each of them.
		param("Title").setParameter("Other title");
		param("Project destination directory").setParameter(work.getPath());
		writer.setParameter("Quality", "90");
		edt(() -> gui.projectLoadProject(saved));
		assertEquals("[Bee, Sub]", gui.projectRoot.getItemCollection().toString());
		b = (GuiPhoto)gui.projectRoot.get(0);
		assertEquals("Red one", b.getDesc());
		assertEquals(-1, b.getOrientation());
		assertEquals(new Rectangle(1, 2, 30, 40), b.getCrop());
		folder = (Folder)gui.projectRoot.get(1);
		assertEquals("Two more", folder.getDesc());
		assertEquals(2, folder.getItemCollection().size());
		assertEquals("Plain", project.getTemplate());
		assertEquals("Saved title", param("Title").getParameter());
		// the destination was saved empty: the one set before the load does not stay
		assertEquals("", param("Project destination directory").getParameter());
		HashSet names = new HashSet();
		ArrayList parameters = project.getTemplateParameters();
		for (int i = 0; i < parameters.size(); i++) {
			String name = ((TemplateParameter)parameters.get(i)).getParameterName();
			// After the load each parameter name appears once; parameters without a name are not
			// counted.
			assertTrue(name + " twice", name == null || names.add(name));
		}
		assertEquals("55", ((ImageFormat)gui.pluginWriter.getContent()).getParameters().get("Quality"));

		// Exit saves cache/q_back.xml, which Project -> Restore loads back
		edt(() -> {
			gui.projectSaveProject(new File("cache" + File.separator + "q_back.xml"));
			gui.projectClear(false);
			gui.jMenuRestoreQuit.doClick();
		});
		assertEquals("[Bee, Sub]", gui.projectRoot.getItemCollection().toString());

		// the tree popup's "Import files from project ..." adds the saved content in a folder named after the file
		edt(() -> gui.projectClear(false));
		// The popup item opens a file chooser, so it is clicked on a thread of its own.
		Thread importer = thread(menuItem("Import files from project ..."));
		final JFileChooser chooser = (JFileChooser)find(JDialog.class, JFileChooser.class);
		assertTrue(chooser.getFileFilter().accept(saved));
		edt(() -> {
			chooser.setSelectedFile(saved);
			chooser.approveSelection();
		});
		importer.join(10000);
		// The imported items go into one new folder named project, after the file project.xml.
		assertEquals("[project]", gui.projectRoot.getItemCollection().toString());
		assertEquals("[Bee, Sub]", ((Folder)gui.projectRoot.get(0)).getItemCollection().toString());
	}

	@Test
	public void g6LoadSkipsMissingPhotosAndKeepsEmptyNames() throws Exception {
		// gone.jpg exists when the project is saved and is deleted before the load, so the load
		// asks what to do with it.
		File gone = new File(work, "gone.jpg");
		jpeg(gone);
		drop(new File[] {new File(in, "b.jpg"), gone, sub});
		((GuiPhoto)gui.projectRoot.get(0)).setName("");
		((Folder)gui.projectRoot.get(2)).setName("");
		final File saved = new File(work, "missing.xml");
		// The first photo and sub are saved with empty names.
		edt(() -> gui.projectSaveProject(saved));
		gone.delete();
		Thread load = thread(() -> gui.projectLoadProject(saved));
		// Skip leaves the missing photo out: the root keeps b.jpg and sub, both still named "",
		// and sub keeps its two items.
		press("Skip");
		load.join(10000);
		assertEquals(2, gui.projectRoot.getSize());
		assertEquals("", ((GuiPhoto)gui.projectRoot.get(0)).getName());
		assertEquals("", ((Folder)gui.projectRoot.get(1)).getName());
		assertEquals(2, ((Folder)gui.projectRoot.get(1)).getItemCollection().size());
	}

	@Test
	public void g13SlideshowLoopsOrEndsAfterTheDelay() throws Exception {
		drop(new File[] {sub});
		// a folder without photos of its own gives no slideshow
		Thread none = thread(gui.jMenuSlideshowStart);
		press("OK");
		none.join(10000);
		drop(new File[] {new File(in, "b.jpg"), new File(in, "a.jpg")});
		// Loop on, info off, scale up on and the Delay1 choice are set before the start.
		gui.jMenuSlideshowLoop.setSelected(true);
		gui.jMenuSlideshowInfo.setSelected(false);
		gui.jMenuSlideshowScaleUp.setSelected(true);
		gui.jMenuSlideshowDelay1.setSelected(true);
		edt(() -> gui.jMenuSlideshowStart.doClick());
		final SlideshowWindow show = (SlideshowWindow)window(SlideshowWindow.class);
		assertEquals(1, show.limit);
		assertFalse(gui.isVisible());
		// 3.5 seconds later the show, set to loop, must still be on screen.
		Thread.sleep(3500);
		assertTrue(show.isShowing());
		// the thumbnail strip shown, hidden and shown again with the right button
		edt(() -> {
			// Three right clicks show the strip, hide it and show it again; it then holds one
			// thumbnail for each of the two photos.
			for (int i = 0; i < 3; i++)
				show.content.dispatchEvent(new MouseEvent(show.content, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON3));
		});
		assertEquals(2, show.thumbs.getComponentCount());
		edt(() -> {
			// quit ends the looping show, and the next show runs without loop.
			show.quit();
			gui.jMenuSlideshowLoop.setSelected(false);
			gui.jMenuSlideshowStart.doClick();
		});
		// without loop the show ends after both photos and the window comes back
		for (int i = 0; i < 100 && !gui.isVisible(); i++)
			Thread.sleep(100);
		assertTrue(gui.isVisible());
		gui.jMenuSlideshowDelay5.setSelected(true);
		gui.jMenuSlideshowInfo.setSelected(true);
		gui.jMenuSlideshowScaleUp.setSelected(false);
	}

	@Test
	public void g15SettingsSurviveARestartAndHelpFollows() throws Exception {
		// The first item of the first Settings submenu, switched so the stored value differs from
		// what it was at the start.
		JMenuItem option = (JMenuItem)((javax.swing.JMenu)gui.menuSettings.getMenuComponent(0)).getMenuComponent(0);
		boolean was = option.isSelected();
		option.setSelected(!was);
		// a second submenu's switch comes back too
		PluginUtils.addGUISwitchTopic("Test topic");
		// The new topic becomes the second submenu, and its switch starts selected.
		PluginUtils.addGUISwitch("Test topic", "Test switch", true);
		JMenuItem second = (JMenuItem)((javax.swing.JMenu)gui.menuSettings.getMenuComponent(1)).getMenuComponent(0);
		gui.jMenuSlideshowLoop.setSelected(true);
		gui.jMenuSlideshowDelay30.setSelected(true);
		// dumpSettings stores the current state; each value is then changed, so getSettings can
		// restore it only from what was stored.
		gui.dumpSettings();
		option.setSelected(was);
		second.setSelected(false);
		gui.jMenuSlideshowLoop.setSelected(false);
		gui.jMenuSlideshowDelay5.setSelected(true);
		// what the next start reads
		gui.getSettings();
		assertEquals(!was, option.isSelected());
		assertTrue(second.isSelected());
		// The test topic's submenu is removed once it has been checked.
		gui.menuSettings.remove(1);
		assertTrue(gui.getSlideshowLoop());
		assertEquals(30, gui.getSlideshowDelay());
		option.setSelected(was);
		gui.jMenuSlideshowLoop.setSelected(false);
		gui.jMenuSlideshowDelay5.setSelected(true);
		// Stored again with the test's values undone, so the settings the next start reads no
		// longer carry them.
		gui.dumpSettings();

		edt(() -> gui.jTabbedPane1.setSelectedComponent(gui.panel_templateproperties));
		// The help pane's text follows the chosen tab and, on the file tab, the selected folder.
		assertTrue(gui.editorPaneHelper.getText().indexOf("Template parameters") != -1);
		drop(new File[] {sub});
		edt(() -> {
			gui.jTabbedPane1.setSelectedComponent(gui.panel_fileproperties);
			select(gui.projectRoot.get(0));
		});
		assertTrue(gui.editorPaneHelper.getText().indexOf("name of the selected folder") != -1);
	}

	/** A JPEG whose Exif says: Date/Time 2004:07:15 12:30:00, Shutter Speed Value 7 (1/127 s), Aperture Value 5 (F5.7). */
	static void jpeg(File file) throws Exception {
		// Paints 320x240 red with a white 80x40 block at the top left, the block that the crop and
		// rotation test looks for, and encodes it as JPEG in memory.
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 80, 40);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", bytes);
		byte[] jpeg = bytes.toByteArray();
		// The put calls below fill all 116 bytes, so array() is written without a spare byte.
		ByteBuffer tiff = ByteBuffer.allocate(116);
		tiff.put("MM".getBytes()).putShort((short)42).putInt(8).putShort((short)3);
		tiff.putShort((short)0x0112).putShort((short)3).putInt(1).putShort((short)1).putShort((short)0);
		tiff.putShort((short)0x0132).putShort((short)2).putInt(20).putInt(50);
		tiff.putShort((short)0x8769).putShort((short)4).putInt(1).putInt(70).putInt(0);
		tiff.put("2004:07:15 12:30:00\0".getBytes()).putShort((short)2);
		tiff.putShort((short)0x9201).putShort((short)10).putInt(1).putInt(100);
		tiff.putShort((short)0x9202).putShort((short)5).putInt(1).putInt(108).putInt(0);
		tiff.putInt(7).putInt(1).putInt(5).putInt(1);
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.write(jpeg, 0, 2);
		out.writeShort(0xFFE1);
		// The APP1 segment goes right after the first two JPEG bytes, the start-of-image marker.
		// Its length, 116 + 8 = 124, counts its own two length bytes, the six bytes of "Exif\0\0"
		// and the 116-byte block.
		out.writeShort(tiff.capacity() + 8);
		out.write("Exif\0\0".getBytes());
		out.write(tiff.array());
		out.write(jpeg, 2, jpeg.length - 2);
		out.close();
	}

	/** What a drop of these files on the window does: they go into the root, selected by emptyProject. */
	static void drop(final File[] files) throws Exception {
		edt(() -> gui.dropFiles(files));
	}

	/** Chooses the template in the Gallery Template tab. */
	static void template(final String name) throws Exception {
		// comboBoxTemplateSelected is private, so it is reached by reflection; setSelectedItem on
		// the event thread fires the same listeners as a user's choice.
		Field field = Gui.class.getDeclaredField("comboBoxTemplateSelected");
		field.setAccessible(true);
		final JComboBox combo = (JComboBox)field.get(gui);
		edt(() -> combo.setSelectedItem(name));
	}

	static TemplateParameter param(String name) {
		return project.getTemplateParameter(name);
	}

	/** Selects the item of the root (or of its first folder) in the tree; call on the event thread. */
	static void select(Object item) {
		// An item that is not directly in the root is taken to be in the root's first folder.
		Object[] path = gui.projectRoot.getItemCollection().contains(item) ? new Object[] {gui.projectRoot, item} : new Object[] {gui.projectRoot, gui.projectRoot.get(0), item};
		gui.jTree1.setSelectionPath(new TreePath(path));
	}

	/** A mouse press or release on the tree row of a root item, or of the path below it. */
	static void mouse(int id, Object... items) {
		Object[] path = new Object[items.length + 1];
		path[0] = gui.projectRoot;
		System.arraycopy(items, 0, path, 1, items.length);
		// getPathBounds gives the row's rectangle only for a visible row; the event lands 5 pixels
		// inside it.
		Rectangle row = gui.jTree1.getPathBounds(new TreePath(path));
		// The press carries BUTTON1_DOWN_MASK and the release carries no mask, as a real left
		// click does.
		gui.jTree1.dispatchEvent(new MouseEvent(gui.jTree1, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, row.x + 5, row.y + 5, 1, false, MouseEvent.BUTTON1));
	}

	static JMenuItem menuItem(String text) {
		// Looks only at the top level of the tree popup, and returns null when no item has that
		// text.
		return menuItem(gui.popup.getComponents(), text);
	}

	static JMenuItem menuItem(Component[] items, String text) {
		for (int i = 0; i < items.length; i++)
			if (items[i] instanceof JMenuItem && text.equals(((JMenuItem)items[i]).getText()))
				return (JMenuItem)items[i];
		return null;
	}

	static Object child(GuiFolder folder, String name) {
		// Matches by toString, the same text the asserts print for item collections, and returns
		// null when nothing matches.
		for (int i = 0; i < folder.getSize(); i++)
			if (folder.get(i).toString().equals(name))
				return folder.get(i);
		return null;
	}

	static void waitThumb(GuiPhoto photo) throws Exception {
		// Polls every 100 ms for up to ten seconds before the assertion fails.
		for (int i = 0; i < 100 && !photo.hasValidThumb(); i++)
			Thread.sleep(100);
		assertTrue(photo + " has no thumbnail", photo.hasValidThumb());
	}

	static Transferable files(final File file) {
		// Offers only the file-list flavour that file drops use, and getTransferData returns the
		// one file whatever flavour is asked for.
		return new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] {DataFlavor.javaFileListFlavor};
			}
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}
			public Object getTransferData(DataFlavor flavor) {
				return Arrays.asList(new File[] {file});
			}
		};
	}

	static void edt(Runnable r) throws Exception {
		// invokeAndWait returns once r is done; an exception from r reaches the caller wrapped in
		// InvocationTargetException.
		SwingUtilities.invokeAndWait(r);
	}

	/** Clicks the button on a thread of its own: what it opens may be a modal dialog. */
	static Thread thread(final AbstractButton button) {
		return thread(() -> button.doClick());
	}

	static Thread thread(Runnable r) {
		Thread thread = new Thread(r);
		thread.start();
		return thread;
	}

	static Window window(Class type) throws Exception {
		// Polls every 100 ms, up to 100 times, and fails after about ten seconds.
		for (int i = 0; i < 100; i++) {
			Window window = GuiTestSupport.showing(type);
			if (window != null)
				return window;
			Thread.sleep(100);
		}
		throw new AssertionError(type.getName() + " was not shown");
	}

	/** The first component of that type in a window of that class on screen, waited for. */
	static Component find(Class windowType, Class type) throws Exception {
		for (int i = 0; i < 100; i++) {
			Window[] windows = Window.getWindows();
			for (int j = 0; j < windows.length; j++) {
				// Only showing windows of windowType are searched, depth first through their
				// components.
				Component found = windows[j].isShowing() && windowType.isInstance(windows[j]) ? find(windows[j], type, null) : null;
				if (found != null)
					return found;
			}
			Thread.sleep(100);
		}
		throw new AssertionError(type.getName() + " was not shown");
	}

	static Component find(Component c, Class type, String text) {
		// When text is given the match is cast to AbstractButton, so a text may only be passed
		// with that type or one of its subclasses.
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton)c).getText())))
			return c;
		Component[] children = c instanceof Container ? ((Container)c).getComponents() : new Component[0];
		for (int i = 0; i < children.length; i++) {
			Component found = find(children[i], type, text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Presses the button with that text in the dialog on screen, as a user answers it. */
	static void press(String text) throws Exception {
		for (int i = 0; i < 100; i++) {
			Window[] windows = Window.getWindows();
			for (int j = 0; j < windows.length; j++) {
				// Only showing JDialogs are searched, so a button with the same text in the main
				// window is never pressed.
				final AbstractButton button = windows[j] instanceof JDialog && windows[j].isShowing() ? (AbstractButton)find(windows[j], AbstractButton.class, text) : null;
				if (button != null) {
					// Clicked on the event thread and waited for; the thread that opened the
					// dialog goes on once the dialog closes.
					edt(() -> button.doClick());
					return;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog with " + text);
	}

	static void delete(File file) {
		// Children first, because File.delete leaves a directory that is not empty in place.
		File[] list = file.listFiles();
		for (int i = 0; list != null && i < list.length; i++)
			delete(list[i]);
		file.delete();
	}
}

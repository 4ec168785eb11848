package net.obnelin.gc.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import net.obnelin.gc.FTPAccount;
import net.obnelin.gc.GC;
import net.obnelin.gc.GCPlugin;
import net.obnelin.gc.ImageFormat;
import net.obnelin.gc.ImageTransform;
import net.obnelin.gc.Project;
import net.obnelin.gc.exception.GCException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Main window of Gallery Constructor: project loading and saving, image and
 * thumbnail workflows, dropping files to the GUI and the recent files menu.
 */
public class Gui extends JFrame implements Runnable {

	GC gc;

	DropTransferHandler dropTransferHandler; // needs to called from
												// DropFrame.class

	private SplashScreen splash = null;

	// this holds the root for the entire project, right from the start
	GuiFolder projectRoot = new GuiFolder("Project root");

	Project project;

	/**
	 * Selected node
	 */
	Object selectedNode;

	/**
	 * Selection starts at the project root, so drops and adds work before anything is selected.
	 */
	GuiFolder selectedFolder = projectRoot;

	private JComboBox comboBoxTemplateSelected = new JComboBox();
	private String currentWorkflowThumb = null;
	ArrayList pluginWorkflow = new ArrayList();
	PluginContainer pluginWriter = null;
	PluginContainer pluginReader;

	ArrayList pluginImageIOListThumb = new ArrayList();
	ArrayList pluginTransformListThumb = new ArrayList();
	ArrayList pluginWorkflowThumb = new ArrayList();
	PluginContainer pluginWriterThumb = null;
	PluginContainer pluginReaderThumb;

	JMenu jMenuFile = new JMenu();

	JMenu jMenuProject = new JMenu("Project");

	final JPopupMenu popup = new JPopupMenu();

	ImageIcon gcMatte = GC.loadIcon("images/gcmatte.gif");

	ImageIcon skyMatte = GC.loadIcon("images/skymatte.gif");

	ImageIcon iconMatte = GC.loadIcon("images/iconview_back.gif");

	ImageIcon iconVersionMatte = GC.loadIcon("images/version.gif");

	JTree jTree1 = new JTree(treeModel);
	JTabbedPane jTabbedPane1 = new JTabbedPane();
	JScrollPane scrollPane;
	FolderDataModel folderModel;
	JPanel panel_fileproperties = new JPanel();
	JTable table_fileproperties;
	JPanel panel_galleryproperties = new JPanel();
	JPanel panel_gallerypropertiesthumb = new JPanel();
	JPanel panel_templateproperties = new JPanel();
	ThumbnailLoader thumbnailLoader;

	// Do we use a wizard or a default handler?
	boolean wizard = false;

	IconView iconView = null;

	/**
	 * 3 is SwingConstants.BOTTOM, so the tabs sit below the cards. Card indexes 0 and 1 are used
	 * by paint.
	 */
	JTabbedPane cards = new JTabbedPane(3);

	/**
	 * Null makes the first file chooser open in the user's default directory. After that it
	 * remembers the last directory used.
	 */
	String lastProjectDir = null;

	/**
	 * Purging first keeps a second load from stacking plugins onto the current workflow.
	 */
	public void loadWorkflowThumb() {
		purgeWorkflowThumb();
		String workflowName = currentWorkflowThumb;
		boolean found = false;
		ArrayList array = project.importWorkflow(workflowName);
		loadWorkflowThumb(array);
	}

	/**
	 * Entries are processed in list order, so transforms join the workflow in the order they were
	 * saved.
	 */
	public void loadWorkflowThumb(ArrayList array) {

		for (int count = 0; count < array.size(); count++) {

			for (int pos = 0; pos < pluginTransformListThumb.size(); pos++) {
				PluginContainer cont = (PluginContainer) pluginTransformListThumb.get(pos);
				GCPlugin plugin = cont.getContent();
				// A plugin matches when its name equals the entry's "name" value. Every key of the
				// entry, "name" included, is then passed to it as a parameter.
				if (((Comparable) plugin.getPluginName()).compareTo(((HashMap) array.get(count)).get("name")) == 0) {
					HashMap hashMap = ((HashMap) array.get(count));
					Iterator iter = hashMap.keySet().iterator();
					while (iter.hasNext()) {
						Object next = iter.next();
						plugin.setParameter((String) next, (String) hashMap.get(next));
					}
					int index = pluginTransformListThumb.indexOf(cont);
					if (index != -1) {
						// Only transforms move from the available list into the workflow. Other
						// matches just receive the parameters.
						if (plugin instanceof ImageTransform) {
							PluginContainer tempPlugin = (PluginContainer) pluginTransformListThumb.remove(index);
							pluginWorkflowThumb.add(tempPlugin);
						}
					}
				}
			}

			for (int pos = 0; pos < pluginImageIOListThumb.size(); pos++) {
				PluginContainer cont = (PluginContainer) pluginImageIOListThumb.get(pos);
				GCPlugin plugin = cont.getContent();
				if (((Comparable) plugin.getPluginName()).compareTo(((HashMap) array.get(count)).get("name")) == 0) {
					HashMap hashMap = ((HashMap) array.get(count));
					Iterator iter = hashMap.keySet().iterator();
					while (iter.hasNext()) {
						Object next = iter.next();
						plugin.setParameter((String) next, (String) hashMap.get(next));
					}
					int index = pluginImageIOListThumb.indexOf(cont);
					if (index != -1) {
						// A matching image format becomes the thumbnail writer. A later match
						// replaces an earlier one.
						if (plugin instanceof ImageFormat) {
							PluginContainer tempPlugin = (PluginContainer) pluginImageIOListThumb.remove(index);
							pluginWriterThumb = tempPlugin;
						}
					}
				}
			}
		}
		rebuildProjectPluginsThumb();
	}

	/**
	 * Loads a project from xml file
	 */

	void projectLoadProject() {
		JFileChooser chooser = new JFileChooser(lastProjectDir);
		chooser.setDialogTitle("Open project");
		chooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
			public boolean accept(File f) {
				return f.getName().toLowerCase().endsWith(".xml") || f.isDirectory();
			}

			public String getDescription() {
				return "Gallery Constructor project (*.xml)";
			}
		});
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			lastProjectDir = chooser.getCurrentDirectory().getAbsolutePath();
			projectLoadProject(chooser.getSelectedFile());
		}
	}

	void projectLoadProject(File file) {
		try {
			// The current content is cleared before parsing, so a failed load leaves an emptied
			// root folder.
			project.getRootFolder().getItemCollection().clear();
			project.buildProjectFromXML(file.getAbsolutePath());
			comboBoxTemplateSelected.setSelectedItem(project.getTemplate());

			// Workflows are read from the same file after the project itself has been built.
			importWorkflows(file.getAbsolutePath());

		} catch (GCException e) {
			new MessageDialog(this, "Gallery Constructor",
					"Error while loading a project",
					"The file you were trying to load was not a valid Gallery Constructor project file. It may have been an another xml-file which you have selected or it is corrupted.");
			// On failure the recent menu, folder view and thumbnails are left untouched.
			return;
		}
		maintainMenus(file.getAbsolutePath());
		folderModel.setFolder((GuiFolder) project.getRootFolder());
		loadThumbnails((GuiFolder) project.getRootFolder());
		projectUpdate();
	}

	public void importWorkflows(String filename) {
		try {
			Document document = project.importDOMTree(new File(filename));
			ArrayList listImage = new ArrayList();
			ArrayList listThumb = new ArrayList();
			// Each workflow is purged before being reloaded so plugins from the previous project
			// do not stay in it.
			purgeWorkflowImage();
			NodeList list1 = document.getElementsByTagName("Workflow-image");

			// Reads all workflow parameters to a plugin ArrayList
			listImage = project.importWorkflow(list1.item(0));

			// Reconstructs the GUI pane
			loadWorkflowImage(listImage);

			purgeWorkflowThumb();
			NodeList list2 = document.getElementsByTagName("Workflow-thumbnail");

			listThumb = project.importWorkflow(list2.item(0));

			loadWorkflowThumb(listThumb);
		} catch (Exception e) {
		}
	}

	/**
	 * Walks the folder tree depth first and queues every photo for thumbnail loading.
	 */
	void loadThumbnails(GuiFolder folder) {
		for (int count = 0; count < folder.getSize(); count++) {
			Object obj = folder.get(count);
			if (obj instanceof GuiPhoto) {
				thumbnailLoader.add((GuiPhoto) obj, ((GuiPhoto) obj).getFilename());
			}
			if (obj instanceof GuiFolder) {
				loadThumbnails((GuiFolder) obj);
			}
		}
	}

	/**
	 * Opens the drop frame and iconifies the main window
	 */
	void projectDropProject() {
		new DropFrame(dropTransferHandler, this);
		setState(JFrame.ICONIFIED);
	}

	/**
	 * Saves the current project definition to xml file.
	 */
	void projectSaveProject() {
		JFileChooser chooser = new JFileChooser(lastProjectDir);
		chooser.setDialogTitle("Save the current project as ...");
		chooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
			public boolean accept(File f) {
				return f.getName().toLowerCase().endsWith(".xml") || f.isDirectory();
			}

			public String getDescription() {
				return "Gallery Constructor project (*.xml)";
			}
		});
		int returnVal = chooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			lastProjectDir = chooser.getCurrentDirectory().getAbsolutePath();
			projectSaveProject(chooser.getSelectedFile());
		}
	}

	/**
	 * Saves the current project definition to a xml file.
	 */
	void projectSaveProject(File file) {
		// Old ops are flushed first so repeated saves do not accumulate duplicates. The order is
		// reader first, then transforms in workflow order, then the writer if one is set.
		project.flushTransformOps();
		project.addTransformOp((ImageFormat) (pluginReader.getContent())); // set as first

		for (int count = 0; count < pluginWorkflow.size(); count++) {
			PluginContainer cont = (PluginContainer) pluginWorkflow.get(count);
			ImageTransform transform = (ImageTransform) cont.getContent();
			project.addTransformOp(transform);
		}

		if (pluginWriter != null) {
			project.addTransformOp((ImageFormat) (pluginWriter.getContent())); // set
																				// as
																				// last
		}

		// The thumbnail chain follows the same reader, transforms, writer order.
		project.flushThumbTransformOps();
		project.addThumbTransformOp((ImageFormat) (pluginReaderThumb.getContent()));

		for (int count = 0; count < pluginWorkflowThumb.size(); count++) {
			PluginContainer cont = (PluginContainer) pluginWorkflowThumb.get(count);
			ImageTransform transform = (ImageTransform) cont.getContent();
			project.addThumbTransformOp(transform);
		}

		if (pluginWriterThumb != null) {
			project.addThumbTransformOp((ImageFormat) pluginWriterThumb.getContent());
		}

		String filename = file.getAbsolutePath();
		// The extension is added only when missing. "gallery" becomes "gallery.xml"; "A.XML" stays
		// as is.
		if (!filename.toLowerCase().endsWith(".xml")) {
			filename += ".xml";
		}
		maintainMenus(filename);
		Document document = project.buildDOMTree(false, 0);
		project.buildXMLFromDOM(document, filename);
	}

	public void projectTransform() {
	}

	public void setSplashText(String string) {
		if (splash != null) {
			splash.setText(string);
		}
	}

	/**
	 * Run is called as a runnable
	 */
	public void run() {
		if (splash != null) {
			setSplashText("Starting GUI...");
		}
		this.project = gc.getProject();
		try {
			jbInit();
		} catch (Exception e) {
		}
		//center the window
		this.validate();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		// The frame is clamped to the screen so the centring offsets never go negative. Example: a
		// 1024x768 screen and an 800x600 frame give (112, 84).
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		setLocation((screenSize.width - frameSize.width) / 2,
				(screenSize.height - frameSize.height) / 2);
		// In wizard mode the frame is not made visible here.
		if (wizard) {
			projectWizard();
		} else {
			this.setVisible(true);
		}
	}

	public void paint(Graphics g) {
		super.paint(g);
		// Custom painting applies only to the first two cards.
		if (cards.getSelectedIndex()==0 || cards.getSelectedIndex()==1)
			doPaint(g);
	}

	public void doPaint(Graphics g) {
		Graphics gr = scrollPane.getGraphics();
		if (cards.getSelectedIndex()==0 && jTabbedPane1.getSelectedComponent()==panel_fileproperties) {

			// Painting starts 20 px below the file table, so only the empty area under it is
			// filled.
			gr.setClip(0, table_fileproperties.getHeight() + 20, scrollPane.getWidth(), scrollPane
					.getHeight()
					- table_fileproperties.getHeight() - 20);

			// While any menu or popup is open, the clip shrinks to one pixel so this painting does
			// not cover the popup.
			if (jMenuFile.isPopupMenuVisible() || popup.isVisible() || jMenuProject.isPopupMenuVisible()) {
				gr.setClip(1, 1, 1, 1);
			}

			gr.setColor(new Color(48, 109, 146));

			gr.fillRect(0, table_fileproperties.getHeight() + 20, scrollPane.getWidth(), scrollPane
					.getHeight()
					- table_fileproperties.getHeight() - 20);

			gr.drawImage(skyMatte.getImage(), scrollPane.getWidth() - skyMatte.getIconWidth(), scrollPane
					.getHeight()
					- skyMatte.getIconHeight(), null);

			gr.drawImage(gcMatte.getImage(), 0, scrollPane.getHeight() - gcMatte.getIconHeight(), null);

			FontMetrics fontm = gr.getFontMetrics();
			gr.setColor(new Color(255, 255, 255));

			if (((GuiFolder) project.getRootFolder()).getSize() == 0) {
				gr.drawString("Empty project!",
						(scrollPane.getWidth() - fontm.stringWidth("Empty Project!")) / 2, scrollPane.getHeight() / 2);
			}
		}
		if (cards.getSelectedIndex()==1 && jTabbedPane1.getSelectedComponent()==panel_fileproperties) {
			gr.setClip(0, 0, iconView.getWidth(), iconView.getHeight());
			if (jMenuFile.isPopupMenuVisible() || popup.isVisible() || jMenuProject.isPopupMenuVisible()) {
				gr.setClip(1, 1, 1, 1);
			}

			gr.setColor(Color.WHITE);

			if (((GuiFolder) project.getRootFolder()).getSize() == 0) {
				// The matte is centred horizontally and placed at 4/9 of the free height. Example:
				// view 450 high, icon 90 gives y = (1800 - 360) / 9 = 160.
				gr.drawImage(iconMatte.getImage(),
						(iconView.getWidth() - iconMatte.getIconWidth()) / 2,
						(4*iconView.getHeight() - 4*iconMatte.getIconHeight()) / 9, null);
				gr.drawImage(iconVersionMatte.getImage(),
						iconView.getWidth() - iconVersionMatte.getIconWidth(),
						iconView.getHeight() - iconVersionMatte.getIconHeight(), null);

			}
		}
	}

	public void projectMoveUp() {
		ArrayList folder = null;
		// When the selection is a folder, it is moved within its parent's list from the tree path.
		// A parent that is not a GuiFolder stops the move.
		if (selectedFolder == selectedNode) {
			TreePath selection = jTree1.getSelectionPath();
			Object obj = selection.getParentPath().getLastPathComponent();
			if (!(obj instanceof GuiFolder))
				return;
			folder = (ArrayList) ((GuiFolder) obj).getItemCollection();
		} else
			folder = (ArrayList) selectedFolder.getItemCollection();
		int index = folder.indexOf(selectedNode);
		if (index != -1) {
			// The first item stays put. The view is still refreshed whenever the node is found.
			if (index > 0) {
				Object holder = folder.remove(index);
				folder.add(index - 1, holder);
			}
			projectUpdate();
		}
	}

	public void projectMoveDown() {
		ArrayList folder = null;
		if (selectedFolder == selectedNode) {
			TreePath selection = jTree1.getSelectionPath();
			Object obj = selection.getParentPath().getLastPathComponent();
			if (!(obj instanceof GuiFolder))
				return;
			folder = (ArrayList) ((GuiFolder) obj).getItemCollection();
		} else
			folder = (ArrayList) selectedFolder.getItemCollection();
		int index = folder.indexOf(selectedNode);
		if (index != -1) {
			// The last item stays put. The view is still refreshed whenever the node is found.
			if (index < folder.size() - 1) {
				Object holder = folder.remove(index);
				folder.add(index + 1, holder);
			}
			projectUpdate();
		}
	}

	public void dropFiles(File[] droppedFiles) {
		// Dropped files always go into the currently selected folder.
		projectAddFiles(selectedFolder, droppedFiles);
		projectUpdate();
	}

	/**
	 * FTP-account Management ** Methods communicate with Project about
	 * FTP-account
	 * 
	 */

	public void setFTPEnabled(boolean onOFF) {
		project.setFTPEnabled(onOFF);
	}

	public void setFTPAccount(FTPAccount account) {
		project.setFTPAccount(account);
	}

	/**
	 * Set ignore error
	 */
	public void setIgnoreError(boolean ignore) {
		project.setIgnoreError(ignore);
	}

	/**
	 * Connect overwriteEnabled to engine
	 */
	public void setOverwriteEnabled(boolean status) {
		project.setOverwriteEnabled(status);
	}

	/**
	 * Help for the tabs
	 */
	public void tabbedHelp() {
		if (jTabbedPane1.getSelectedComponent() == panel_fileproperties) {
			if (this.projectRoot.getSize() == 0) {
				setHelp("<H3>Project content</H3>You have now an empty project. First step is to add some photos and folders to it."
								+ "<BR><BR>Please use the 'Add' and 'Delete' buttons to add files and 'New Folder' button to create the desired sub-folder structure.<BR>"
								+ "<BR>You can also drag and drop content to the window.");
			} else {
				setHelp("<H3>Project content</H3>Please use the 'Add' and 'Delete' buttons to add files and 'New Folder' button to create the desired sub-folder structure."
								+ "<BR><BR>You can also drag and drop content to the window.<BR><BR>If you are satisfied with the content, you can configure your project and then build it.");
			}
		}
		if (jTabbedPane1.getSelectedComponent() == panel_templateproperties) {
			setHelp("<H3>Template parameters</H3>You can select a template from the various samples which are included or make your own. More details can be found from our homepage"
							+ " <BR><BR>Remember to check all the template parameters and atleast set a valid destination directory where the project will be built to.");
		}
		if (jTabbedPane1.getSelectedComponent() == panel_gallerypropertiesthumb) {
			setHelp("<H3>The thumbnail workflow</H3>This workflow is used to construct thumbnails to your project. <BR><BR>A basic workflow should atleast have one image writer for a desired output format (eg. JPEG) and usually has a resizer which scales the images down to a desired resolution. <BR><BR>If you are beginner, you might want to try some of the basic builtin workflows.");
		}
		if (jTabbedPane1.getSelectedComponent() == panel_galleryproperties) {
			setHelp("<H3>The image workflow</H3>This workflow is used to construct the real images to your project. <BR><BR>A basic workflow should atleast have one image writer for a desired output format (eg. JPEG) and usually has a resizer which scales the images down to a desired resolution. <BR><BR>If you are beginner, you might want to try some of the basic builtin workflows.");
		}
	}

	// Rebuilds the recent files entries of the given menu from cache/latest.dat
	public void buildMenus(JMenu menu) {
		if (!(new File("cache").exists())) {
			new File("cache").mkdir();
		}

		// Removing at index 6 until 8 items remain keeps the first six fixed entries and the last
		// two, dropping only the old recent files block. Example: a 13-item menu loses 5 entries.
		while (menu.getItemCount() > 8)
			menu.remove(6);

		if (new File("cache" + File.separator + "latest.dat").exists()) {
			File file = new File("cache" + File.separator + "latest.dat");
			JMenuItem newMenuItem;
			int pos = 6;
			try {
				BufferedReader in = new BufferedReader(new FileReader(file));
				int count = 0;
				String s;
				while ((s = in.readLine()) != null) {
					// Lines past the fifth are still read but get no menu item, so the recent
					// block spans positions 6 to 10.
					if (count < 5) {
						newMenuItem = new JMenuItem(s);
						menu.insert(newMenuItem, pos + count);
						newMenuItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								// The action command defaults to the item text, which is the
								// stored path, so the click reopens that file.
								projectLoadProject(new File(e.getActionCommand()));
							}
						});
					}
					count++;
				}
			} catch (IOException e) {
			}
		} else {
			JMenuItem empty = new JMenuItem("No recent files");
			empty.setEnabled(false);
			menu.add(empty);
		}
	}

	public void maintainMenus(String path) {//if file is ok and loaded ok add it to latest file

		// Project files kept under cache/ as q_back.xml or b_back.xml are never added to the
		// recent files list.
		if (path.endsWith("cache" + File.separator + "q_back.xml"))
			return;
		if (path.endsWith("cache" + File.separator + "b_back.xml"))
			return;

		ArrayList array = new ArrayList();
		File file = new File("cache" + File.separator + "latest.dat");
		try {

			if (new File("cache" + File.separator + "latest.dat").exists()) {
				BufferedReader in = new BufferedReader(new FileReader(file));
				String s;
				boolean found = false;
				int index = -1;
				// Entries whose file no longer exists are dropped, so the list prunes itself on
				// each save or load.
				while ((s = in.readLine()) != null) {
					if ((new File(s)).exists())
						array.add(s);
				}
				// Matching is by exact path string. If the path appears more than once, the last
				// match is the one moved.
				for (int i = 0; i < array.size(); i++) {
					if (((String) array.get(i)).compareTo(path) == 0) {
						index = i;
						found = true;
					}
				}
				// The current path always ends up first. Example: list [a, b, c] and path c gives
				// [c, a, b]; path d gives [d, a, b, c].
				if (found)
					array.add(0, array.remove(index));
				else
					array.add(0, path);
				in.close();
			} else {
				array.add(path);
			}
			// The whole list is written back untrimmed. Only the menu limits it to five entries.
			PrintWriter outs = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			for (int i = 0; i < array.size(); i++) {
				outs.println((String) array.get(i));
				outs.flush();
			}
			outs.close();
		} catch (IOException e) {
		}
		buildMenus(jMenuFile);
	}
}    // End of Gui

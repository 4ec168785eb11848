/*
 * Builds and drives the main editor window: a project tree with a collapsible HTML help pane on
 * the left, and tabs on the right for photos and folders, the gallery template, the thumbnail
 * workflow and the image workflow. run() takes the project from gc and calls jbInit(), which lays
 * out every component, loads the built-in and directory plugins into two parallel sets of lists
 * (full images and thumbnails), and then restores saved GUI settings from the cache directory.
 * Each workflow is held as a reader container, an ordered list of transform containers and an
 * optional writer container. Preview, save and build each flush the project's operation lists and
 * refill them in that order. Tree, table and icon view share selectedNode and selectedFolder, and
 * most edits end in projectUpdate(), which refreshes all of them.
 */
package net.obnelin.gc.gui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import net.obnelin.gc.GC;
import net.obnelin.gc.Project;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.Iterator;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;
import javax.swing.tree.TreePath;
import net.obnelin.browser.Browser;
import net.obnelin.gc.Folder;
import net.obnelin.gc.ImageFormat;
import net.obnelin.gc.ImageIO_GenericLoader;
import net.obnelin.gc.ImageTransform;
import net.obnelin.gc.Photo;
import net.obnelin.gc.PluginUtils;
import net.obnelin.gc.TemplateParameter;
import net.obnelin.gc.exception.GCException;
import java.awt.Image;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import net.obnelin.gc.GCPlugin;
import net.obnelin.gc.ImageWorkflow;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import net.obnelin.gc.FTPAccount;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Main frame of the editor. jbInit stores this object in the static instance, so dialogs, worker
 * threads and anonymous listeners reach it through getInstance(). It implements Runnable so a
 * caller can hand it to a thread or invoke run() directly; run() performs the whole setup and then
 * shows the frame.
 */
public class Gui extends JFrame implements Runnable {
  GC gc;
  DropTransferHandler dropTransferHandler;
  /**
   * Thumbnail cell size in pixels. thumbHeight becomes the row height of the file table, and
   * thumbWidth fixes the width of column 0 when the folder model reports mode 0.
   */
  private int thumbWidth = 50;
  private int thumbHeight = 37;
  /**
   * Every splash update is guarded by a null check, so setup also runs without a splash screen.
   */
  private SplashScreen splash = null;
  /**
   * Comma-free list of readable file extensions, taken from the generic loader once plugins are
   * loaded. projectAddFiles tests each file extension against it with a case-insensitive substring
   * search. It is null until jbInit reaches that step.
   */
  private String readerExtensions = null;
  /**
   * Root of the project tree. The same object backs the tree model, the folder table model, the
   * icon view and the cell renderers, and jbInit passes it to project.setRootFolder, so GUI and
   * engine edit one tree.
   */
  GuiFolder projectRoot = new GuiFolder("Project root");
  Project project;
  /**
   * Last node picked in the tree, either a GuiPhoto or a GuiFolder. A selection event with no
   * selected path leaves the previous value in place.
   */
  Object selectedNode;
  /**
   * Target for added files, new folders, slideshows and folder builds. When a photo is selected,
   * this is the photo's parent folder on the tree path, not the photo.
   */
  GuiFolder selectedFolder = projectRoot;
  FolderTreeModel treeModel = new FolderTreeModel(projectRoot);
  String previewFilename = null;
  private ArrayList templateList = new ArrayList();
  private String templateMask = "Template_";
  /**
   * Pseudo-template appended as the last entry of the template combo. Selecting it makes
   * rebuildProjectTemplates call project.useTemplate(null) instead of loading a named template.
   */
  private String templateBatch = "Batch process photos";
  private JComboBox comboBoxTemplateSelected = new JComboBox();
  private JPanel panelTemplateBottom = new JPanel();
  private JPanel panelTemplateSettings = new JPanel();
  private JScrollPane scrollPaneTemplateSettings = new JScrollPane(
    panelTemplateSettings);
  /**
   * Full path of the workflow XML last loaded into the image workflow. rebuildWorkflowImage and
   * rebuildProjectTemplates set it just before calling loadWorkflowImage().
   */
  private String currentWorkflowImage = null;
  private String currentWorkflowThumb = null;
  private ArrayList workflowImageList = new ArrayList();
  private ArrayList workflowThumbList = new ArrayList();
  /**
   * Plugin directory relative to the working directory. The file name prefixes below decide
   * whether a class or jar file found there is loaded as a format or as a transform.
   */
  private String pluginDirectory = new StringBuffer("plugins").append(
    File.separator).toString();
  /**
   * The prefixes serve two purposes: a substring test on the built-in class names, and a
   * startsWith test on file names in the plugin directory.
   */
  private String pluginImageIO = "ImageIO_";
  private String pluginTransform = "ImageTransform_";
  private JComboBox comboWorkflows = new JComboBox();
  private JComboBox comboWorkflowsthumb = new JComboBox();
  /**
   * Read only when a build actually starts, where it decides the value passed to
   * project.setUseOriginals.
   */
  JCheckBox workflowOverrideCheck = new JCheckBox(
    "Override the workflow and use originals instead", false);
  /**
   * Writer-capable format containers that are offered in the left column and are not the current
   * writer. A container moves between this list and pluginWriter; it is never copied.
   */
  ArrayList pluginImageIOList = new ArrayList();
  /**
   * Transform containers offered in the left column. Adding a transform removes it from here and
   * appends it to pluginWorkflow, and removing it appends it back, so each transform appears in
   * only one column.
   */
  ArrayList pluginTransformList = new ArrayList();
  /**
   * Ordered transforms of the image workflow. Their order is the order in which they are
   * registered with the project as transform operations, between the reader and the writer.
   */
  ArrayList pluginWorkflow = new ArrayList();
  /**
   * One reader container per format plugin, including read-only ones. The list is handed to the
   * three ImageIO_GenericLoader instances created after loading.
   */
  ArrayList pluginReadersList = new ArrayList();
  /**
   * At most one writer for the image workflow, or null when none is chosen. Preview, save and
   * build append it after the transforms only when it is set.
   */
  PluginContainer pluginWriter = null;
  /**
   * Container last clicked in either column of the image tab. Add and remove decide what to do by
   * which list holds it, and both reset it to null afterwards.
   */
  PluginContainer pluginSelected = null;
  PluginContainer pluginReader;
  /**
   * Thumbnail counterparts of the lists above. A separate loading pass fills them with their own
   * plugin instances, so the parameters of the thumbnail workflow stay independent of the image
   * workflow.
   */
  ArrayList pluginImageIOListThumb = new ArrayList();
  ArrayList pluginTransformListThumb = new ArrayList();
  ArrayList pluginWorkflowThumb = new ArrayList();
  ArrayList pluginReadersListThumb = new ArrayList();
  PluginContainer pluginWriterThumb = null;
  PluginContainer pluginSelectedThumb = null;
  PluginContainer pluginReaderThumb;
  /**
   * Built-in plugin classes, loaded through the system class loader. Names containing the ImageIO
   * prefix become formats, and names containing the transform prefix become transforms.
   */
  String[] builtinPlugins =
    new String[] {"net.obnelin.gc.ImageIO_JPEG",
      "net.obnelin.gc.ImageIO_GIF", "net.obnelin.gc.ImageIO_RAW",
      "net.obnelin.gc.ImageIO_PNG",
      "net.obnelin.gc.ImageTransform_Resize",
      "net.obnelin.gc.ImageTransform_TextStamp",
      "net.obnelin.gc.ImageTransform_ExifStamper",
      "net.obnelin.gc.ImageTransform_ImageStamper",
      "net.obnelin.gc.ImageTransform_BorderFactory",
      "net.obnelin.gc.ImageTransform_Bevel",
      "net.obnelin.gc.ImageTransform_ComplexBorders",
      "net.obnelin.gc.ImageTransform_DropShadow",
      "net.obnelin.gc.ImageTransform_AutoContrast",
      "net.obnelin.gc.ImageTransform_Grayscale",
      "net.obnelin.gc.ImageTransform_NoiseReduction",
      "net.obnelin.gc.ImageTransform_Polaroider",
      "net.obnelin.gc.ImageTransform_ConvolveFilters",
      "net.obnelin.gc.ImageTransform_AutoOrientation"};
  /**
   * Background of a freshly built PluginContainer, captured during setup. Add and remove paint the
   * top panel of the selected container back to this colour.
   */
  Color pluginDefaultBGColor;
  Color pluginBGColor = new Color(200, 210, 220);
  /**
   * Registered with gc as the build progress listener at the start of jbInit. projectBuild resets
   * it with setDefaults before every build.
   */
  ProgressFrame progressFrame = new ProgressFrame(this);
  ExifTableModel exifModel = new ExifTableModel();
  JPanel panelBigExif = new JPanel();
  JTable tableExif = new JTable(exifModel);
  JScrollPane scrollPaneExif = new JScrollPane(tableExif);
  JPanel panelBigPreview = new JPanel();
  JLabel labelBigPreview = new JLabel("");
  JPanel panelBigPreviewButton = new JPanel();
  JPanel contentPane;
  JMenuBar jMenuBar1 = new JMenuBar();
  JMenu jMenuFile = new JMenu();
  JMenuItem jMenuFileLoad = new JMenuItem();
  JMenuItem jMenuFileSave = new JMenuItem();
  JMenuItem jMenuFileWizard = new JMenuItem("Quick wizard");
  JMenuItem jMenuFileBrowser = new JMenuItem("Photo browser");
  JMenuItem jMenuSep1 = new JMenuItem("-");
  JMenuItem jMenuSep2 = new JMenuItem("-");
  JMenu jMenuProject = new JMenu("Project");
  JMenuItem jMenuClear = new JMenuItem("Remove all files from project");
  JMenu jMenuImportExif =
    new JMenu("Import descriptions from metadata / exif");
  JMenu jMenuSort = new JMenu("Sort project");
  JMenu jMenuRestore = new JMenu(
    "Restore project from automatic backups");
  JMenuItem jMenuRestoreBuild = new JMenuItem("Backup before last build");
  JMenuItem jMenuRestoreQuit = new JMenuItem("Backup before last quit");
  JMenuItem jMenuFileExit = new JMenuItem();
  JMenu jMenuHelp = new JMenu();
  JMenuItem jMenuHelpAbout = new JMenuItem();
  JMenu jMenuSlideshow = new JMenu("Slideshow");
  JMenuItem jMenuSlideshowStart = new JMenuItem("Start");
  JCheckBoxMenuItem jMenuSlideshowLoop = new JCheckBoxMenuItem("Loop", false);
  JCheckBoxMenuItem jMenuSlideshowInfo =
    new JCheckBoxMenuItem("Show image info", true);
  JCheckBoxMenuItem jMenuSlideshowAuto =
    new JCheckBoxMenuItem("Auto orientation", true);
  JCheckBoxMenuItem jMenuSlideshowScaleUp =
    new JCheckBoxMenuItem("Zoom-in to fit the window", false);
  JMenu jMenuSlideshowDelay = new JMenu("Delay between frames");
  JRadioButtonMenuItem jMenuSlideshowDelay1 =
    new JRadioButtonMenuItem("1 second");
  JRadioButtonMenuItem jMenuSlideshowDelay2 =
    new JRadioButtonMenuItem("2 seconds");
  JRadioButtonMenuItem jMenuSlideshowDelay3 =
    new JRadioButtonMenuItem("3 seconds");
  JRadioButtonMenuItem jMenuSlideshowDelay5 =
    new JRadioButtonMenuItem("5 seconds");
  JRadioButtonMenuItem jMenuSlideshowDelay10 =
    new JRadioButtonMenuItem("10 seconds");
  JRadioButtonMenuItem jMenuSlideshowDelay30 =
    new JRadioButtonMenuItem("30 seconds");
  JRadioButtonMenuItem jMenuSlideshowDelay60 =
    new JRadioButtonMenuItem("1 minute");
  JMenuItem popupBuildFolder = new JMenuItem("Build using this folder as root");
  JMenu jMenuGUI = new JMenu("Gui settings");
  JCheckBoxMenuItem jMenuLoadThumbs =
    new JCheckBoxMenuItem("Load / Show thumbnails for project files", true);
  JMenu jMenuExifWhere = new JMenu("Show Exif / metadata in ...");
  JRadioButtonMenuItem jMenuExifWhereNo = new JRadioButtonMenuItem("Nowhere");
  JRadioButtonMenuItem jMenuExifWhereMain = new JRadioButtonMenuItem(
    "Main window");
  JRadioButtonMenuItem jMenuExifWhereSeparate = new JRadioButtonMenuItem(
    "Separate window");
  ButtonGroup exifGroup = new ButtonGroup();
  /**
   * Context menu of the project tree, filled near the end of jbInit and shown from the tree's
   * mouse listener on a popup trigger.
   */
  final JPopupMenu popup = new JPopupMenu();
  JToolBar jToolBar = new JToolBar();
  JButton buttonToolbarLoad = new JButton();
  JButton buttonToolbarSave = new JButton();
  JButton buttonToolbarSettings = new JButton();
  JButton buttonToolbarBuild = new JButton();
  JButton buttonToolbarDrop = new JButton();
  /**
   * Small icon buttons in the metadata strip. The popup menu items for crop and rotate fire them
   * through doClick, so both paths run the same code.
   */
  JButton buttonCrop = new JButton(GC.loadIcon("images/crop.gif"));
  JButton buttonRotL = new JButton(GC.loadIcon("images/rotl.gif"));
  JButton buttonRotR = new JButton(GC.loadIcon("images/rotr.gif"));
  ImageIcon guiLogo;
  ImageIcon gcMatte = GC.loadIcon("images/gcmatte.gif");
  ImageIcon skyMatte = GC.loadIcon("images/skymatte.gif");
  ImageIcon iconMatte = GC.loadIcon("images/iconview_back.gif");
  ImageIcon iconVersionMatte = GC.loadIcon("images/version.gif");
  JLabel guiLogoLabel;
  /**
   * setStatus replaces this text with its own prefix each time it is called.
   */
  JLabel statusBar = new JLabel(
    "Gallery Constructor 2 Version 1.0.9 - http://www.photo-gallery.example/");
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JLabel jLabel1 = new JLabel();
  JTree jTree1 = new JTree(treeModel);
  JPanel jPanel2 = new JPanel();
  JTabbedPane jTabbedPane1 = new JTabbedPane();
  GridLayout gridLayout1 = new GridLayout();
  BorderLayout borderLayout3 = new BorderLayout();
  Border border1;
  TitledBorder titledBorder1;
  Border border2;
  JScrollPane scrollPane;
  FolderDataModel folderModel;
  JPanel panel_fileproperties = new JPanel();
  BorderLayout borderLayout_fileproperties = new BorderLayout();
  JTable table_fileproperties;
  JPanel panel_filePropertiesButton = new JPanel();
  FlowLayout flowLayout1 = new FlowLayout();
  JButton button_fileAdd = new JButton();
  JButton button_fileDelete = new JButton();
  JButton button_fileMoveUp = new JButton();
  JButton button_fileMoveDown = new JButton();
  JPanel panelFolderButtons = new JPanel();
  FlowLayout layoutFolderButtons = new FlowLayout();
  JButton buttonFolderAdd = new JButton();
  JButton buttonFolderDelete = new JButton();
  JPanel panel_galleryproperties = new JPanel();
  JPanel panel_gallerypropertiesthumb = new JPanel();
  BorderLayout borderLayout_galleryproperties = new BorderLayout();
  JPanel panelPlugins = new JPanel();
  JPanel panelPluginsInProject = new JPanel();
  JPanel panelPluginsControl = new JPanel();
  JButton buttonPluginsAdd = new JButton(">>");
  JButton buttonPluginsRemove = new JButton("<<");
  JButton buttonPluginsPreview = new JButton("Preview");
  JButton buttonPluginsPrev = new JButton("Up");
  JButton buttonPluginsNext = new JButton("Down");
  BorderLayout borderLayout_gallerypropertiesthumb = new BorderLayout();
  JPanel panelPluginsthumb = new JPanel();
  JPanel panelPluginsInProjectthumb = new JPanel();
  JPanel panelPluginsControlthumb = new JPanel();
  JButton buttonPluginsAddthumb = new JButton(">>");
  JButton buttonPluginsRemovethumb = new JButton("<<");
  JButton buttonPluginsPreviewthumb = new JButton("Preview");
  JButton buttonPluginsPrevthumb = new JButton("Up");
  JButton buttonPluginsNextthumb = new JButton("Down");
  JPanel panel_templateproperties = new JPanel();
  JLabel labelMetaContainer;
  JLabel labelMetaInfoContainer;
  final JButton buttonMeta = new JButton(GC.loadIcon("images/minus.gif"));
  JSplitPane holderPanel;
  JEditorPane editorPaneHelper = new JEditorPane();
  JMenu menuSettings = new JMenu("Options");
  JSplitPane microHolderPanel;
  ThumbnailLoader thumbnailLoader;
  JLabel labelTemplateAuthor2;
  JLabel labelTemplateURL2;
  /**
   * States of the collapsible help pane and metadata strip. The toggle buttons switch between them
   * and swap the plus and minus icons to match.
   */
  private static int OPEN = 0;
  private static int CLOSED = 1;
  int helpState = OPEN;
  /**
   * Height of the help pane when it was collapsed, measured up from the maximum divider position,
   * so it can be restored when reopened.
   */
  int helperLastHeight = 0;
  int exifState = OPEN;
  /**
   * Set at the start of jbInit, so getInstance() returns null until run() has begun setup.
   */
  static Gui instance = null;
  /**
   * When true, run() opens the wizard instead of showing this frame.
   */
  boolean wizard = false;
  /**
   * Set from outside through setBuilding; this class only stores the flag and reports it through
   * isBuilding.
   */
  boolean building = false;
  String lastHelp;
  ArrayList metadataList = new ArrayList();
  /**
   * Raised by projectAddFiles when it skips a file. The Add button clears it before choosing files
   * and shows a warning afterwards if it was raised.
   */
  boolean filesIgnored = false;
  JScrollPane scrollPane2 = null;
  IconView iconView = null;
  /**
   * These tabs sit along the bottom edge.
   */
  JTabbedPane cards = new JTabbedPane(SwingConstants.BOTTOM);
  /**
   * When 1, a tree selection also pushes the chosen folder into the icon view.
   */
  int fileView = 1;
  GuiExifDialog exifDialog = new GuiExifDialog();
  ButtonGroup delayGroup = new ButtonGroup();
  /**
   * Starting directories for the photo and project file choosers. dumpSettings writes them to
   * gui.dat, and getSettings restores them only if the directories still exist.
   */
  String lastPhotoDir = null;
  String lastProjectDir = null;

  /**
   * Returns the frame registered by jbInit, or null before setup starts.
   */
  public static Gui getInstance() {
    return instance;
  }

  public boolean isBuilding() {
    return building;
  }

  /**
   * Exposes the Options menu. dumpSettings and getSettings persist the state of the check boxes
   * found in its submenus.
   */
  public JMenu getSettingsMenu() { return menuSettings; }

  /**
   * Adds a metadata tag name, ignoring duplicates. importDescription(2) uses it to collect tag
   * names from one photo before the custom import dialog opens.
   */
  public void addMetadataName( String name )
  {
    if ( !metadataList.contains( name ) )
      metadataList.add( name );
  }

  /**
   * Returns the live list, not a copy, so callers see later additions.
   */
  public ArrayList getMetadataNames()
  {
    return metadataList;
  }

  /**
   * Only stores the flag; nothing in this class acts on the change.
   */
  public void setBuilding( boolean b )
  {
    building = b;
  }

  //Construct the frame
  public Gui( GC gc, boolean wizard ) {
    // Window events are enabled so that processWindowEvent receives WINDOW_CLOSING. The
    // constructor only stores references, and all layout waits for jbInit, which run() calls.
    enableEvents( AWTEvent.WINDOW_EVENT_MASK );
    //Set my GC reference
    this.gc = gc;
    this.wizard = wizard;
  }



	/**
	 * Builds the whole window in one pass. The order matters: project must already be set by
	 * run(), the plugin lists must be filled before the generic loaders and readerExtensions are
	 * derived from them, and the combo listeners are attached only after the combos are filled, so
	 * the initial fill does not trigger a reload.
	 */
	private void jbInit() throws Exception
	{
		// Registered first so that listeners and background threads created below can reach the
		// frame through getInstance().
		instance = this;
		gc.addBuildProgressListener(progressFrame);

		// Ties the engine's project to the GUI root folder. This needs project to be non-null,
		// which run() guarantees by fetching it before calling jbInit.
		project.setRootFolder(projectRoot);


		contentPane = (JPanel) this.getContentPane();
		border1 = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(156, 156, 158));
		titledBorder1 = new TitledBorder(border1, "Folder / Photo properties");
		border2 = BorderFactory.createEmptyBorder(0, 10, 0, 0);
		contentPane.setLayout(borderLayout1);


		//Center the frame
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Fixed 950 by 750 frame, clamped to the screen and centred. On a 1024 by 768 screen it
		// fits and lands at (37, 9); on an 800 by 600 screen it shrinks to the full screen at (0,
		// 0).
		Dimension frameSize = new Dimension(950, 750);
		if (frameSize.height > screenSize.height)
		{
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width)
		{
			frameSize.width = screenSize.width;
		}
		this.setSize(frameSize);
		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);


		this.setTitle("Gallery Constructor 2");
		jMenuFile.setText("File");
		jMenuFileExit.setText("Exit");
		jMenuFileExit.setIcon(GC.loadIcon("images/quit.gif"));
		jMenuFileLoad.setText("Load");
		jMenuFileLoad.setIcon(GC.loadIcon("images/openfile.gif"));
		jMenuFileSave.setText("Save");
		jMenuFileSave.setIcon(GC.loadIcon("images/savefile.gif"));
		jMenuFileExit.addActionListener(new Gui_jMenuFileExit_ActionAdapter(this));

		// Drag and drop opens a separate drop frame and iconifies this window.
		buttonToolbarDrop.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                projectDropProject();
            }
        });

		buttonToolbarLoad.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				projectLoadProject();
			}
		});
		jMenuFileLoad.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				projectLoadProject();
			}
		});

		buttonToolbarSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				projectSaveProject();
			}
		});
		jMenuFileSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				projectSaveProject();
			}
		});

		buttonToolbarSettings.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				projectTransform();
			}
		});

		jMenuHelp.setText("Help");
		jMenuHelpAbout.setText("About");

		jMenuHelpAbout.addActionListener(new Gui_jMenuHelpAbout_ActionAdapter(this));


		buttonToolbarLoad.setIcon(GC.loadIcon("images/openfile.gif"));
		buttonToolbarLoad.setText("Open");
		buttonToolbarLoad.setVerticalTextPosition(SwingConstants.BOTTOM);
		buttonToolbarLoad.setBorder(BorderFactory.createEtchedBorder());
		buttonToolbarLoad.setMaximumSize(new Dimension(70, 50));
		buttonToolbarLoad.setMinimumSize(new Dimension(31, 39));
		buttonToolbarLoad.setToolTipText("Open File");
		buttonToolbarLoad.setHorizontalTextPosition(SwingConstants.CENTER);

        buttonToolbarDrop.setIcon(GC.loadIcon("images/dragdrop.gif"));
        buttonToolbarDrop.setText("Drag and Drop");
        buttonToolbarDrop.setVerticalTextPosition(SwingConstants.BOTTOM);
        buttonToolbarDrop.setBorder(BorderFactory.createEtchedBorder());
        buttonToolbarDrop.setMaximumSize(new Dimension(70, 50));
        buttonToolbarDrop.setMinimumSize(new Dimension(31, 39));
        buttonToolbarDrop.setToolTipText("Drag and Drop files to project");
        buttonToolbarDrop.setHorizontalTextPosition(SwingConstants.CENTER);

		buttonToolbarSave.setIcon(GC.loadIcon("images/savefile.gif"));
		buttonToolbarSave.setText("Save");
		buttonToolbarSave.setVerticalTextPosition(SwingConstants.BOTTOM);
		buttonToolbarSave.setBorder(BorderFactory.createEtchedBorder());
		buttonToolbarSave.setMaximumSize(new Dimension(70, 50));
		buttonToolbarSave.setToolTipText("Save File");
		buttonToolbarSave.setHorizontalTextPosition(SwingConstants.CENTER);

		buttonToolbarSettings.setIcon(GC.loadIcon("images/openfile.gif"));
		buttonToolbarSettings.setText("Settings");
		buttonToolbarSettings.setVerticalTextPosition(SwingConstants.BOTTOM);
		buttonToolbarSettings.setBorder(BorderFactory.createEtchedBorder());
		buttonToolbarSettings.setMaximumSize(new Dimension(70, 50));
		buttonToolbarSettings.setMinimumSize(new Dimension(31, 39));
		buttonToolbarSettings.setToolTipText("Shows the settings dialog");
		buttonToolbarSettings.setHorizontalTextPosition(SwingConstants.CENTER);

		buttonToolbarBuild.setIcon(GC.loadIcon("images/build.gif"));
		buttonToolbarBuild.setText("Build");
		buttonToolbarBuild.setVerticalTextPosition(SwingConstants.BOTTOM);
		buttonToolbarBuild.setBorder(BorderFactory.createEtchedBorder());
		buttonToolbarBuild.setMaximumSize(new Dimension(70, 50));
		buttonToolbarBuild.setToolTipText("Builds the project");
		buttonToolbarBuild.setHorizontalTextPosition(SwingConstants.CENTER);

		jPanel1.setBorder(BorderFactory.createEtchedBorder());
		jPanel1.setMinimumSize(new Dimension(220, 250));
		jPanel1.setPreferredSize(new Dimension(220, 250));
		jPanel1.setLayout(borderLayout2);

		jLabel1.setAlignmentX( Component.RIGHT_ALIGNMENT);
		jLabel1.setBorder(border2);
		jLabel1.setDisplayedMnemonic('0');
		jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel1.setHorizontalTextPosition(SwingConstants.TRAILING);
		jLabel1.setText("Project");
		jLabel1.setVerticalTextPosition(SwingConstants.CENTER);

		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setLayout(gridLayout1);
		panel_fileproperties.setLayout(borderLayout3);

		// Set up the jToolBar
		jToolBar.setPreferredSize(new Dimension(1, 50));
		// Toolbar order: Open, Save, a gap, Add, Delete, Drag and Drop, a gap, Build. Add and
		// Delete are the same buttons whose listeners are attached further down.
		jToolBar.add(buttonToolbarLoad);
		jToolBar.add(buttonToolbarSave);
		jToolBar.addSeparator(new Dimension(15, 1));
		jToolBar.add(button_fileAdd, null);
		jToolBar.add(button_fileDelete, null);
        jToolBar.add(buttonToolbarDrop);
		jToolBar.addSeparator(new Dimension(15, 1));
		jToolBar.add(buttonToolbarBuild);
		jMenuFile.add(jMenuFileLoad);
		jMenuFile.add(jMenuFileSave);

		// Menu clearing always asks for confirmation; projectClear(false) skips the question for
		// callers that have already confirmed.
		jMenuClear.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                projectClear(true);
            }
        });

		jMenuFileWizard.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                projectWizard();
            }
        });

        jMenuFileBrowser.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
        		Browser browser = new Browser();
                browser.setVisible(true);
            }
        });

        // Opens the About dialog, with the frame returned by getInstance() as owner.
        jMenuHelpAbout.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                new AboutDialog(Gui.getInstance());
            }
        });

		// The three import entries map to importDescription types: 0 builds "shutter @ aperture",
		// 1 copies the date and time, and 2 asks for a custom pattern.
		JMenuItem jMenuExifShutterAperture = new JMenuItem("Shutter speed @ aperture value");
		jMenuExifShutterAperture.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                importDescription(0);
            }
        });
		JMenuItem jMenuExifDateTime = new JMenuItem("Date and time");
		jMenuExifDateTime.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                importDescription(1);
            }
        });

		JMenuItem jMenuExifCustom = new JMenuItem("User specified / custom ...");
		jMenuExifCustom.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                importDescription(2);
            }
        });

		// Sort type 0 compares photo file paths and type 1 compares photo names. Both sort the
		// whole tree recursively through projectSort(int).
		JMenuItem jMenuSortFilename = new JMenuItem("Sort photos by filename (Alphabetic order)");
		jMenuSortFilename.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                projectSort(0);
            }
        });
		JMenuItem jMenuSortName = new JMenuItem("Sort photos by name (Alphabetic order)");
		jMenuSortName.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                projectSort(1);
            }
        });

		jMenuImportExif.add(jMenuExifShutterAperture);
		jMenuImportExif.add(jMenuExifDateTime);
		jMenuImportExif.addSeparator();
		jMenuImportExif.add(jMenuExifCustom);

		jMenuSort.add(jMenuSortFilename);
		jMenuSort.add(jMenuSortName);

		// Item positions in the File menu matter to buildMenus: Load 0, Save 1, separator 2,
		// Wizard 3, Browser 4, separator 5, then the recent-file block from index 6. The separator
		// and Exit added after buildMenus always stay as the last two items.
		jMenuFile.addSeparator();
		jMenuFile.add(jMenuFileWizard);
		jMenuFile.add(jMenuFileBrowser);

		jMenuFile.addSeparator();
		// Inserts the recent-project entries (up to five) or a disabled "No recent files" item at
		// index 6, before the final separator and Exit are appended.
		buildMenus(jMenuFile);

		jMenuFile.addSeparator();
		jMenuFile.add(jMenuFileExit);

		jMenuProject.add(jMenuClear);
		jMenuProject.addSeparator();
		jMenuProject.add(jMenuImportExif);
		jMenuProject.add(jMenuSort);

		jMenuProject.addSeparator();
		jMenuProject.add(jMenuRestore);
		jMenuRestore.add(jMenuRestoreBuild);
		jMenuRestore.add(jMenuRestoreQuit);

		// The two restore entries reload the automatic backups: projectBuild writes b_back.xml
		// before every build, and closing writes q_back.xml. A missing backup does nothing, and
		// maintainMenus keeps both paths out of the recent list.
		jMenuRestoreBuild.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
               if(new File("cache" + File.separator + "b_back.xml").exists())
               {
                   projectLoadProject(new File("cache" + File.separator + "b_back.xml"));
               }
            }
        });
		jMenuRestoreQuit.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if(new File("cache" + File.separator + "q_back.xml").exists())
                {
                    projectLoadProject(new File("cache" + File.separator + "q_back.xml"));
                }
            }
        });

		jMenuHelp.add(jMenuHelpAbout);
		jMenuBar1.add(jMenuFile);
		jMenuBar1.add(jMenuProject);

		jMenuBar1.add(menuSettings);

		jMenuBar1.add(jMenuSlideshow);

		jMenuBar1.add(jMenuHelp);
		jMenuSort.setIcon(GC.loadIcon("images/sort.gif"));

		this.setJMenuBar(jMenuBar1);

		contentPane.add(jToolBar, BorderLayout.NORTH);
		contentPane.add(statusBar, BorderLayout.SOUTH);

		jMenuSlideshow.add(jMenuSlideshowStart);
		jMenuSlideshow.addSeparator();
		jMenuSlideshow.add(jMenuSlideshowLoop);
		jMenuSlideshow.add(jMenuSlideshowInfo);
		jMenuSlideshow.add(jMenuSlideshowAuto);
		jMenuSlideshow.add(jMenuSlideshowScaleUp);
		jMenuSlideshow.add(jMenuSlideshowDelay);

		jMenuSlideshowDelay.setIcon(GC.loadIcon("images/clock.gif"));

		jMenuSlideshowDelay.add(jMenuSlideshowDelay1);
		jMenuSlideshowDelay.add(jMenuSlideshowDelay2);
		jMenuSlideshowDelay.add(jMenuSlideshowDelay3);
		jMenuSlideshowDelay.add(jMenuSlideshowDelay5);
		jMenuSlideshowDelay.add(jMenuSlideshowDelay10);
		jMenuSlideshowDelay.add(jMenuSlideshowDelay30);
		jMenuSlideshowDelay.add(jMenuSlideshowDelay60);

		delayGroup.add(jMenuSlideshowDelay1);
		delayGroup.add(jMenuSlideshowDelay2);
		delayGroup.add(jMenuSlideshowDelay3);
		delayGroup.add(jMenuSlideshowDelay5);
		delayGroup.add(jMenuSlideshowDelay10);
		delayGroup.add(jMenuSlideshowDelay30);
		delayGroup.add(jMenuSlideshowDelay60);

		jMenuSlideshowStart.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                projectStartSlideshow();
            }
        });


		// The horizontal glue pushes the GUI settings menu to the far right of the menu bar.
		jMenuBar1.add(Box.createHorizontalGlue());
		jMenuBar1.add(jMenuGUI);

		jMenuGUI.add(jMenuLoadThumbs);
		jMenuGUI.add(jMenuExifWhere);

		jMenuExifWhere.add(jMenuExifWhereNo);
		jMenuExifWhere.add(jMenuExifWhereMain);
		jMenuExifWhere.add(jMenuExifWhereSeparate);

		exifGroup.add(jMenuExifWhereNo);
		exifGroup.add(jMenuExifWhereMain);
		exifGroup.add(jMenuExifWhereSeparate);

		// Empty borders make the small tree buttons icon-only, with no button frame.
		button_fileMoveUp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		button_fileMoveDown.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		buttonFolderAdd.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		
		JPanel projectLabelHolder = new JPanel();
		JPanel projectButtonHolder = new JPanel();
		projectLabelHolder.setLayout(new BorderLayout());
		
		projectButtonHolder.add(buttonFolderAdd);
		projectButtonHolder.add(button_fileMoveUp, null);
		projectButtonHolder.add(button_fileMoveDown, null);
		
		projectLabelHolder.add(jLabel1, BorderLayout.CENTER); 
		projectLabelHolder.add(projectButtonHolder, BorderLayout.EAST);
				
		jPanel1.add(projectLabelHolder, BorderLayout.NORTH);
		// The tree sits in a scroll pane at the centre of the left panel, below the row that holds
		// the Project label and the folder and move buttons.
		JScrollPane scrollPaneTree = new JScrollPane(jTree1);
		jPanel1.add(scrollPaneTree, BorderLayout.CENTER);
		
		jPanel2.add(jTabbedPane1, null);
		contentPane.add(jTabbedPane1, BorderLayout.CENTER);

		JPanel panelHelpContainer = new JPanel();
		JPanel panelHelpTop = new JPanel();
		JLabel labelHelpContainer = new JLabel("Online help");
		labelHelpContainer.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
		jLabel1.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
		final JButton buttonHelpContainer = new JButton(GC.loadIcon("images/minus.gif"));

        // Vertical split with the tree panel above and the help pane below; the help toggle works
        // by moving this divider.
        microHolderPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jPanel1, panelHelpContainer);

		// Collapsing stores the help height as the distance between the maximum and current
		// divider positions, then moves the divider to the maximum. Reopening subtracts that
		// distance again: a maximum of 600 with the divider at 400 stores 200 and later restores
		// 400.
		buttonHelpContainer.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent event)
            {
				if(helpState == OPEN)
                {
					helpState = CLOSED;
					helperLastHeight = microHolderPanel.getMaximumDividerLocation() - microHolderPanel.getDividerLocation();
					buttonHelpContainer.setIcon(GC.loadIcon("images/plus.gif"));
					microHolderPanel.setDividerLocation(microHolderPanel.getMaximumDividerLocation());
				}
                else
                {
					helpState = OPEN;
					buttonHelpContainer.setIcon(GC.loadIcon("images/minus.gif"));
					microHolderPanel.setDividerLocation(microHolderPanel.getMaximumDividerLocation() - helperLastHeight);
					helperLastHeight = 0;
				}
			}
		});

		buttonHelpContainer.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));

		JScrollPane propertyScrollPane = new JScrollPane(editorPaneHelper);
		propertyScrollPane.setOpaque(false);
		panelHelpContainer.setLayout(new BorderLayout());
		panelHelpContainer.add(panelHelpTop, BorderLayout.NORTH);
		panelHelpContainer.add(propertyScrollPane, BorderLayout.CENTER);
		panelHelpTop.setLayout(new BorderLayout());
		panelHelpTop.add(labelHelpContainer, BorderLayout.CENTER);
		panelHelpTop.add(buttonHelpContainer, BorderLayout.EAST);
		editorPaneHelper.setContentType("text/html");

		// Actually add the dividers to the main window
		holderPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, microHolderPanel, jTabbedPane1);
		// Putting jTabbedPane1 into the split pane takes it out of the content pane and jPanel2,
		// because an AWT component has only one parent. holderPanel then fills the CENTER region.
		contentPane.add(holderPanel, BorderLayout.CENTER);

		propertyScrollPane.setMinimumSize(new Dimension(220, 0));

		folderModel = new FolderDataModel(projectRoot, table_fileproperties);

		// The table is created from folderModel, so its columns follow the model's mode. The
		// column setup below applies only to mode 0.
		this.table_fileproperties = new JTable(this.folderModel);
		// Rows are as tall as a thumbnail, so column 0 can show one image per row.
		table_fileproperties.setRowHeight(thumbHeight);
		// Mode 0 layout: column 0 is locked to thumbWidth (50) for the thumbnail, and columns 1
		// and 2 start at 200 and can be resized between 100 and 700, with custom renderers and
		// text-field editors for info and description.
		if(folderModel.getMode() == 0)
		{
            table_fileproperties.getColumnModel().getColumn(0).setResizable(false);
            table_fileproperties.getColumnModel().getColumn(0).setWidth(thumbWidth);
            table_fileproperties.getColumnModel().getColumn(0).setMinWidth(thumbWidth);
            table_fileproperties.getColumnModel().getColumn(0).setMaxWidth(thumbWidth);

            table_fileproperties.getColumnModel().getColumn(1).setResizable(true);
            table_fileproperties.getColumnModel().getColumn(1).setWidth(200);
            table_fileproperties.getColumnModel().getColumn(1).setMinWidth(100);
            table_fileproperties.getColumnModel().getColumn(1).setMaxWidth(700);

            table_fileproperties.getColumnModel().getColumn(2).setResizable(true);
            table_fileproperties.getColumnModel().getColumn(2).setWidth(200);
            table_fileproperties.getColumnModel().getColumn(2).setMinWidth(100);
            table_fileproperties.getColumnModel().getColumn(2).setMaxWidth(700);

            table_fileproperties.getColumnModel().getColumn(1).setCellRenderer(new InfoRenderer(projectRoot));
            table_fileproperties.getColumnModel().getColumn(2).setCellRenderer(new DescRenderer(projectRoot));
			table_fileproperties.getColumnModel().getColumn(1).setCellEditor(new InfoEditor(new JTextField()));
            table_fileproperties.getColumnModel().getColumn(2).setCellEditor(new DescEditor(new JTextField()));
                
		}

        // The icon view reads the same root folder. It is given its scroll pane so it can size
        // itself to the visible area.
        iconView = new IconView(projectRoot);

		scrollPane = new JScrollPane(table_fileproperties);
        scrollPane2 = new JScrollPane(iconView);
        
        iconView.setScrollPane(scrollPane2);

        cards.addTab("List view", GC.loadIcon("images/t_list.gif"), scrollPane);
        cards.addTab("Icon view", GC.loadIcon("images/t_tile.gif"), scrollPane2);

        // Switching to the icon tab (index 1) points the icon view at selectedFolder and refreshes
        // it. The repaint on every switch lets paint() redraw the matte overlay for the new tab.
        cards.addChangeListener(new ChangeListener()
                    {
                        public void stateChanged(ChangeEvent event)
                        {
                            if(cards.getSelectedIndex() == 1)
                            {
                                iconView.setFolder(selectedFolder);
                                iconView.update();
                            }

                            Gui.this.repaint();
                        }
                    });


		// First main tab: the list and icon cards fill the centre, and the metadata strip is added
		// at the bottom further down.
		panel_fileproperties.setLayout(borderLayout_fileproperties);
		jTabbedPane1.addTab("Photos and Folders", GC.loadIcon("images/folder.gif"), panel_fileproperties, "Change the properties of the photos.");
		panel_fileproperties.add(cards, BorderLayout.CENTER);
		panel_filePropertiesButton.setMinimumSize(new Dimension(10, 0));
		panel_filePropertiesButton.setPreferredSize(new Dimension(10, 0));
		button_fileAdd.setBorder(BorderFactory.createEtchedBorder());
		button_fileAdd.setMaximumSize(new Dimension(75, 25));
		button_fileAdd.setPreferredSize(new Dimension(75, 30));
		button_fileAdd.setIcon(GC.loadIcon("images/add.gif"));
		button_fileAdd.setText("Add");
		button_fileAdd.setMaximumSize(new Dimension(70, 50));
		button_fileAdd.setMinimumSize(new Dimension(31, 39));
		button_fileAdd.setVerticalTextPosition(SwingConstants.BOTTOM);
		button_fileAdd.setHorizontalTextPosition(SwingConstants.CENTER);
		button_fileDelete.setBorder(BorderFactory.createEtchedBorder());
		button_fileDelete.setPreferredSize(new Dimension(85, 30));
		button_fileDelete.setIcon(GC.loadIcon("images/deletefile.gif"));
		button_fileDelete.setText("Delete");
		button_fileDelete.setVerticalTextPosition(SwingConstants.BOTTOM);
		button_fileDelete.setHorizontalTextPosition(SwingConstants.CENTER);
		button_fileDelete.setMaximumSize(new Dimension(70, 50));
		button_fileDelete.setMinimumSize(new Dimension(31, 39));
		button_fileMoveUp.setHorizontalTextPosition(SwingConstants.TRAILING);
		button_fileMoveUp.setIcon(GC.loadIcon("images/up.gif"));
		button_fileMoveUp.setText("");
		// Move Up and Move Down reorder the selected item inside its folder; a selected folder is
		// moved within its parent.
		button_fileMoveUp.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                projectMoveUp();
            }
        });
		button_fileMoveDown.setIcon(GC.loadIcon("images/down.gif"));
		button_fileMoveDown.setText("");
		button_fileMoveDown.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                projectMoveDown();
            }
        });

		// The preview label is fixed at 120 by 90, the box that loadBigPreview scales thumbnails
		// into.
		labelBigPreview.setMinimumSize(new Dimension(120, 90));
		labelBigPreview.setPreferredSize(new Dimension(120, 90));
		labelBigPreview.setMaximumSize(new Dimension(120, 90));
		labelBigPreview.setHorizontalAlignment(SwingConstants.CENTER);
		labelBigPreview.setVerticalAlignment(SwingConstants.CENTER);

		panelBigPreview.setMinimumSize(new Dimension(120, 90));
		panelBigPreview.setPreferredSize(new Dimension(120, 90));
		panelBigPreview.setMaximumSize(new Dimension(120, 90));

		panelBigExif.setLayout(new BorderLayout());
		panelBigExif.add(scrollPaneExif, BorderLayout.CENTER);

		panelBigPreviewButton.setLayout(flowLayout1);

		panelBigPreviewButton.setMinimumSize(new Dimension(120, 1));
		panelBigPreviewButton.setPreferredSize(new Dimension(120, 1));
		panelBigPreviewButton.setMaximumSize(new Dimension(120, 1));

		panel_filePropertiesButton.setLayout(new BorderLayout());

		panelBigPreview.setLayout(new BorderLayout());
		panelBigPreview.setBorder(BorderFactory.createLoweredBevelBorder());
		panelBigPreview.add(labelBigPreview, BorderLayout.CENTER);
		panel_filePropertiesButton.add(panelBigPreview, BorderLayout.WEST);

		panel_filePropertiesButton.add(panelBigExif, BorderLayout.CENTER);

		JPanel panelMetaHolder = new JPanel();
		JPanel panelMetaTop = new JPanel();

		labelMetaContainer = new JLabel("");
		labelMetaInfoContainer = new JLabel("No metadata loaded... Rotate image : ");
		labelMetaInfoContainer.setHorizontalAlignment(SwingConstants.RIGHT);

		buttonMeta.setVisible(false);

		panelMetaHolder.setLayout(new BorderLayout());
		panelMetaHolder.add(panelMetaTop, BorderLayout.NORTH);
		panelMetaHolder.add(panel_filePropertiesButton, BorderLayout.CENTER);
		panelMetaTop.setLayout(new BorderLayout());

		panelMetaTop.add(labelMetaContainer, BorderLayout.WEST);
		panelMetaTop.add(labelMetaInfoContainer, BorderLayout.CENTER);

		JPanel metaButtons = new JPanel(new FlowLayout());

		// Cropping only reacts when a Photo is selected. The image is loaded on a separate thread
		// named CropDialog, so the event thread stays free to paint the waiting frame while the
		// dialog is built.
		buttonCrop.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                if(selectedNode instanceof Photo)
                {
                	final WaitingFrame waitingFrame = new WaitingFrame("Loading image for cropping, please wait!");
					
					final Photo photo = (Photo)selectedNode;
					setStatus("Loading image from cropping. Please wait!");
					new Thread(new Runnable()
							{
								public void run() 
								{
									CropDialog cropDialog = null;
									try
                                    {
										// Building the dialog loads the image, so any load failure
										// surfaces here. Each catch below hides the waiting frame,
										// clears the status and reports the failure in a message
										// dialog.
										cropDialog = new CropDialog(Gui.getInstance(), photo);
										Gui.getInstance().setStatus("");
                                        // The waiting frame is hidden once the dialog has been
                                        // built, that is, after the image has loaded, or before a
                                        // failure is reported.
                                        waitingFrame.setVisible(false);
										cropDialog.setVisible(true);
										// Once setVisible returns, the dialog reference is
										// dropped, the engine's cached build parameters are
										// cleared and a garbage collection is requested to release
										// the loaded image.
										cropDialog = null;
										PluginUtils.clearBuildParameters();
										System.gc();
									}
									catch(OutOfMemoryError e)
									{
										waitingFrame.setVisible(false);
										Gui.getInstance().setStatus("");
										new MessageDialog(Gui.getInstance(), "Gallery Constructor",  
												"Out of memory", "Out of memory error occured while trying to read the image file. Try giving Java a little bit more memory.");
									}
									catch(GCException gcException)
									{
										waitingFrame.setVisible(false);
										Gui.getInstance().setStatus("");
										new MessageDialog(Gui.getInstance(), "Gallery Constructor",  
												"Out of memory", "Out of memory error occured while trying to read the image file. Try giving Java a little bit more memory.");
									}
									catch(Exception e)
									{
										waitingFrame.setVisible(false);
										Gui.getInstance().setStatus("");
										new MessageDialog(Gui.getInstance(), "Gallery Constructor",  
												"No image loaded!", "The image loader could not load the file for an unknown reason.");
									}
								}
							}, "CropDialog").start();
                }
            }
        });

		// Rotation changes the photo's orientation by one step, down for left and up for right;
		// keeping the value in range is left to Photo. The preview, the table row and the icon are
		// then redrawn from the new orientation.
		buttonRotL.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                if(selectedNode instanceof Photo)
                {
                    Photo photo = (Photo)selectedNode;
                    photo.setOrientation(photo.getOrientation() - 1);
                    loadBigPreview();
                    table_fileproperties.updateUI();
                    iconView.refreshSelected();
                }
            }
        });

		buttonRotR.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                if(selectedNode instanceof Photo)
                {
                    Photo photo = (Photo)selectedNode;
                    photo.setOrientation(photo.getOrientation() + 1);
                    loadBigPreview();
                    table_fileproperties.updateUI();
                    iconView.refreshSelected();
                }
            }
        });

		// Null borders and no opaque fill keep the 16 by 16 crop and rotate buttons flush with the
		// metadata header.
		buttonCrop.setBorder(null);
		buttonRotL.setBorder(null);
		buttonRotR.setBorder(null);

		buttonCrop.setOpaque(false);
		buttonRotL.setOpaque(false);
		buttonRotR.setOpaque(false);

		buttonCrop.setPreferredSize(new Dimension(16, 16));
		buttonRotL.setPreferredSize(new Dimension(16, 16));
		buttonRotR.setPreferredSize(new Dimension(16, 16));

		metaButtons.add(buttonCrop);
		metaButtons.add(buttonRotL);
		metaButtons.add(buttonRotR);
		metaButtons.add(buttonMeta);

		panelMetaTop.add(metaButtons, BorderLayout.EAST);
		labelMetaContainer.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));

		panel_fileproperties.add(panelMetaHolder, BorderLayout.SOUTH);

		// Collapsing the metadata strip saves its current height in the listener's own height
		// field and forces every size hint to a height of 0. Expanding writes the saved height
		// back, so the strip returns to its earlier size.
		buttonMeta.addActionListener(new ActionListener()
        {
			int height = 0;
			public void actionPerformed(ActionEvent event)
            {
				if(exifState == OPEN)
                {
					height = panel_filePropertiesButton.getHeight();
					panel_filePropertiesButton.setMinimumSize(new Dimension(10, 0));
					panel_filePropertiesButton.setPreferredSize(new Dimension(10, 0));
					panel_filePropertiesButton.setMaximumSize(new Dimension(10, 0));
					buttonMeta.setIcon(GC.loadIcon("images/plus.gif"));
					exifState = CLOSED;
					panelMetaHolder.updateUI();
					Gui.getInstance().repaint();
				}
                else
                {
					panel_filePropertiesButton.setMinimumSize(new Dimension(10, height));
					panel_filePropertiesButton.setPreferredSize(new Dimension(10, height));
					panel_filePropertiesButton.setMaximumSize(new Dimension(10, height));
					buttonMeta.setIcon(GC.loadIcon("images/minus.gif"));
					exifState = OPEN;
					panelMetaHolder.updateUI();
					Gui.getInstance().repaint();
				}
			}
		});

		buttonMeta.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));

		buttonFolderAdd.setPreferredSize(new Dimension(50, 16));
		buttonFolderAdd.setIcon(GC.loadIcon("images/newfolder.gif"));
		buttonFolderAdd.setText("");

		buttonFolderDelete.setBorder(BorderFactory.createEtchedBorder());
		buttonFolderDelete.setMaximumSize(new Dimension(100, 25));
		buttonFolderDelete.setPreferredSize(new Dimension(100, 30));
		buttonFolderDelete.setIcon(GC.loadIcon("images/closeFile.png"));
		buttonFolderDelete.setText("Delete folder");

		buttonFolderAdd.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                projectNewFolder();
            }
        });
		button_fileAdd.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                button_fileAdd_actionPerformed(e);
            }
        });
		button_fileDelete.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                button_fileDelete_actionPerformed(e);
            }
        });

		/** Code for the JTree selections */
		jTree1.addTreeSelectionListener(new TreeSelectionListener()
        {
			public void valueChanged(TreeSelectionEvent e)
            {
                // A deselection event with no selected path keeps the previous selectedNode, so
                // the type tests below still see the last node.
                if(jTree1.getLastSelectedPathComponent() != null)
                {
                    selectedNode = jTree1.getLastSelectedPathComponent();
                }

				// A selected folder becomes the target folder, and the table (and the icon view
				// when fileView is 1) switches to its contents.
				if(selectedNode instanceof GuiFolder) // Folders selected
                {
                    selectedFolder = (GuiFolder)selectedNode;
                    if(fileView == 1)
                    {
                        iconView.setFolder((GuiFolder)selectedNode);
                    }

    				folderModel.setFolder(selectedFolder);
                    setHelp(OnlineHelper.treeFolderSelected());
				}

				// For a selected photo the parent on the selection path becomes the target folder,
				// and the preview and metadata are loaded. Any exception, such as from a path
				// without a parent, is swallowed and leaves the earlier state.
				if(selectedNode instanceof GuiPhoto)
                {
					try
                    {
						selectedFolder = (GuiFolder)jTree1.getSelectionPath().getParentPath().getLastPathComponent();
                        if(fileView == 1)
                        {
                            iconView.setFolder((GuiFolder)jTree1.getSelectionPath().getParentPath().getLastPathComponent());
                        }

                        folderModel.setFolder(selectedFolder);
                        setHelp(OnlineHelper.treePhotoSelected());
                        loadBigPreview();
					}
                    catch(Exception e2){}

				}
			}
		});

		// Tab indexes: 0 photos and folders, 1 template, 2 thumbnail workflow, 3 image workflow.
		// tabbedHelp and doPaint compare components, not indexes.
		jTabbedPane1.addTab("Gallery Template", GC.loadIcon("images/prop.gif"), panel_templateproperties, "Change the basic gallery settings.");
		jTabbedPane1.addTab("Thumbnail Workflow", GC.loadIcon("images/prop.gif"), panel_gallerypropertiesthumb, "Change the basic gallery settings.");
		jTabbedPane1.addTab("Image Workflow", GC.loadIcon("images/prop.gif"), panel_galleryproperties, "Change the basic gallery settings.");

		JScrollPane scrollPanePlugins = new JScrollPane(panelPlugins);
		JScrollPane scrollPanePluginsInProject = new JScrollPane(panelPluginsInProject);
		JPanel panelHolderForProject = new JPanel();
		// A BoxLayout is bound to the container it was created for, so each panel gets its own
		// instance; the image tab and the thumbnail tab mirror each other here.
		BoxLayout tempLayout = new BoxLayout(panelPlugins, BoxLayout.Y_AXIS);
		BoxLayout tempLayout2 = new BoxLayout(panelPluginsInProject, BoxLayout.Y_AXIS);
		BoxLayout projectLayout = new BoxLayout(panel_galleryproperties, BoxLayout.X_AXIS);
		BoxLayout projectControlLayout = new BoxLayout(panelPluginsControl, BoxLayout.Y_AXIS);
		BorderLayout projectHolderLayout = new BorderLayout();
		JScrollPane scrollPanePluginsthumb = new JScrollPane(panelPluginsthumb);
		JScrollPane scrollPanePluginsInProjectthumb = new JScrollPane(panelPluginsInProjectthumb);
		JPanel panelHolderForProjectthumb = new JPanel();
		BoxLayout tempLayoutthumb = new BoxLayout(panelPluginsthumb, BoxLayout.Y_AXIS);
		BoxLayout tempLayout2thumb = new BoxLayout(panelPluginsInProjectthumb, BoxLayout.Y_AXIS);
		BoxLayout projectLayoutthumb = new BoxLayout(panel_gallerypropertiesthumb, BoxLayout.X_AXIS);
		BoxLayout projectControlLayoutthumb = new BoxLayout(panelPluginsControlthumb, BoxLayout.Y_AXIS);
		BorderLayout projectHolderLayoutthumb = new BorderLayout();

		panelHolderForProject.setLayout(projectHolderLayout);
		panelPlugins.setLayout(tempLayout);
		panelPluginsInProject.setLayout(tempLayout2);
		panelPluginsControl.setLayout(projectControlLayout);
		panel_galleryproperties.setLayout(projectLayout);
		panelPluginsControl.add(buttonPluginsAdd);
		panelPluginsControl.add(buttonPluginsRemove);

		// The available column, the project column and their scroll panes are capped at 350 pixels
		// wide, so the X-axis BoxLayout gives extra width to the empty filler panels.
		scrollPanePlugins.setMinimumSize(new Dimension(250, 200));
		scrollPanePlugins.setPreferredSize(new Dimension(350, 500));
		scrollPanePlugins.setMaximumSize(new Dimension(350, 1000));
		panelHolderForProject.setMinimumSize(new Dimension(250, 200));
		panelHolderForProject.setPreferredSize(new Dimension(350, 500));
		panelHolderForProject.setMaximumSize(new Dimension(350, 1000));
		scrollPanePluginsInProject.setMinimumSize(new Dimension(250, 200));
		scrollPanePluginsInProject.setPreferredSize(new Dimension(350, 500));
		scrollPanePluginsInProject.setMaximumSize(new Dimension(350, 1000));

		//Thumbs
		panelHolderForProjectthumb.setLayout(projectHolderLayoutthumb);
		panelPluginsthumb.setLayout(tempLayoutthumb);
		panelPluginsInProjectthumb.setLayout(tempLayout2thumb);
		panelPluginsControlthumb.setLayout(projectControlLayoutthumb);
		panel_gallerypropertiesthumb.setLayout(projectLayoutthumb);
		panelPluginsControlthumb.add(buttonPluginsAddthumb);
		panelPluginsControlthumb.add(buttonPluginsRemovethumb);

		scrollPanePluginsthumb.setMinimumSize(new Dimension(250, 200));
		scrollPanePluginsthumb.setPreferredSize(new Dimension(350, 500));
		scrollPanePluginsthumb.setMaximumSize(new Dimension(350, 1000));
		panelHolderForProjectthumb.setMinimumSize(new Dimension(250, 200));
		panelHolderForProjectthumb.setPreferredSize(new Dimension(350, 500));
		panelHolderForProjectthumb.setMaximumSize(new Dimension(350, 1000));
		scrollPanePluginsInProjectthumb.setMinimumSize(new Dimension(250, 200));
		scrollPanePluginsInProjectthumb.setPreferredSize(new Dimension(350, 500));
		scrollPanePluginsInProjectthumb.setMaximumSize(new Dimension(350, 1000));

		panel_templateproperties.setLayout(new BorderLayout());

		JPanel panelTemplateTop = new JPanel();

		panelTemplateTop.setPreferredSize(new Dimension(1,110));
		panelTemplateTop.setMinimumSize(new Dimension(1,110));
		panelTemplateTop.setMaximumSize(new Dimension(1,110));
		panelTemplateTop.setBorder(new TitledBorder("Templates"));

		panelTemplateBottom.setBorder(new TitledBorder("Template settings"));
		panelTemplateBottom.setLayout(new BorderLayout());
		BoxLayout projectTemplateLayout = new BoxLayout(panelTemplateSettings, BoxLayout.Y_AXIS);
		panelTemplateSettings.setLayout(projectTemplateLayout);

		panelTemplateBottom.add(scrollPaneTemplateSettings, BorderLayout.CENTER);

		panel_templateproperties.add(panelTemplateTop, BorderLayout.NORTH);
		panel_templateproperties.add(panelTemplateBottom, BorderLayout.CENTER);

		// Each row of the template header uses a label with weight 1 and a value with weight 4 and
		// gridwidth REMAINDER, which ends the row. The value column therefore takes four fifths of
		// any spare width, and gridwidth is set back to 1 before the next label.
		GridBagLayout layoutTemplateTop = new GridBagLayout();
		GridBagConstraints constraintsTemplateTop = new GridBagConstraints();

		panelTemplateTop.setLayout(layoutTemplateTop);

		constraintsTemplateTop.fill = GridBagConstraints.BOTH;

		JLabel labelTemplateSelected = new JLabel("Project Template :");
		JLabel labelTemplateAuthor1 = new JLabel("Template Author :");
		labelTemplateAuthor2 = new JLabel("John Doe");
        JLabel labelTemplateURL1 = new JLabel("Template homepage :");
		labelTemplateURL2 = new JLabel("www.gallery-home.example");

        constraintsTemplateTop.ipady = 3;

		constraintsTemplateTop.weightx = 1.0;
		layoutTemplateTop.setConstraints(labelTemplateSelected, constraintsTemplateTop);
		panelTemplateTop.add(labelTemplateSelected);
		constraintsTemplateTop.weightx = 4.0;
		constraintsTemplateTop.gridwidth = GridBagConstraints.REMAINDER;
		layoutTemplateTop.setConstraints(comboBoxTemplateSelected, constraintsTemplateTop);
		panelTemplateTop.add(comboBoxTemplateSelected);

		constraintsTemplateTop.weightx = 0.0;
		constraintsTemplateTop.weightx = 1.0;
		constraintsTemplateTop.gridwidth = 1;
		layoutTemplateTop.setConstraints(labelTemplateAuthor1, constraintsTemplateTop);
		panelTemplateTop.add(labelTemplateAuthor1);
		constraintsTemplateTop.weightx = 4.0;
		constraintsTemplateTop.gridwidth = GridBagConstraints.REMAINDER;
		layoutTemplateTop.setConstraints(labelTemplateAuthor2, constraintsTemplateTop);
		panelTemplateTop.add(labelTemplateAuthor2);

		constraintsTemplateTop.weightx = 0.0;
		constraintsTemplateTop.weightx = 1.0;
		constraintsTemplateTop.gridwidth = 1;
		layoutTemplateTop.setConstraints(labelTemplateURL1, constraintsTemplateTop);
		panelTemplateTop.add(labelTemplateURL1);
		constraintsTemplateTop.weightx = 4.0;
		constraintsTemplateTop.gridwidth = GridBagConstraints.REMAINDER;
		layoutTemplateTop.setConstraints(labelTemplateURL2, constraintsTemplateTop);
		panelTemplateTop.add(labelTemplateURL2);

		if(splash != null)
		{
			setSplashText("Loading templates...");
		}

		// The batch pseudo-template is appended after the real templates, so it is always the last
		// combo entry. The combo has no listener yet, so filling it loads nothing;
		// rebuildProjectTemplates runs explicitly later.
		templateList = gc.getTemplates();
		templateList.add(templateBatch);

		for(int i=0;i<templateList.size();++i)
		{
			comboBoxTemplateSelected.addItem(templateList.get(i));
		}

        // Shows the panels of whatever template parameters the project already holds.
        // rebuildProjectTemplates replaces them once setup is complete.
        int i = 0;
		while(i < project.getTemplateParameters().size())
		{
			panelTemplateSettings.add(((TemplateParameter)project.getTemplateParameters().get(i)).getGUIPanel());
            i++;
		}


		// Scan plugins directory and add plugins listed there to the gui
		if(splash != null)
		{
			setSplashText("Loading plugins...");
		}

		// Plugins for main window
		PluginClassLoader pluginLoader = new PluginClassLoader();
		// First loading pass, for the image workflow tab. The header container created next exists
		// mainly so its default background can be captured; rebuildProjectPlugins later clears the
		// panel and adds new headers.
		pluginLoader.setDirectory(pluginDirectory);
		PluginContainer pluginCont = new PluginContainer("File formats");
		panelPlugins.add(pluginCont, null);

		pluginDefaultBGColor = pluginCont.getBackground();

		// One try covers the whole pass, so the first class that fails to load or cast ends
		// loading for this tab. The lists keep everything added before the failure.
		try
		{
			// First handle built-in plugins
			ClassLoader loader = ClassLoader.getSystemClassLoader();
			ImageFormat plugin = null;
			ImageFormat readerPlugin = null;
			ImageTransform transformPlugin = null;

			// Built-in formats: only those whose writes() returns true are offered as writers, but
			// every format gets a second, separate instance in the readers list, so reader and
			// writer never share parameter state.
			for(int i2 = 0;i2 < builtinPlugins.length;++i2)
			{
				if(builtinPlugins[i2].indexOf(pluginImageIO) != -1)
				{
					Class loadedClass = loader.loadClass(builtinPlugins[i2]);
					plugin = (ImageFormat)loadedClass.newInstance();
					if(splash != null) setSplashText(plugin.getPluginName() + "...");
					if(plugin.writes())
					{
						pluginCont = new PluginContainer(plugin);
						pluginImageIOList.add(pluginCont);
					}

					readerPlugin = (ImageFormat)loadedClass.newInstance();
					pluginCont = new PluginContainer(readerPlugin);
					pluginReadersList.add(pluginCont);
				}

				if(builtinPlugins[i2].indexOf(pluginTransform) != -1)
				{
					Class loadedClass = loader.loadClass(builtinPlugins[i2]);
					transformPlugin = (ImageTransform)loadedClass.newInstance();
					if(splash != null) setSplashText(transformPlugin.getPluginName() + "...");
					pluginCont = new PluginContainer(transformPlugin);
					pluginTransformList.add(pluginCont);
				}
			}


			// Then load the jar's

			File plugins = new File(pluginDirectory);
			// listFiles returns null when the plugin directory does not exist; the check skips
			// directory plugins in that case.
			File[] pluginFiles = plugins.listFiles();
			if(pluginFiles != null)
			{
				for(int i2 = 0;i2 < pluginFiles.length;++i2)
				{
					String filename = pluginFiles[i2].getName();
					System.out.println(filename);

					// Directory plugins are matched by file name prefix and a .class or .jar
					// suffix. Format plugins found here are added as writers without the writes()
					// test used for built-ins.
					if(filename.startsWith(pluginImageIO) && (filename.endsWith(".class") || filename.endsWith(".jar")))
					{
						Class loadedClass = pluginLoader.loadClass(filename);
						plugin = (ImageFormat)loadedClass.newInstance();
						if(splash != null) setSplashText(plugin.getPluginName() + "...");
						pluginCont = new PluginContainer(plugin);
						pluginImageIOList.add(pluginCont);
						readerPlugin = (ImageFormat)loadedClass.newInstance();
						pluginCont = new PluginContainer(readerPlugin);
						pluginReadersList.add(pluginCont);
					}
					if(filename.startsWith(pluginTransform) && (filename.endsWith(".class") || filename.endsWith(".jar")))
					{
						transformPlugin = (ImageTransform)pluginLoader.loadClass(filename).newInstance();
						pluginCont = new PluginContainer(transformPlugin);
						if(splash != null) setSplashText(transformPlugin.getPluginName() + "...");
						pluginTransformList.add(pluginCont);
					}
				}
			}
		}
		catch(Exception e)
		{
			// No code here needed - if we don't find the classes it just moves forward
		}

		// Create a special plugin for image reading (uses built-in Java IO_)...
        PluginUtils.setPluginGenericLoader(new ImageIO_GenericLoader(pluginReadersList));
        // Three generic loaders wrap the same readers list: one registered globally in PluginUtils
        // (used for metadata reads in loadBigPreview and importDescription), one as the reader of
        // the image workflow and one as the reader of the thumbnail workflow. The file-chooser
        // extension list is derived from the image workflow's loader.
        pluginReader = new PluginContainer(new ImageIO_GenericLoader(pluginReadersList));
        pluginReaderThumb = new PluginContainer(new ImageIO_GenericLoader(pluginReadersList));

		// Set the supported read extensions for the file choosers
		readerExtensions = ((ImageFormat)pluginReader.getContent()).getFileExtension();

		// Fills both columns of the image tab from the lists just loaded.
		this.rebuildProjectPlugins();

		buttonToolbarBuild.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                projectBuild(false, null, false);
            }
        });

		buttonPluginsAdd.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                projectAddPlugin();
            }
        });
		buttonPluginsRemove.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                projectRemovePlugin();
            }
        });

		buttonPluginsPreview.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                projectPreview();
            }
        });

		buttonPluginsPrev.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                projectMovePrev();
            }
        });

		buttonPluginsNext.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                projectMoveNext();
            }
        });

		// A click is mapped to the PluginContainer under the pointer by walking up the parents of
		// the deepest component there. A click outside any container leaves the selection
		// unchanged; otherwise the old container is deactivated, the new one activated and its
		// help shown.
		scrollPanePlugins.addMouseListener(new MouseListener()
        {
            public void mouseClicked(MouseEvent e)
            {
                Component gotObject = scrollPanePlugins.findComponentAt(e.getX(), e.getY());
                while(!(gotObject instanceof PluginContainer))
                {
                    if(gotObject == null) break;
                    gotObject = gotObject.getParent();
                }
                if(gotObject != null)
                {
                    if(pluginSelected != null)
                    {
                        pluginSelected.setActive(false);
                    }

                    pluginSelected = (PluginContainer)gotObject;
                    pluginSelected.setActive(true);

                    setHelp(OnlineHelper.pluginSelected(pluginSelected.getContent()));
                }
            }

            public void mousePressed(MouseEvent event) {}
            public void mouseReleased(MouseEvent event) {}
            public void mouseEntered(MouseEvent event) {}
            public void mouseExited(MouseEvent event) {}
        });

		// The project column shares pluginSelected with the available column, so only one
		// image-tab container is selected at a time, and add and remove tell the cases apart by
		// list membership.
		scrollPanePluginsInProject.addMouseListener(new MouseListener()
        {
            public void mouseClicked(MouseEvent e)
            {
                Component gotObject = scrollPanePluginsInProject.findComponentAt(e.getX(), e.getY());
                while(!(gotObject instanceof PluginContainer))
                {
                    if(gotObject == null) break;
                    gotObject = gotObject.getParent();
                }
                if(gotObject != null)
                {
                    if(pluginSelected != null)
                    {
                        pluginSelected.setActive(false);
                    }

                    pluginSelected = (PluginContainer)gotObject;
                    pluginSelected.setActive(true);
                    setHelp(OnlineHelper.pluginSelected(pluginSelected.getContent()));
                }
            }

            public void mousePressed(MouseEvent event) {}
            public void mouseReleased(MouseEvent event) {}
            public void mouseEntered(MouseEvent event) {}
            public void mouseExited(MouseEvent event) {}
        });
		
		// END PLUGINS FOR MAIN WINDOW //////////////////////////////////////////
		// BEGIN PLUGINS FOR THUMBS /////////////////////////////////////////////
		
		// Scan plugins directory and add plugins listed there to the gui
		if(splash != null)
		{
			setSplashText("Loading plugins...");
		}

		// Plugins for thumbs window
		PluginClassLoader pluginLoaderThumb = new PluginClassLoader();
		// Second loading pass, for the thumbnail tab. It repeats the first pass into the Thumb
		// lists, creating new plugin instances, so the thumbnail workflow has its own parameter
		// state.
		pluginLoaderThumb.setDirectory(pluginDirectory);
		pluginCont = new PluginContainer("File formats");
		panelPluginsthumb.add(pluginCont, null);

		try
		{
			// First handle built-in plugins
			ClassLoader loader = ClassLoader.getSystemClassLoader();
			ImageFormat plugin = null;
			ImageFormat readerPlugin = null;
			ImageTransform transformPlugin = null;

			for(int i2 = 0;i2 < builtinPlugins.length;++i2)
			{
				if(builtinPlugins[i2].indexOf(pluginImageIO) != -1)
				{
					Class loadedClass = loader.loadClass(builtinPlugins[i2]);
					plugin = (ImageFormat)loadedClass.newInstance();
					if(splash != null) setSplashText(plugin.getPluginName() + "...");
					if(plugin.writes())
					{
						pluginCont = new PluginContainer(plugin);
						pluginImageIOListThumb.add(pluginCont);
					}

					readerPlugin = (ImageFormat)loadedClass.newInstance();
					pluginCont = new PluginContainer(readerPlugin);
					pluginReadersListThumb.add(pluginCont);
				}

				if(builtinPlugins[i2].indexOf(pluginTransform) != -1)
				{
					Class loadedClass = loader.loadClass(builtinPlugins[i2]);
					transformPlugin = (ImageTransform)loadedClass.newInstance();
					if(splash != null) setSplashText(transformPlugin.getPluginName() + "...");
					pluginCont = new PluginContainer(transformPlugin);
					pluginTransformListThumb.add(pluginCont);
				}
			}


			// Then load the jar's

			File plugins = new File(pluginDirectory);
			File[] pluginFiles = plugins.listFiles();
			for(int i2 = 0;i2 < pluginFiles.length;++i2)
			{
				String filename = pluginFiles[i2].getName();

				if(filename.startsWith(pluginImageIO) && (filename.endsWith(".class") || filename.endsWith(".jar")))
				{
					Class loadedClass = pluginLoader.loadClass(filename);
					plugin = (ImageFormat)loadedClass.newInstance();
					if(splash != null) setSplashText(plugin.getPluginName() + "...");
					pluginCont = new PluginContainer(plugin);
					pluginImageIOListThumb.add(pluginCont);
					readerPlugin = (ImageFormat)loadedClass.newInstance();
					pluginCont = new PluginContainer(readerPlugin);
					pluginReadersListThumb.add(pluginCont);
				}
				if(filename.startsWith(pluginTransform) && (filename.endsWith(".class") || filename.endsWith(".jar")))
				{
					transformPlugin = (ImageTransform)pluginLoader.loadClass(filename).newInstance();
					pluginCont = new PluginContainer(transformPlugin);
					if(splash != null) setSplashText(transformPlugin.getPluginName() + "...");
					pluginTransformListThumb.add(pluginCont);
				}
			}
		}
		catch(Exception e)
		{
			// No code here needed - if we don't find the classes it just moves forward
		}

		// Fills both columns of the thumbnail tab.
		this.rebuildProjectPluginsThumb();

		buttonPluginsAddthumb.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                projectAddPluginThumb();
            }
        });
		buttonPluginsRemovethumb.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                projectRemovePluginThumb();
            }
        });

		buttonPluginsPreviewthumb.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                projectPreviewThumb();
            }
        });

		buttonPluginsPrevthumb.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                projectMovePrevThumb();
            }
        });

		buttonPluginsNextthumb.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                projectMoveNextThumb();
            }
        });

		// Click handling for the thumbnail tab, mirroring the image tab but keeping its own
		// pluginSelectedThumb.
		scrollPanePluginsthumb.addMouseListener(new MouseListener()
        {
            public void mouseClicked(MouseEvent e)
            {
                Component gotObject = scrollPanePluginsthumb.findComponentAt(e.getX(), e.getY());
                while(!(gotObject instanceof PluginContainer))
                {
                    if(gotObject == null) break;
                    gotObject = gotObject.getParent();
                }
                if(gotObject != null)
                {
                    if(pluginSelectedThumb != null)
                    {
                        pluginSelectedThumb.setActive(false);
                    }

                    pluginSelectedThumb = (PluginContainer)gotObject;
                    pluginSelectedThumb.setActive(true);
                    setHelp(OnlineHelper.pluginSelected(pluginSelectedThumb.getContent()));
                }
            }

            public void mousePressed(MouseEvent event) {}
            public void mouseReleased(MouseEvent event) {}
            public void mouseEntered(MouseEvent event) {}
            public void mouseExited(MouseEvent event) {}
        });

		scrollPanePluginsInProjectthumb.addMouseListener(new MouseListener()
        {
            public void mouseClicked(MouseEvent e)
            {
                Component gotObject = scrollPanePluginsInProjectthumb.findComponentAt(e.getX(), e.getY());
                while(!(gotObject instanceof PluginContainer))
                {
                    if(gotObject == null) break;
                    gotObject = gotObject.getParent();
                }
                if(gotObject != null)
                {
                    if(pluginSelectedThumb != null)
                    {
                        pluginSelectedThumb.setActive(false);
                    }

                    pluginSelectedThumb = (PluginContainer)gotObject;
                    pluginSelectedThumb.setActive(true);
	                setHelp(OnlineHelper.pluginSelected(pluginSelectedThumb.getContent()));
                }
            }

            public void mousePressed(MouseEvent event) {}
            public void mouseReleased(MouseEvent event) {}
            public void mouseEntered(MouseEvent event) {}
            public void mouseExited(MouseEvent event) {}
        });

		// END PLUGINS FOR THUMBS ///////////////////////////////////////////////

		// Lay out the plugin panels of both workflow tabs
		panel_galleryproperties.add(new JPanel());
		// Left to right in each workflow tab: filler, available plugins, the add and remove
		// buttons, the project column, filler.
		panel_galleryproperties.add(scrollPanePlugins);
		panel_galleryproperties.add(panelPluginsControl);
		panel_gallerypropertiesthumb.add(new JPanel());
		panel_gallerypropertiesthumb.add(scrollPanePluginsthumb);
		panel_gallerypropertiesthumb.add(panelPluginsControlthumb);

		// Only the image tab gets the override check box, below its saved-workflow combo; the
		// thumbnail tab places its combo alone at the top of the project column.
		JPanel overridePanel = new JPanel(new BorderLayout());
		overridePanel.add(comboWorkflows, BorderLayout.NORTH);
		overridePanel.add(workflowOverrideCheck, BorderLayout.CENTER);
		panelHolderForProject.add(overridePanel, BorderLayout.NORTH);
		panelHolderForProject.add(scrollPanePluginsInProject, BorderLayout.CENTER);
		JPanel panelHolderForProjectButtons = new JPanel();
		panelHolderForProjectButtons.setLayout(new BorderLayout());
		JPanel panelProjectButtonsTop = new JPanel();
		JLabel labelProjectButtons = new JLabel("Move plugin");
		labelProjectButtons.setHorizontalAlignment(SwingConstants.CENTER);
		panelProjectButtonsTop.setLayout(new BorderLayout());
		panelProjectButtonsTop.add(buttonPluginsPrev, BorderLayout.WEST);
		panelProjectButtonsTop.add(labelProjectButtons, BorderLayout.CENTER);
		panelProjectButtonsTop.add(buttonPluginsNext, BorderLayout.EAST);
		panelHolderForProjectButtons.add(panelProjectButtonsTop, BorderLayout.NORTH);
		panelHolderForProjectButtons.add(buttonPluginsPreview, BorderLayout.SOUTH);
		panelHolderForProject.add(panelHolderForProjectButtons, BorderLayout.SOUTH);
		panel_galleryproperties.add(panelHolderForProject);
		panel_galleryproperties.add(new JPanel());

		panelHolderForProjectthumb.add(comboWorkflowsthumb, BorderLayout.NORTH);
		panelHolderForProjectthumb.add(scrollPanePluginsInProjectthumb, BorderLayout.CENTER);
		JPanel panelHolderForProjectButtonsthumb = new JPanel();
		panelHolderForProjectButtonsthumb.setLayout(new BorderLayout());
		JPanel panelProjectButtonsTopthumb = new JPanel();
		JLabel labelProjectButtonsthumb = new JLabel("Move plugin");
		labelProjectButtonsthumb.setHorizontalAlignment(SwingConstants.CENTER);
		panelProjectButtonsTopthumb.setLayout(new BorderLayout());
		panelProjectButtonsTopthumb.add(buttonPluginsPrevthumb, BorderLayout.WEST);
		panelProjectButtonsTopthumb.add(labelProjectButtonsthumb, BorderLayout.CENTER);
		panelProjectButtonsTopthumb.add(buttonPluginsNextthumb, BorderLayout.EAST);
		panelHolderForProjectButtonsthumb.add(panelProjectButtonsTopthumb, BorderLayout.NORTH);
		panelHolderForProjectButtonsthumb.add(buttonPluginsPreviewthumb, BorderLayout.SOUTH);
		panelHolderForProjectthumb.add(panelHolderForProjectButtonsthumb, BorderLayout.SOUTH);
		panel_gallerypropertiesthumb.add(panelHolderForProjectthumb);
		panel_gallerypropertiesthumb.add(new JPanel());

		// The thumbnail loader is started once. projectAddFiles and loadThumbnails queue photos
		// into it, and the cancel link in the help pane or projectClear stops it.
		thumbnailLoader = new ThumbnailLoader(this, table_fileproperties);
		thumbnailLoader.start();

		// The help pane starts with the main help page and is read-only, so the hyperlink listener
		// below is its only interaction.
		editorPaneHelper.setText("<html>" + OnlineHelper.getHelpMain() + "</html>");
		editorPaneHelper.setEditable(false);
		editorPaneHelper.addHyperlinkListener(new HyperlinkListener()
        {
            public void hyperlinkUpdate(HyperlinkEvent e)
            {
                // Frame links are passed to the HTML document. Any other activated link is
                // compared with a fixed cancel URL, which cancels background thumbnail loading;
                // errors during that check are ignored.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                {
                    JEditorPane pane = (JEditorPane) e.getSource();
                    if (e instanceof HTMLFrameHyperlinkEvent)
                    {
                        HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent)e;
                        HTMLDocument doc = (HTMLDocument)pane.getDocument();
                        doc.processHTMLFrameHyperlinkEvent(evt);
                    }
                    else
                    {
                        try
                        {
                            if(e.getURL().sameFile(new URL("http://cancel/")))
                            {
                                setHelp("Canceling. Please wait!");
                                thumbnailLoader.cancel();
                            }
                        }
                        catch(Throwable t){}
                    }
                }
            }
        });

		// Attached after the combo is filled, so only user choices and later programmatic
		// selections rebuild the template panels.
		comboBoxTemplateSelected.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                rebuildProjectTemplates();
            }
        });

		scrollPaneTemplateSettings.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));

		// Preview output path inside gc's temporary directory, built by simple concatenation, so
		// the directory string is expected to end with a separator.
		previewFilename = gc.getTemporaryDir() + "gc_prev.jpg";

		if(splash != null)
		{
			setSplashText("Loading workflows...");
		}

		// Each combo is filled before its listener is attached. The isVisible guard also keeps
		// selection changes made before the frame is shown from reloading workflows.
		loadWorkflows();
		comboWorkflows.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(isVisible()) rebuildWorkflowImage();
			}
		});
		if(splash != null)
		{
			setSplashText("Loading workflows thumbs...");
		}
		loadWorkflowsThumb();
		comboWorkflowsthumb.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(isVisible()) rebuildWorkflowThumb();
			}
		});
		// Loads the combo's first entry into each workflow. With no saved workflows the combo
		// holds only the blank and save entries, index 0 equals count minus 2 and nothing happens.
		// With one file the combo has three entries, index 0 matches neither sentinel, and that
		// file is loaded.
		rebuildWorkflowImage();
		rebuildWorkflowThumb();

		// The same listener watches row and column selection of the table, so a click on any cell
		// syncs the tree.
		SelectionListener listener = new SelectionListener(this, table_fileproperties, jTree1);
		table_fileproperties.getSelectionModel().addListSelectionListener(listener);
		table_fileproperties.getColumnModel().getSelectionModel().addListSelectionListener(listener);

		jTree1.setEditable(true);
		this.table_fileproperties.setShowHorizontalLines(true);
		// The tree both starts drags and accepts drops through the shared handler.
		dropTransferHandler = new DropTransferHandler(this);
		jTree1.setDragEnabled(true);
		jTree1.setTransferHandler(dropTransferHandler);
        
        
		// The drop handler is also set on each direct child of the content pane (the toolbar, the
		// status bar and the split pane), so files can be dropped on most of the window.
		Component[] comps = this.contentPane.getComponents();
		for(int i2 = 0;i2 < comps.length;++i2)
		{
			if(comps[i2] instanceof JComponent)
			{
				((JComponent)comps[i2]).setTransferHandler(dropTransferHandler);
			}

		}

		// Runs after the saved workflows have loaded. If the selected template ships
		// workflow-image.xml or workflow-thumbnail.xml, those files replace the workflows just
		// loaded.
		rebuildProjectTemplates();

		jTree1.setDragEnabled(true);

        
		JMenuItem popupSortFolder = new JMenuItem("Sort selected folder");
        // Sorts only the target folder by file path, without descending into subfolders.
        popupSortFolder.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                projectSort(0, selectedFolder, false);
                projectUpdate();
            }
        });
        
        popup.add(popupSortFolder);
        
		popup.addSeparator();

		JMenuItem popupImportProject = new JMenuItem("Import files from project ...");
        // Imports the folders of another project file into the root. Each imported folder is
        // attached, reparented to the root and has its thumbnails queued. Any error is swallowed,
        // and the status is cleared and the views refreshed either way.
        popupImportProject.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent event)
							{
								try
								{
									JFileChooser chooser = new JFileChooser();
									ImageFormatFilter imageFilter = new ImageFormatFilter("Gallery Constructor 2 project files", "xml");
									chooser.setFileFilter(imageFilter);
									chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
									int returnVal = chooser.showOpenDialog(Gui.getInstance());
									if(returnVal == JFileChooser.APPROVE_OPTION)
									{
										Gui.getInstance().setStatus("Please wait...");
                                        
                                        Iterator iter = gc.importProject(chooser.getSelectedFile().getAbsolutePath()).iterator();
                                        GuiFolder folder;
                                        while(iter.hasNext())
                                        {
                                            folder = (GuiFolder)iter.next();
                                            project.getRootFolder().addFolder(folder);
                                            folder.setParent(project.getRootFolder());
                                            loadThumbnails(folder);
                                        }
                                        Gui.getInstance().jTree1.updateUI();
									}
								}
								catch(Exception ex)
								{
								}
								Gui.getInstance().setStatus("");
								projectUpdate();
							}
						});
        popup.add(popupImportProject);

		popup.addSeparator();

        // Opens the build dialog limited to selectedFolder. The next entry does the same with keep
        // set, which makes the build use mode 2 instead of 0.
        popupBuildFolder.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                projectBuild(false, selectedFolder, false);
            }
        });
		popup.add(popupBuildFolder);

        JMenuItem popupRebuildFolder = new JMenuItem("Rebuild this folder into existing gallery");
        popupRebuildFolder.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                projectBuild(false, selectedFolder, true);
            }
        });
        popup.add(popupRebuildFolder);

		popup.addSeparator();

		// The crop and rotate entries reuse the metadata-strip buttons through doClick, so they
		// only act on a selected Photo.
		JMenuItem popupCrop = new JMenuItem("Crop photo");
		popupCrop.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                buttonCrop.doClick();
				projectUpdate();
            }
        });
        popup.add(popupCrop);

		JMenuItem popupRotateLeft = new JMenuItem("Rotate photo 90 left");
		popupRotateLeft.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                buttonRotL.doClick();
				projectUpdate();
            }
        });
        popup.add(popupRotateLeft);

		JMenuItem popupRotateRight = new JMenuItem("Rotate photo 90 right");
		popupRotateRight.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                buttonRotR.doClick();
				projectUpdate();
            }
        });
        popup.add(popupRotateRight);

		// Moves tree items by pointer: a press records the source paths and a release over another
		// row moves them there. It runs alongside the drop handler set on the tree.
		jTree1.addMouseListener(new MouseListener()
								{
									TreePath[] srcPath = null;
									TreePath dstPath = null;

									private void maybeShowPopup(MouseEvent e)
                                    {

										// Crop and rotate are disabled when the selected node is
										// the target folder itself, meaning a folder is selected.
										// Building one folder is disabled once the project reports
										// a completed build.
										if (e.isPopupTrigger())
                                        {
                                            if(selectedNode == selectedFolder)
                                            {
												popupCrop.setEnabled(false);
												popupRotateLeft.setEnabled(false);
												popupRotateRight.setEnabled(false);
                                            }
                                            else
                                            {
												popupCrop.setEnabled(true);
												popupRotateLeft.setEnabled(true);
												popupRotateRight.setEnabled(true);
                                            }

                                            if(project.getBuildComplete()) popupBuildFolder.setEnabled(false);
                                            else popupBuildFolder.setEnabled(true);

                                            popup.show(e.getComponent(), e.getX(), e.getY());
										}
									}

									public void mouseClicked(MouseEvent event) {}
									public void mousePressed(MouseEvent event)
									{
										maybeShowPopup(event);
										// With several rows selected, all of them move. With one
										// row selected, the row under the pointer is used instead,
										// so pressing on a row that was not yet selected still
										// moves that row.
										srcPath = jTree1.getSelectionPaths();
										if(srcPath.length == 1)
										{
											srcPath = new TreePath[1];
											srcPath[0] = jTree1.getPathForLocation(event.getX(), event.getY());
										}
									}
									public void mouseReleased(MouseEvent event)
									{
										maybeShowPopup(event);
										// A destination whose parent is the moved path or lies
										// below it means a folder would be moved into itself. The
										// user must confirm; declining clears both paths,
										// refreshes and returns.
										dstPath = jTree1.getPathForLocation(event.getX(), event.getY());
										// Do not allow moving folder items to it's own child
										// This will cause it to go missing from the tree view among other strange stuff
										if(dstPath != null && dstPath.getParentPath()!=null && srcPath[0] != null && srcPath[0].isDescendant(dstPath.getParentPath()))
										{
											MessageDialog messageDialog = new MessageDialog(Gui.getInstance(), "Gallery Constructor");
											if(!messageDialog.QuestionMessageDialog("Bad move going on!", "You are moving a folder under itself and files are going to get miss linked! Are you sure you want to continue?"))
											{
												dstPath = null;
												srcPath = null;
												projectUpdate();
												return;
											}
										}
										// Dropping onto itself does nothing
										if(srcPath[0] == dstPath)
										{
											// Reference comparison of the two TreePath objects; an
											// equal path is also skipped per item in the loop
											// below.
											return;
										}

										// Each source path except the destination and the root is
										// unlinked from its parent folder's list and inserted at
										// the destination. A folder target appends it. A photo
										// target inserts it after that photo at offset b, so
										// several items keep their order: with the target photo at
										// index 3 in another folder, items 0 and 1 go to 4 and 5.
										for(int b=0;b<srcPath.length;++b)
										{
											TreePath path = srcPath[b];
											// Skip the drop target itself and the project root
											if(dstPath != null && path != null && !path.equals(dstPath) && srcPath[b].getLastPathComponent()!=project.getRootFolder())
											{
												// Reference existing and remove it first from it's parent
												Object movedItem = null;
												Object dstPhoto = null;
												try
												{

													Object obj = path.getLastPathComponent();
													Folder srcFolder;
													movedItem = obj;
													// The source folder is always the parent on the
													// path; a folder is moved as one item together with
													// its contents.
													if(!(obj instanceof Folder))
													{
														obj = path.getParentPath().getLastPathComponent();
														srcFolder = (Folder)obj;
													}
													else
													{
														srcFolder = (Folder)path.getParentPath().getLastPathComponent();
														movedItem = obj;
													}

													// Reference new location and insert it...
													obj = dstPath.getLastPathComponent();
													// A photo as the drop target is replaced by its
													// parent folder, and the photo is kept as the
													// insertion anchor.
													if(!(obj instanceof Folder ))
													{
														dstPhoto = obj;
														obj = dstPath.getParentPath().getLastPathComponent();
													}


													Folder dstFolder = (Folder)obj;
													ArrayList src = (ArrayList)srcFolder.getItemCollection();
													int indexRemove = src.indexOf(movedItem);
													src.remove(indexRemove);
													ArrayList dst = (ArrayList)dstFolder.getItemCollection();
													if(dstPhoto==null) dst.add(movedItem);
													else
													{
														int ind = dst.indexOf(dstPhoto);
														dst.add(ind+1+b, movedItem);
													}

												}
												catch(Exception e)
												{
												}

												// Any failure in the move is swallowed, but the tree
												// is still redrawn for each path.
												jTree1.updateUI();
											}
										}
										dstPath = null;
										srcPath = null;
										projectUpdate();
									}
									public void mouseEntered(MouseEvent event)
									{
									}
									public void mouseExited(MouseEvent event) {
									}
								});

		// Each tab switch repaints, so the overlay in doPaint is redrawn or dropped, and shows the
		// help text for the new tab.
		jTabbedPane1.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent event)
            {
                repaint();
                tabbedHelp();
            }
        });
		jTabbedPane1.setSelectedIndex(0);
		table_fileproperties.setShowGrid(true);
		table_fileproperties.setGridColor(java.awt.Color.DARK_GRAY);
        table_fileproperties.setIntercellSpacing(new Dimension(0,0));
        

        table_fileproperties.setOpaque(false);
        scrollPane.setOpaque(false);
                                                     
		try
		{
		    // Selecting the root fires the selection listener once, so the target folder, table
		    // and help start in a consistent state.
		    jTree1.setSelectionPath(new TreePath(this.project.getRootFolder()));
		}
		catch(Exception ex)
		{}


		// The metadata table has no header and white grid lines, so it reads as a plain key and
		// value list.
		tableExif.setTableHeader(null);
		try
        {
			scrollPaneExif.setViewportBorder(BorderFactory.createEmptyBorder(3,3,3,3));
			scrollPaneExif.getViewport().setBackground(Color.WHITE);
			scrollPaneExif.setBackground(Color.WHITE);
			tableExif.getColumnModel().getColumn(0).setCellRenderer(new ExifCellRenderer());
			tableExif.setGridColor(Color.WHITE);
		}
		catch(Exception e)
		{}

        // The separate metadata window sits just below the frame's bottom edge, right-aligned with
        // it.
        exifDialog.setLocation(
                    this.getLocation().x + this.getWidth() - exifDialog.getWidth(),
                    this.getLocation().y + this.getHeight());

		// Defaults before saved settings are applied: a 5 second delay, metadata in the main
		// window and the icon view tab. getSettings may override the first and any persisted check
		// boxes.
		jMenuSlideshowDelay5.setSelected(true);
        
        jMenuExifWhereMain.setSelected(true);

        cards.setSelectedIndex(1);

        getSettings();

        setHelp("<h3>Welcome to Gallery Constructor</h3>You have now an empty project. First step is to add some photos and folders to it.<BR><BR>Please use the 'Add' and 'Delete' buttons to add files and 'New Folder' button to create the desired sub-folder structure.<BR><BR>You can also drag and drop content to the window.<BR><BR>When you are done including files, then select the <b>Gallery Template</b> tab.");
	}

    /**
     * Every exit saves the current project as the quit backup and writes the GUI settings before
     * stopping the JVM. Window closing and the Exit menu both come here.
     */
    public void jMenuFileExit_actionPerformed(ActionEvent e) {
        projectSaveProject(new File("cache" + File.separator +"q_back.xml"));

        dumpSettings();
        System.exit(0);
    }

    //Help|About action performed
    public void jMenuHelpAbout_actionPerformed(ActionEvent e) {}

    //Overridden so we can exit when window is closed
    protected void processWindowEvent(WindowEvent e) {
        // Standard handling runs first; a closing window then goes through the full exit path, so
        // the backup and settings are written.
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            jMenuFileExit_actionPerformed(null);
        }
    }

    /**
     * Combo layout: the workflow files in listFiles order, then a blank entry, then the save
     * entry. rebuildWorkflowImage recognises the last two by position. A missing directory makes
     * listFiles return null, the loop throws, and only the two fixed entries are added.
     */
    void loadWorkflows (){
        comboWorkflows.removeAllItems();
        workflowImageList.clear();

        try
        {
            File workflows = new File (project.workflowImageDirectory);
            File [] wlist = workflows.listFiles();

            for (int count=0; count < wlist.length;count++){
                String filename = wlist [count].getName();

                if (filename.endsWith(Project.WORKFLOW_EXTENSION))
                    workflowImageList.add(filename );
            }
        }
        catch (Exception e)
        {
        }

        for (int count=0; count < workflowImageList.size();count++)
            comboWorkflows .addItem(workflowImageList.get(count));

        comboWorkflows.addItem("");
        comboWorkflows.addItem("Save workflow as ...");

    }
    /**
     * Same combo layout for the thumbnail workflow directory.
     */
    void loadWorkflowsThumb (){
        comboWorkflowsthumb.removeAllItems();
        workflowThumbList.clear();

        try
        {
            File workflows = new File (project.workflowThumbnailDirectory);
            File [] wlist = workflows.listFiles();

            for (int count=0; count < wlist.length;count++){
                String filename = wlist [count].getName();

                if (filename.endsWith(Project.WORKFLOW_EXTENSION)){
                    workflowThumbList.add(filename );
                }
            }
        }
        catch (Exception e)
        {
        }

        for (int count=0; count < workflowThumbList.size();count++)
            comboWorkflowsthumb .addItem(workflowThumbList.get(count));

        comboWorkflowsthumb.addItem("");
        comboWorkflowsthumb.addItem("Save workflow as ...");
    }

    /**
     * Lets the user pick images or whole directories to add to the selected folder. filesIgnored is
     * reset so the warning afterwards only reflects this selection. The filter passes every
     * directory so the user can browse into it and select it.
     */
    void button_fileAdd_actionPerformed(ActionEvent e) {
        // Cleared first so the warning afterwards only reflects this selection.
        filesIgnored = false;
        JFileChooser chooser = new JFileChooser(lastPhotoDir);

        chooser.setDialogTitle("Add pictures");

        // Filtering uses the image workflow's generic loader, so the chooser accepts exactly the
        // names its match() accepts. The accessory shows a preview of the highlighted file.
        final ImageFormat format = (ImageFormat)pluginReader.getContent();

        chooser.setFileFilter( new javax.swing.filechooser.FileFilter(){
          public boolean accept(File f) {
            if (f.isDirectory()) {
              return true;
            }

            if (format.match(f.getName()))
               return true;

            return false;
          }

          //Description of the File Type
          public String getDescription() {
            return "Image files";
          }
        });
        chooser.setAccessory(new FilePreview(chooser));
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

        int returnVal = chooser.showOpenDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            // The chooser's directory is remembered for next time and persisted on exit.
            lastPhotoDir = chooser.getCurrentDirectory().getAbsolutePath();
            File [] fileArray = chooser.getSelectedFiles();
            projectAddFiles(selectedFolder,fileArray);

            projectUpdate();
        }
        if (filesIgnored)
            new MessageDialog(this, "Gallery Constructor", "Some file were ignored",
                    "There were files which had an incompatible extension and they were ignored.");
    }
    /**
     * Adds files and directories to folder, recursing into subdirectories. Dots are
     * case-insensitive: "photo.JPG" gives "JPG", which is looked up as "jpg" in readerExtensions. The
     * lookup is a substring test, so any extension that occurs inside readerExtensions is accepted. A name
     * with no dot gives lastIndexOf -1, so the whole name is used as the extension.
     */
    void projectAddFiles(GuiFolder folder, File [] files){
        // Directory names are not tested against the extension list; each directory becomes a
        // GuiFolder of the same name, filled by recursion.
        for (int count = 0; count < files.length;count++){
            if (files[count].isFile()){
                String ext = files[count].getName().substring(files[count].getName().lastIndexOf(".")+1);
                if (readerExtensions.toLowerCase().indexOf(ext.toLowerCase()) != -1){
                    GuiPhoto photo = new GuiPhoto();
                    photo.setName(files[count].getName());
                    photo.setFilename(files[count].getPath());
                    photo.setDesc("");

                    folder.add(photo);
                    // The photo is queued for thumbnail loading by path right after it joins the
                    // folder.
                    thumbnailLoader.add(photo,files[count].getPath());
                } else {
                    filesIgnored = true;
                    System.out.println("File ignored due an incorrect extension : "+files[count].getName());
                }
            }
            if (files[count].isDirectory()){
                GuiFolder newFolder = new GuiFolder("");
                newFolder.setName(files[count].getName());

                folder.add(newFolder);

                projectAddFiles(newFolder,files[count].listFiles());
            }
            // Refreshes the help after each entry, so the photos tab switches from the
            // empty-project text once content exists.
            tabbedHelp();
        }
    }
    /**
     * Removes every selected node from its parent folder. The root has no parent path and is
     * skipped, and a non-empty folder is removed only after the user confirms for that folder.
     */
    void button_fileDelete_actionPerformed(ActionEvent e) {
        TreePath [] paths = jTree1.getSelectionPaths();
        // Nothing selected in the tree
        if (paths == null)
            return;

        for (int count = 0; count < paths.length; count++){
            TreePath path = paths[count];
            if (path.getParentPath() != null) {
                if (path.getParentPath().getLastPathComponent() instanceof GuiFolder) {
                    GuiFolder folder = (GuiFolder) path.getParentPath().getLastPathComponent();
                    Object toRemove = path.getLastPathComponent();

                    if (toRemove instanceof Folder) {
                        if (((Folder) toRemove).getItemCollection().size() > 0){
                            MessageDialog m = new MessageDialog(this, "Gallery Constructor");
                            if (m.QuestionMessageDialog("Folder '" + ((Folder) toRemove).getName() + "' has content!",
                                    "Are you sure you want to delete the folder and it's content?")) {
                                folder.remove(toRemove);
                            }
                        } else {
                            folder.remove(toRemove);
                        }
                    } else {
                        folder.remove(toRemove);
                    }
                    projectUpdate();
                }
            }
        }
    }


    /**
     * Wraps the text in html tags; any exception from the editor pane is ignored.
     */
    void setHelp(String text) {
        try { editorPaneHelper.setText("<html>" + text + "</html>"); } catch (Exception e) {}
    }
    /**
     * Adds to the target folder, which is the parent folder when a photo is selected.
     */
    void projectAdd (Object toAdd){
        selectedFolder.add(toAdd);
        projectUpdate ();
    }

    /**
     * The new folder always gets the name "New folder"; it is renamed by editing the tree cell.
     */
    void projectNewFolder (){

        GuiFolder folder = new GuiFolder ("New folder");
        selectedFolder.add(folder);
        projectUpdate ();
    }

    /**
     * Refreshes the icon view, both table models and the tree, then requests a garbage collection.
     * Any exception, such as one from a view not yet created, is swallowed so callers never fail
     * on a refresh.
     */
    void projectUpdate (){

        try {
            iconView.update();

            folderModel.fireTableDataChanged();
            exifModel.fireTableDataChanged();

            jTree1.revalidate();
            jTree1.repaint();
            jTree1.updateUI();
            repaint();

            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Switches the project to the template selected in the combo. The old parameters are copied
     * before the list is cleared, the new template is loaded, its parameter panels are rebuilt,
     * its bundled workflow files (if present) replace the current workflows, and the copied list
     * is finally passed to project.bumpParameters.
     */
    void rebuildProjectTemplates (){
        ArrayList oldList = new ArrayList ();

        for (int count=0; count < project.getTemplateParameters ().size();count++)
            oldList.add ( project.getTemplateParameters ().get (count) );

        project.getTemplateParameters().clear();

        panelTemplateSettings.removeAll();

        String templateName = (String) comboBoxTemplateSelected.getSelectedItem ();
        boolean found = false;

        // The batch entry loads no template. A failed load of a named template is only printed,
        // and the panels are rebuilt from whatever parameters the project then holds.
        if (templateName.compareTo(templateBatch)!= 0){
            if (project.useTemplate ( templateName )== false){
                System.out.println("Template load failed!!");
            }
        } else {
            project.useTemplate ( null );
        }

        if (project.getTemplateAuthor ()!= null)
            labelTemplateAuthor2.setText ( project.getTemplateAuthor () );
        else
            labelTemplateAuthor2.setText ( "" );

        if (project.getTemplateURL ()!= null)
            labelTemplateURL2.setText ( project.getTemplateURL () );
        else
            labelTemplateURL2.setText ( "" );

        ArrayList list = project.getTemplateParameters();

        for (int counter=0; counter<list.size();counter++){
            TemplateParameter template = (TemplateParameter) list.get(counter);
            panelTemplateSettings.add ( template.getGUIPanel () );
        }

        // Template workflow files sit at templateDir + templateName + separator +
        // workflow-image.xml (or workflow-thumbnail.xml). Each one found replaces the current
        // workflow through purge and reload.
        if (new File (project.getTemplateDir ()+ templateName + File.separator +"workflow-image.xml").exists ()){
            currentWorkflowImage = project.getTemplateDir () + templateName + File.separator +"workflow-image.xml";
            loadWorkflowImage ();
        }

        if (new File (project.getTemplateDir ()+ templateName + File.separator +"workflow-thumbnail.xml").exists ()){
            currentWorkflowThumb = project.getTemplateDir () + templateName + File.separator +"workflow-thumbnail.xml";
            loadWorkflowThumb ();
        }
        if (list.size () > 0)
            found = true;
        // An empty parameter list shows a "No parameters" label instead of an empty panel.
        if (found == false){
            JLabel labelNothing = new JLabel ("No parameters");
            panelTemplateSettings.add (labelNothing);
        }

        panelTemplateBottom.revalidate ();
        panelTemplateBottom.repaint ();


        project.bumpParameters ( oldList );

    }

    /**
     * Rebuilds both columns of the image tab from the lists. Left: a transforms header, the
     * available transforms, a formats header, the available writers. Right: loader header, reader,
     * workflow header, the transforms in order, writer header, the writer if set. Headers are new
     * containers on every call.
     */
    void rebuildProjectPlugins (){
        panelPlugins.removeAll ();
        panelPluginsInProject.removeAll ();
        // Add plugins which are not in final project

        panelPlugins.add (new PluginContainer ("Image transforms"),null);
        for (int count = 0; count < pluginTransformList.size ();count++)
            panelPlugins.add ( (PluginContainer)pluginTransformList.get (count),null);
        panelPlugins.add (new PluginContainer ("File formats"),null);

        // Add control plugins
        for (int count = 0; count < pluginImageIOList.size ();count++)
            panelPlugins.add ( (PluginContainer)pluginImageIOList.get (count),null);

        panelPluginsInProject.add (new PluginContainer ("Image Loader"),null);
        panelPluginsInProject.add (pluginReader);
        panelPluginsInProject.add (new PluginContainer ("Image workflow"),null);
        // Add plugins which are in final project
        for (int count = 0; count < pluginWorkflow.size ();count++)
            panelPluginsInProject.add ( (PluginContainer)pluginWorkflow.get (count),null);

        panelPluginsInProject.add (new PluginContainer ("Image writer"),null);
        if (pluginWriter != null)
            panelPluginsInProject.add (pluginWriter,null);

        panelPlugins.revalidate ();
        panelPluginsInProject.revalidate ();
        panel_galleryproperties.revalidate ();
        panelPlugins.repaint ();
        panelPluginsInProject.repaint ();
        panel_galleryproperties.repaint ();
    }

    /**
     * Moves the selected container into the project column. A format becomes the writer; an
     * existing writer is appended to the available list first, which leaves the selected
     * container's index valid for the removal. A transform is removed from the available list and
     * appended to the end of the workflow. Anything else only clears the selection.
     */
    void projectAddPlugin (){
        int index = pluginImageIOList.indexOf (pluginSelected);

        if (pluginSelected != null)
            pluginSelected.getTopPanel ().setBackground ( pluginDefaultBGColor );

        if (index != -1){
            if (pluginWriter != null) {
                pluginImageIOList.add(pluginWriter);
                pluginWriter = pluginSelected;
                pluginImageIOList.remove(index);
            } else {
                pluginWriter = pluginSelected;
                pluginImageIOList.remove(index);
            }
        }

        index = pluginTransformList.indexOf (pluginSelected);

        // Move transforms to the workflow
        if (index != -1){
            PluginContainer tempPlugin = (PluginContainer)pluginTransformList.remove(index);

            pluginWorkflow.add (tempPlugin);
        }
        pluginSelected = null;

        rebuildProjectPlugins ();
    }

    /**
     * Reverses an add: a workflow transform is appended back to the available transforms, and the
     * selected writer returns to the formats list, leaving no writer.
     */
    void projectRemovePlugin (){
        int index = pluginWorkflow.indexOf (pluginSelected);

        if (pluginSelected != null)
            pluginSelected.getTopPanel ().setBackground ( pluginDefaultBGColor );

        if (index != -1){
            PluginContainer tempPlugin = null;

            tempPlugin = (PluginContainer)pluginWorkflow.remove(index);
            pluginTransformList.add (tempPlugin);
        }

        if (pluginWriter != null && pluginWriter == pluginSelected) {
            pluginImageIOList.add (pluginWriter);
            pluginWriter = null;
        }
        pluginSelected = null;

        rebuildProjectPlugins ();

    }

    /**
     * Swaps the selected transform with the one before it. At index 0, or when the selection is
     * not a workflow transform, nothing moves, but the panels are still rebuilt.
     */
    void projectMovePrev (){

        if (pluginSelected != null){
            int index = pluginWorkflow.indexOf (pluginSelected);

            if (index != -1) {
                PluginContainer tempPlugin = null;
                if (index>0){
                    tempPlugin = (PluginContainer)pluginWorkflow.remove(index);
                    pluginWorkflow.add (index-1, tempPlugin);
                }
            }
            rebuildProjectPlugins ();
        }
    }

    /**
     * Swaps the selected transform with the one after it; the last transform stays in place.
     */
    void projectMoveNext (){

        if (pluginSelected != null){
            int index = pluginWorkflow.indexOf (pluginSelected);

            if (index != -1) {
                PluginContainer tempPlugin = null;
                if (index < pluginWorkflow.size ()-1){
                    tempPlugin = (PluginContainer)pluginWorkflow.remove(index);
                    pluginWorkflow.add (index+1, tempPlugin);
                }
            }
            rebuildProjectPlugins ();
        }
    }



    /**
     * Refreshes the metadata area for selectedNode according to exifWhere(): 0 shows nothing, 1
     * shows the table and thumbnail in the main window, 2 uses the separate dialog. Metadata is
     * read through the global generic loader. Selecting the root clears the area.
     */
    void loadBigPreview (){
        Image tempThumb;

        if (selectedNode instanceof GuiPhoto) {
            File photoFile = new File(((GuiPhoto) selectedNode).getFilename());
            int w;
            int h;

            try{
                try {
                    // A metadata read failure is only printed; the hasMetadata check below then
                    // decides which branch runs.
                    exifModel.setMetadata(PluginUtils.getPluginGenericLoader().getMetadata(photoFile));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (exifModel.hasMetadata()){

                    // In the separate-window mode the metadata is read a second time for the
                    // dialog, and the thumbnail is passed along.
                    if (exifWhere()==2) {
                        exifDialog.setVisible(true);
                        exifDialog.setMetadata(PluginUtils.getPluginGenericLoader().getMetadata(photoFile));
                        exifDialog.setImage(new ImageIcon(((GuiPhoto) selectedNode).getThumb()));
                        labelMetaInfoContainer.setText("Rotate Image : ");
                        labelMetaContainer.setText("");
                    }
                    // The main-window strip opens to 90 pixels only if the user has not collapsed
                    // it. Any other mode with metadata shrinks the strip to a height of 0.
                    if (exifWhere()==1) {
                        if (exifState==OPEN) {
                            panel_filePropertiesButton.setMinimumSize(new Dimension(10,90));
                            panel_filePropertiesButton.setPreferredSize(new Dimension(10,90));
                        }
                        labelMetaInfoContainer.setText("Rotate Image : ");
                        labelMetaContainer.setText("Photo metadata / exif information");
                        buttonMeta.setVisible(true);
                    }
                    else  {
                        panel_filePropertiesButton.setMinimumSize(new Dimension(10,0));
                        panel_filePropertiesButton.setPreferredSize(new Dimension(10,0));
                    }
                    repaint();
                } else {
                    if (exifWhere()==2) {
                        exifDialog.setVisible(false);
                        labelMetaInfoContainer.setText("No metadata loaded... Rotate Image : ");
                        labelMetaContainer.setText("");
                    }
                    if ( exifWhere()==1 ){
                        panel_filePropertiesButton.setMinimumSize(new Dimension(10,0));
                        panel_filePropertiesButton.setPreferredSize(new Dimension(10,0));

                        labelMetaInfoContainer.setText("No metadata loaded... Rotate Image : ");
                        labelMetaContainer.setText("");
                        buttonMeta.setVisible(false);
                    }
                    repaint();
                }
                if (exifWhere()==0) {
                    labelMetaInfoContainer.setText("Metadata disabled... Rotate Image : ");
                }
                exifModel.fireTableDataChanged();

                // The preview fits into a 120 by 90 box (aspect 1.33). A 160 by 100 thumbnail
                // (aspect 1.6) is scaled to a width of 120, giving 120 by 75. A 90 by 120
                // thumbnail (aspect 0.75) is scaled to a height of 90, giving about 67 by 90. A -1
                // lets getScaledInstance keep the aspect ratio.
                w = 120;
                h = 90;

                if (exifWhere()==1){
                    tempThumb = ((GuiPhoto) selectedNode).getThumb();

                    double aspect_src = (1.0 * w / h);
                    double aspect_dst = (1.0
                            * tempThumb.getWidth(null) / tempThumb
                            .getHeight(null));

                    if (aspect_src <= aspect_dst) {
                        labelBigPreview.setIcon(new ImageIcon(tempThumb
                                .getScaledInstance(w, -1, Image.SCALE_SMOOTH)));
                    } else {
                        labelBigPreview.setIcon(new ImageIcon(tempThumb
                                .getScaledInstance(-1, h, Image.SCALE_SMOOTH)));
                    }
                }

            } catch (Exception e){
                // On any failure above the strip is collapsed, and the preview is still drawn from
                // the thumbnail with the faster default scaling.
                panel_filePropertiesButton.setMinimumSize(new Dimension(10,0));
                panel_filePropertiesButton.setPreferredSize(new Dimension(10,0));
                repaint();

                tempThumb = ((GuiPhoto) selectedNode).getThumb();

                w = 120;
                h = 90;

                if (exifWhere()==1){
                    double aspect_src = (1.0 * w / h);
                    double aspect_dst = (1.0
                            * tempThumb.getWidth(null) / tempThumb
                            .getHeight(null));

                    if (aspect_src <= aspect_dst) {
                        labelBigPreview.setIcon(new ImageIcon(tempThumb
                                .getScaledInstance(w, -1, Image.SCALE_DEFAULT)));
                    } else {
                        labelBigPreview.setIcon(new ImageIcon(tempThumb
                                .getScaledInstance(-1, h, Image.SCALE_DEFAULT)));
                    }
                }
            }
        }
        // Root selected: the dialog is hidden, the strip collapsed and the labels reset to the
        // no-metadata text.
        if (selectedNode == projectRoot) {
            if (exifWhere()==2) {
                exifDialog.setVisible(false);
                labelMetaInfoContainer.setText("No metadata loaded... Rotate Image : ");
                labelMetaContainer.setText("");
            }
            if ( exifWhere()==1 ){
                panel_filePropertiesButton.setMinimumSize(new Dimension(10,0));
                panel_filePropertiesButton.setPreferredSize(new Dimension(10,0));

                labelMetaInfoContainer.setText("No metadata loaded... Rotate Image : ");
                labelMetaContainer.setText("");
                buttonMeta.setVisible(false);
            }

            repaint();
        }
    }

    /**
     * This method shows a preview of the current workflow process.
     */
    void projectPreview() {
	// A photo without a file name and any folder are rejected with a message. A null selectedNode
	// passes both checks and ends in the "No photo selected!" branch further down.
	if (selectedNode instanceof Photo && ((Photo)selectedNode).getFilename() == null) {
	    new MessageDialog(this, "Gallery Constructor", "No photo selected!", "You have to select a photo in your project before previewing the workflow.");
	    return;
	}
        if (selectedNode instanceof Folder) {
	    new MessageDialog(this, "Gallery Constructor", "No photo selected!", "You have to select a photo in your project before previewing the workflow.");
	    return;
	}
    	// The project's operation list is refilled from the image tab (reader, transforms in
    	// order, writer if set), so the preview runs exactly what is shown in the panels.
    	project.flushTransformOps();
	project.addTransformOp( (ImageFormat)pluginReader.getContent() );

	for(int count = 0; count < pluginWorkflow.size(); count++) {
	    PluginContainer cont = (PluginContainer)pluginWorkflow.get(count);
	    ImageTransform transform = (ImageTransform)cont.getContent();
	    project.addTransformOp(transform);
	}

	if (pluginWriter != null) {
	    project.addTransformOp( (ImageFormat)pluginWriter.getContent() );
        }

	// The workflow object is started on its own thread, and perform is also called directly below
	// for the selected photo.
	ImageWorkflow imageWorkflow = new ImageWorkflow(gc, true, false);
	Thread workflowStarter = new Thread(imageWorkflow,"ImageWorkflow");
	workflowStarter.start();

	// The preview starts at 640 by 480, clamped to the screen. With a result image it grows to the
	// image plus 50 by 70, capped at the screen minus 30 by 50: an 800 by 600 image on a 1024 by
	// 768 screen gives 850 by 670, centred at (87, 49).
	int previewWidth = 640;
	int previewHeight = 480;

	WorkflowPreview preview = new WorkflowPreview();
	preview.pack();
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	Dimension frameSize = new Dimension(previewWidth,previewHeight);
	preview.setSize(frameSize);
	if (frameSize.height > screenSize.height) {
	    frameSize.height = screenSize.height;
	}
	if (frameSize.width > screenSize.width) {
	    frameSize.width = screenSize.width;
	}
	preview.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	preview.setLabel("Nothing to show!");

	BufferedImage bufferedImage = null;
	String filename = null;
	if (selectedNode instanceof Photo) {
	    filename = ((Photo)selectedNode).getFilename();
	}
	if (filename != null) {
	    bufferedImage = imageWorkflow.perform( (Photo)selectedNode, null);
	    if (bufferedImage == null) {
		preview.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		preview.setVisible(true);
		preview.setLabel("Error in the workflow process!");
	    }
	    else {
		preview.setIcon(new ImageIcon(bufferedImage));
		frameSize = new Dimension(bufferedImage.getWidth()+50,bufferedImage.getHeight()+70);
		if (frameSize.height > screenSize.height - 50) {
		    frameSize.height = screenSize.height - 50;
		}
		if (frameSize.width > screenSize.width - 30) {
		    frameSize.width = screenSize.width - 30;
		}
		preview.setSize(frameSize);
		preview.validate();
		preview.setLabel("");
	    }
	}
	else {
	    preview.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	    preview.setVisible(true);
	    preview.setLabel("No photo selected!");
	}

	preview.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	preview.setVisible(true);
	// Cached build parameters are cleared once the preview window is showing.
	PluginUtils.clearBuildParameters();
    }

    /**
     * This method shows a thumbnail preview of the current workflow process.
     */
    void projectPreviewThumb() {
	// Differs from projectPreview only in reading the thumbnail lists into the thumbnail operation
	// list and passing true as the third ImageWorkflow argument.
	if (selectedNode instanceof Photo && ((Photo)selectedNode).getFilename() == null) {
	    new MessageDialog(this, "Gallery Constructor", "No photo selected!", "You have to select a photo in your project before previewing the workflow.");
	    return;
	}
        if (selectedNode instanceof Folder) {
	    new MessageDialog(this, "Gallery Constructor", "No photo selected!", "You have to select a photo in your project before previewing the workflow.");
	    return;
	}
    	project.flushThumbTransformOps();
	project.addThumbTransformOp( (ImageFormat)pluginReaderThumb.getContent() );

	for(int count = 0; count < pluginWorkflowThumb.size(); count++) {
	    PluginContainer cont = (PluginContainer)pluginWorkflowThumb.get(count);
	    ImageTransform transform = (ImageTransform)cont.getContent();
	    project.addThumbTransformOp(transform);
	}

	if (pluginWriterThumb != null) {
	    project.addThumbTransformOp( (ImageFormat)pluginWriterThumb.getContent() );
        }

	ImageWorkflow imageWorkflow = new ImageWorkflow(gc, true, true);
	Thread workflowStarter = new Thread(imageWorkflow,"ImageWorkflow");
	workflowStarter.start();

	int previewWidth = 640;
	int previewHeight = 480;

	WorkflowPreview preview = new WorkflowPreview();
	preview.pack();
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	Dimension frameSize = new Dimension(previewWidth,previewHeight);
	preview.setSize(frameSize);
	if (frameSize.height > screenSize.height) {
	    frameSize.height = screenSize.height;
	}
	if (frameSize.width > screenSize.width) {
	    frameSize.width = screenSize.width;
	}
	preview.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	preview.setLabel("Nothing to show!");

	BufferedImage bufferedImage = null;
	String filename = null;
	if (selectedNode instanceof Photo) {
	    filename = ((Photo)selectedNode).getFilename();
	}
	if (filename != null) {
	    bufferedImage = imageWorkflow.perform( (Photo)selectedNode, null);
	    if (bufferedImage == null) {
		preview.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		preview.setVisible(true);
		preview.setLabel("Error in the workflow process!");
	    }
	    else {
		preview.setIcon(new ImageIcon(bufferedImage));
		frameSize = new Dimension(bufferedImage.getWidth()+50,bufferedImage.getHeight()+70);
		if (frameSize.height > screenSize.height - 50) {
		    frameSize.height = screenSize.height - 50;
		}
		if (frameSize.width > screenSize.width - 30) {
		    frameSize.width = screenSize.width - 30;
		}
		preview.setSize(frameSize);
		preview.validate();
		preview.setLabel("");
	    }
	}
	else {
	    preview.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	    preview.setVisible(true);
	    preview.setLabel("No photo selected!");
	}

	preview.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	preview.setVisible(true);
	PluginUtils.clearBuildParameters();
    }

    /**
     * Clears the current thumbnail plugin panels and rebuilds them.
     */
    void rebuildProjectPluginsThumb() {
	// Same column layout as rebuildProjectPlugins, built from the thumbnail lists.
	panelPluginsthumb.removeAll();
	panelPluginsInProjectthumb.removeAll();

	panelPluginsthumb.add(new PluginContainer("Image transforms"), null);
	for (int count = 0; count < pluginTransformListThumb.size(); count++) {
	    panelPluginsthumb.add( (PluginContainer)pluginTransformListThumb.get(count), null);
	}
	panelPluginsthumb.add(new PluginContainer("File formats"), null);
	for (int count = 0; count < pluginImageIOListThumb.size(); count++) {
	    panelPluginsthumb.add( (PluginContainer)pluginImageIOListThumb.get(count), null);
	}

	panelPluginsInProjectthumb.add(new PluginContainer("Image Loader"), null);
	panelPluginsInProjectthumb.add(pluginReaderThumb);
	panelPluginsInProjectthumb.add(new PluginContainer("Image workflow"), null);
	for (int count = 0; count < pluginWorkflowThumb.size(); count++) {
	    panelPluginsInProjectthumb.add( (PluginContainer)pluginWorkflowThumb.get(count), null);
	}
	panelPluginsInProjectthumb.add(new PluginContainer("Image writer"), null);
	if (pluginWriterThumb != null) {
	    panelPluginsInProjectthumb.add(pluginWriterThumb, null);
	}
	panelPluginsthumb.revalidate();
	panelPluginsInProjectthumb.revalidate();
	panel_gallerypropertiesthumb.revalidate();
	panelPluginsthumb.repaint();
	panelPluginsInProjectthumb.repaint();
	panel_gallerypropertiesthumb.repaint();
    }

    /**
     * Adds the selected plugin to the thumbnail workflow.
     * A selected file format replaces the current thumbnail writer,
     * a selected transform is appended to the thumbnail workflow list.
     */
    void projectAddPluginThumb() {
	// Same moves as projectAddPlugin on the thumbnail lists. An existing writer is appended before
	// the selected one is removed, so the captured index still points at the selected container.
	int index = pluginImageIOListThumb.indexOf(pluginSelectedThumb);
	if (pluginSelectedThumb != null) {
	    pluginSelectedThumb.getTopPanel().setBackground(pluginDefaultBGColor);
	}
	if (index != -1) {
	    if (pluginWriterThumb != null) {
		pluginImageIOListThumb.add(pluginWriterThumb);
		pluginWriterThumb = pluginSelectedThumb;
		pluginImageIOListThumb.remove(index);
	    }
	    else {
		pluginWriterThumb = pluginSelectedThumb;
		pluginImageIOListThumb.remove(index);
	    }
	}
	index = pluginTransformListThumb.indexOf(pluginSelectedThumb);
	if (index != -1) {
	    PluginContainer tempPlugin = (PluginContainer)pluginTransformListThumb.remove(index);
	    pluginWorkflowThumb.add(tempPlugin);
	}
	pluginSelectedThumb = null;
	rebuildProjectPluginsThumb();
    }

    /**
     * This method removes a thumbnail plugin from the workflow list.
     */
    void projectRemovePluginThumb() {
	// Reverses an add in the thumbnail tab: a transform goes back to the end of the available
	// list, and the writer returns to the formats list.
	int index = pluginWorkflowThumb.indexOf(pluginSelectedThumb);
	if (pluginSelectedThumb != null) {
	    pluginSelectedThumb.getTopPanel().setBackground(pluginDefaultBGColor);
	}
	if (index != -1) {
	    PluginContainer tempPlugin = null;
	    tempPlugin = (PluginContainer)pluginWorkflowThumb.remove(index);
	    pluginTransformListThumb.add(tempPlugin);
	}
	if (pluginWriterThumb != null && pluginWriterThumb == pluginSelectedThumb) {
	    pluginImageIOListThumb.add(pluginWriterThumb);
	    pluginWriterThumb = null;
	}
	pluginSelectedThumb = null;
	rebuildProjectPluginsThumb();
    }

    /**
     * This method moves a thumbnail transform op to a previous position in the workflow list.
     */
    void projectMovePrevThumb() {
	// At index 0 nothing moves, but the panels are rebuilt anyway.
	if (pluginSelectedThumb != null) {
	    int index = pluginWorkflowThumb.indexOf(pluginSelectedThumb);
	    if (index != -1) {
		PluginContainer tempPlugin = null;
		if (index > 0) {
		    tempPlugin = (PluginContainer)pluginWorkflowThumb.remove(index);
		    pluginWorkflowThumb.add(index-1, tempPlugin);
		}
	    }
	    rebuildProjectPluginsThumb();
	}
    }

    /**
     * This method moves a thumbnail transform op to a next position in the workflow list.
     */
    void projectMoveNextThumb() {
	// The last workflow transform stays in place; the panels are rebuilt anyway.
	if (pluginSelectedThumb != null) {
	    int index = pluginWorkflowThumb.indexOf(pluginSelectedThumb);
	    if (index != -1) {
		PluginContainer tempPlugin = null;
		if (index < pluginWorkflowThumb.size()-1) {
		    tempPlugin = (PluginContainer)pluginWorkflowThumb.remove(index);
		    pluginWorkflowThumb.add(index+1, tempPlugin);
		}
	    }
	    rebuildProjectPluginsThumb();
	}
    }

    /**
     * This method builds the project.
     * Depending on how the method was invoked, a build dialog is displayed before the build process is started.
     * @param really  if true, build directly; otherwise show the build dialog
     * @param folder  builds the project under this folder;
     *                if this parameter is null, the whole project will be build.
     * @param keep    for a folder build, selects build mode 2 instead of 0
     */
    public void projectBuild(boolean really, Folder folder, boolean keep) {
	// The build backup is written on every call, including when only the dialog is opened. It is
	// saved through projectSaveProject(File), which also refreshes the project's operation lists
	// from the panels.
	projectSaveProject(new File(new StringBuffer("cache").append(File.separator)
	    .append("b_back.xml").toString()));
	progressFrame.setDefaults();
	if (really) {
	    // Build path: the override check box selects originals, a blank destination directory
	    // aborts with a message, then both operation lists are refilled (reader, transforms,
	    // writer) before gc.build starts. Mode 0 builds the whole project or one folder, and mode
	    // 2 is used for a folder build with keep.
	    if (workflowOverrideCheck.isSelected()) {
		project.setUseOriginals(true);
	    }
	    else {
		project.setUseOriginals(false);
	    }
	    String destDir = (String)project.getTemplateParameter("Project destination directory").getParameter();
	    if (destDir.length() == 0) {
		new MessageDialog(this, "Gallery Constructor", "No destination directory set", "You have to set a destination directory before trying to build the project! Select the 'Gallery Template' tab and set a valid value.");
		return;
	    }
	    project.flushTransformOps();
	    project.setPaused(false);
	    project.addTransformOp( (ImageFormat)pluginReader.getContent() );
	    for(int count = 0; count < pluginWorkflow.size(); count++) {
		PluginContainer cont = (PluginContainer)pluginWorkflow.get(count);
		ImageTransform transform = (ImageTransform)cont.getContent();
		project.addTransformOp(transform);
	    }
	    if (pluginWriter != null) {
		project.addTransformOp( (ImageFormat)pluginWriter.getContent() );
	    }
	    project.flushThumbTransformOps();
	    project.addThumbTransformOp( (ImageFormat)pluginReaderThumb.getContent() );
	    for(int count = 0; count < pluginWorkflowThumb.size(); count++) {
		PluginContainer cont = (PluginContainer)pluginWorkflowThumb.get(count);
		ImageTransform transform = (ImageTransform)cont.getContent();
		project.addThumbTransformOp(transform);
	    }
	    if (pluginWriterThumb != null) {
		project.addThumbTransformOp( (ImageFormat)pluginWriterThumb.getContent() );
	    }

	    if (folder==null) gc.build(0, null);
	    else {
		if (keep)
			gc.build(2, folder);
		else
			gc.build(0, folder);
	    }
	}
	else {
	    // Without really, only the dialog is opened, given the same folder and keep values.
	    new BuildDialog(this, folder, keep);
	}
    }

    /**
     * Moves the current transform operations and the file writer back to
     * the list of plugins.
     */
    public void purgeWorkflowImage() {
	// Moves every workflow transform back to the end of the available list, keeping their order:
	// available [A, B] and workflow [C, D] become [A, B, C, D]. The writer also returns to the
	// formats list.
	while (pluginWorkflow.size() > 0) {
	    pluginTransformList.add( pluginWorkflow.remove(0) );
	}
	if (pluginWriter != null) {
	    pluginImageIOList.add(pluginWriter);
	    pluginWriter = null;
	}
	}

    /**
     * Rebuilds the workflow with the saved workflow given by comboWorkflows.getSelectedItem().
     * The last combo entry saves the current workflow instead, the second last one does nothing.
     */
    public void rebuildWorkflowImage() {
	// The sentinel entries are found by position because loadWorkflows always adds them last.
	if (comboWorkflows.getItemCount()-2 == comboWorkflows.getSelectedIndex()) {
	    return;
	}
	else
	if (comboWorkflows.getItemCount()-1 == comboWorkflows.getSelectedIndex()) {
		// The workflow directory is created before the chooser opens, so the chooser can start in
		// it. The approve button is relabelled Save on an open dialog, and the chosen name is used
		// as typed, without adding .xml.
		new File(project.workflowImageDirectory).mkdirs();
		JFileChooser chooser = new JFileChooser(project.workflowImageDirectory);
		chooser.setDialogTitle("Save the current workflow as ...");
		chooser.setApproveButtonText("Save");
		chooser.setFileFilter( new javax.swing.filechooser.FileFilter() {
		    // Extensions match case-insensitively, so "Flow.XML" passes. Directories are accepted
		    // so the user can navigate into them.
		    final String[] extensions = { "xml" };
		    public boolean accept(File f) {
			if (f.isDirectory()) return true;
			for (int i=0; i<extensions.length; i++) {
				if (f.getName().toLowerCase().endsWith("."+extensions[i]))
					return true;
			}
			return false;
		    }
		    public String getDescription() {
			return "*.xml";
		    }
		});
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
		    File file = chooser.getSelectedFile();
		    // Exports the plugin objects of the workflow in order, plus the writer's plugin or
		    // null.
		    ArrayList exportPlugins = new ArrayList();
		    for(int i = 0; i < pluginWorkflow.size(); i++) {
			exportPlugins.add(((PluginContainer) pluginWorkflow.get(i)).getContent());
		    }
		    if (!project.exportWorkflow(file.getAbsolutePath(), exportPlugins, pluginWriter == null ? null : (ImageFormat)pluginWriter.getContent()))
			new MessageDialog(this, "Gallery Constructor", "Workflow not saved!", file.getAbsolutePath() + " could not be written.");
		}
	}
	else {
	    // The combo entry is a bare file name, appended directly to the workflow directory path.
	    String workflowName = (String)comboWorkflows.getSelectedItem();
	    currentWorkflowImage = new StringBuffer(String.valueOf(project.workflowImageDirectory)).append(workflowName).toString();
	    loadWorkflowImage();
	}
	// Refilling the combo lists any file just saved.
	loadWorkflows();
    }

    /**
     * This method loads the workflow given by the variable currentWorkflowImage into the current workflow list.
     */
    public void loadWorkflowImage() {
	// Clears the current workflow back to the available lists, then imports the file at
	// currentWorkflowImage.
	purgeWorkflowImage();
	boolean found = false;
	ArrayList array = project.importWorkflow(currentWorkflowImage);
	loadWorkflowImage(array);
    }

    /* Parses an ArrayList with configured plugins for the current workflow.
     *
     * @param array The array with the configured plugins
     */
    public void loadWorkflowImage(ArrayList array) {
	// Each array entry is a map with a "name" key plus parameter keys. For each entry, available
	// transforms and formats whose getPluginName equals the name receive every key and value
	// through setParameter, including "name" itself. A matched transform is appended to the
	// workflow, so the workflow follows the array order, and a matched format becomes the writer.
	for (int count = 0; count < array.size(); count++) {
	    for(int pos = 0; pos < pluginTransformList.size(); pos++) {
		PluginContainer cont = (PluginContainer)pluginTransformList.get(pos);
		GCPlugin plugin = cont.getContent();
		if (((Comparable)plugin.getPluginName()).compareTo( ((HashMap)array.get(count)).get("name") ) == 0) {
		    HashMap hashMap = (HashMap)array.get(count);
		    Iterator iter = hashMap.keySet().iterator();
		    while(iter.hasNext()) {
			Object next = iter.next();
			plugin.setParameter((String)next, (String)hashMap.get(next));
		    }
		    int index = pluginTransformList.indexOf(cont);
		    if (index != -1) {
			if (plugin instanceof ImageTransform) {
			    PluginContainer tempPlugin = (PluginContainer)pluginTransformList.remove(index);
			    pluginWorkflow.add(tempPlugin);
			}
		    }
		}
	    }
	    for(int pos = 0; pos < pluginImageIOList.size(); pos++) {
		PluginContainer cont = (PluginContainer)pluginImageIOList.get(pos);
		GCPlugin plugin = cont.getContent();
		if (((Comparable)plugin.getPluginName()).compareTo( ((HashMap)array.get(count)).get("name") ) == 0) {
		    HashMap hashMap = (HashMap)array.get(count);
		    Iterator iter = hashMap.keySet().iterator();
		    while(iter.hasNext()) {
			Object next = iter.next();
			plugin.setParameter((String)next, (String)hashMap.get(next));
		    }
		    int index = pluginImageIOList.indexOf(cont);
		    if (index != -1) {
			if (plugin instanceof ImageFormat) {
			    PluginContainer tempPlugin = (PluginContainer)pluginImageIOList.remove(index);
			    pluginWriter = tempPlugin;
			}
		    }
		}
	    }
	}
	rebuildProjectPlugins();
    }

    // ###################
    // THUMBNAIL WORKFLOW
    // ###################

    /**
     * Moves the current transform operations and the file writer back to
     * the list of plugins.
     */
    public void purgeWorkflowThumb() {
	// Thumbnail twin of purgeWorkflowImage, acting on the Thumb lists.
	while (pluginWorkflowThumb.size() > 0) {
	    pluginTransformListThumb.add( pluginWorkflowThumb.remove(0) );
	}
	if (pluginWriterThumb != null) {
	    pluginImageIOListThumb.add(pluginWriterThumb);
	    pluginWriterThumb = null;
	}
    }

    /**
     * Rebuilds the thumbnail workflow with the saved workflow given by comboWorkflowsthumb.getSelectedItem().
     * The last combo entry saves the current thumbnail workflow instead, the second last one does nothing.
     */
    public void rebuildWorkflowThumb() {
	// Thumbnail twin of rebuildWorkflowImage, using the thumbnail workflow directory, the
	// thumbnail lists and the thumbnail writer.
	if (comboWorkflowsthumb.getItemCount()-2 == comboWorkflowsthumb.getSelectedIndex()) {
	    return;
	}
	else
	if (comboWorkflowsthumb.getItemCount()-1 == comboWorkflowsthumb.getSelectedIndex()) {
		new File(project.workflowThumbnailDirectory).mkdirs();
		JFileChooser chooser = new JFileChooser(project.workflowThumbnailDirectory);
		chooser.setDialogTitle("Save the current workflow as ...");
		chooser.setApproveButtonText("Save");
		chooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
			final String[] extensions = { "xml" };
			public boolean accept(File f) {
				if (f.isDirectory()) return true;
				for (int i=0; i<extensions.length; i++)
					if (f.getName().toLowerCase().endsWith("."+extensions[i]))
						return true;
				return false;
			}
			public String getDescription() { return "*.xml"; }
		});
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
		    File file = chooser.getSelectedFile();
		    ArrayList exportPlugins = new ArrayList();
		    for(int i = 0; i < pluginWorkflowThumb.size(); i++) {
			exportPlugins.add(((PluginContainer) pluginWorkflowThumb.get(i)).getContent());
		    }
		    if (!project.exportWorkflow(file.getAbsolutePath(), exportPlugins, pluginWriterThumb == null ? null : (ImageFormat)pluginWriterThumb.getContent()))
			new MessageDialog(this, "Gallery Constructor", "Workflow not saved!", file.getAbsolutePath() + " could not be written.");
		}
	}
	else {
	    String workflowName = (String)comboWorkflowsthumb.getSelectedItem();
	    currentWorkflowThumb = new StringBuffer(String.valueOf(project.workflowThumbnailDirectory)).append(workflowName).toString();
	    loadWorkflowThumb();
	}
	loadWorkflowsThumb();
    }

	/**
	 * Clears the thumbnail workflow back to its available lists and imports the file at
	 * currentWorkflowThumb.
	 */
	public void loadWorkflowThumb() {
		purgeWorkflowThumb();
		boolean found = false;
		ArrayList array = project.importWorkflow(currentWorkflowThumb);
		loadWorkflowThumb(array);
	}

	/**
	 * Matches each imported entry against the thumbnail lists by plugin name, applies its
	 * parameters, and moves matches into the thumbnail workflow or writer, as
	 * loadWorkflowImage(ArrayList) does for images.
	 */
	public void loadWorkflowThumb(ArrayList array) {

		for (int count = 0; count < array.size(); count++) {

			for (int pos = 0; pos < pluginTransformListThumb.size(); pos++) {
				PluginContainer cont = (PluginContainer) pluginTransformListThumb.get(pos);
				GCPlugin plugin = cont.getContent();
				if (((Comparable) plugin.getPluginName()).compareTo(((HashMap) array.get(count)).get("name")) == 0) {
					HashMap hashMap = ((HashMap) array.get(count));
					Iterator iter = hashMap.keySet().iterator();
					while (iter.hasNext()) {
						Object next = iter.next();
						plugin.setParameter((String) next, (String) hashMap.get(next));
					}
					int index = pluginTransformListThumb.indexOf(cont);
					if (index != -1) {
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
		// The filter accepts directories and names ending in .xml in any case. The chosen
		// directory is remembered before the file is loaded.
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

	/**
	 * The root's items are cleared before parsing, so a failed load leaves an empty tree.
	 * Selecting the project's template can fire the combo listener and load the template's
	 * workflow files; importWorkflows runs afterwards, so the workflows stored in the project file
	 * take effect last.
	 */
	void projectLoadProject(File file) {
		try {
			project.getRootFolder().getItemCollection().clear();
			project.buildProjectFromXML(file.getAbsolutePath());
			comboBoxTemplateSelected.setSelectedItem(project.getTemplate());

			importWorkflows(file.getAbsolutePath());

		} catch (GCException e) {
			new MessageDialog(this, "Gallery Constructor",
					"Error while loading a project",
					"The file you were trying to load was not a valid Gallery Constructor project file. It may have been an another xml-file which you have selected or it is corrupted.");
			return;
		}
		// Only a successful load reaches the recent list; the table then shows the root and all
		// thumbnails are queued again.
		maintainMenus(file.getAbsolutePath());
		folderModel.setFolder((GuiFolder) project.getRootFolder());
		loadThumbnails((GuiFolder) project.getRootFolder());
		projectUpdate();
	}

	/**
	 * Reads the Workflow-image and Workflow-thumbnail sections of a project file. For each one,
	 * the current workflow is purged and the section's entries are applied through
	 * loadWorkflow*(ArrayList). Any exception ends the method silently, leaving whatever steps had
	 * already run in effect.
	 */
	public void importWorkflows(String filename) {
		try {
			Document document = project.importDOMTree(new File(filename));
			ArrayList listImage = new ArrayList();
			ArrayList listThumb = new ArrayList();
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
	 * Walks the folder tree depth first and queues every photo with its file path for thumbnail
	 * loading.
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
		// The drop frame gets the same handler as the main window.
		new DropFrame(dropTransferHandler, this);
		setState(JFrame.ICONIFIED);
	}

	/**
	 * Saves the current project definition to xml file.
	 */
	void projectSaveProject() {
		// Uses a save dialog with the same .xml filter as loading; the directory is remembered
		// before the file is written.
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
		// The project's operation lists are refreshed from the panels first, so the saved DOM
		// reflects both workflow tabs exactly as shown.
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

		// A missing .xml suffix is added, compared case-insensitively: "trip" is written as
		// "trip.xml", while "Trip.XML" is kept as it is.
		String filename = file.getAbsolutePath();
		if (!filename.toLowerCase().endsWith(".xml")) {
			filename += ".xml";
		}
		// The recent list is updated before writing, so it changes even if the write then fails.
		// Backup paths are left out by maintainMenus itself.
		maintainMenus(filename);
		Document document = project.buildDOMTree(false, 0);
		if (!project.buildXMLFromDOM(document, filename)) {
			new MessageDialog(this, "Gallery Constructor", "Project not saved!", filename + " could not be written.");
		}
	}

	public void projectTransform() {
	}

	/**
	 * Only forwards to the splash screen when one exists.
	 */
	public void setSplashText(String string) {
		if (splash != null) {
			splash.setText(string);
		}
	}

	/**
	 * Run is called as a runnable
	 */
	public void run() {
		// The project is fetched before jbInit, which depends on it. An exception from jbInit is
		// swallowed, so the frame is still centred and shown in whatever state setup reached.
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
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		setLocation((screenSize.width - frameSize.width) / 2,
				(screenSize.height - frameSize.height) / 2);
		// In wizard mode the frame is not shown; projectWizard opens the wizard and keeps this
		// frame hidden.
		if (wizard) {
			projectWizard();
		} else {
			this.setVisible(true);
		}
	}

	/**
	 * After the normal paint, the overlay is drawn whenever one of the two view cards is selected.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		if (cards.getSelectedIndex()==0 || cards.getSelectedIndex()==1)
			doPaint(g);
	}

	/**
	 * Draws straight onto the scroll pane's graphics after Swing has painted. The list card fills
	 * the area below the table rows with a blue panel and mattes: with a pane 600 high and a table
	 * 200 high, it fills from y 220 with a height of 380. A visible menu or popup shrinks the clip
	 * to one pixel, so the overlay does not paint over it.
	 */
	public void doPaint(Graphics g) {
		Graphics gr = scrollPane.getGraphics();
		if (cards.getSelectedIndex()==0 && jTabbedPane1.getSelectedComponent()==panel_fileproperties) {

			gr.setClip(0, table_fileproperties.getHeight() + 20, scrollPane.getWidth(), scrollPane
					.getHeight()
					- table_fileproperties.getHeight() - 20);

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
			gr.setColor(Color.WHITE);

			if (((GuiFolder) project.getRootFolder()).getSize() == 0) {
				gr.drawString("Empty project!",
						(scrollPane.getWidth() - fontm.stringWidth("Empty Project!")) / 2, scrollPane.getHeight() / 2);
			}
		}
		// Icon card with an empty project: the matte is centred horizontally and placed 4/9 of the
		// way down the free space (a view 450 high and a matte 90 high gives y 160), with the
		// version image in the bottom right corner.
		if (cards.getSelectedIndex()==1 && jTabbedPane1.getSelectedComponent()==panel_fileproperties) {
			gr.setClip(0, 0, iconView.getWidth(), iconView.getHeight());
			if (jMenuFile.isPopupMenuVisible() || popup.isVisible() || jMenuProject.isPopupMenuVisible()) {
				gr.setClip(1, 1, 1, 1);
			}

			gr.setColor(Color.WHITE);

			if (((GuiFolder) project.getRootFolder()).getSize() == 0) {
				gr.drawImage(iconMatte.getImage(),
						(iconView.getWidth() - iconMatte.getIconWidth()) / 2,
						(4*iconView.getHeight() - 4*iconMatte.getIconHeight()) / 9, null);
				gr.drawImage(iconVersionMatte.getImage(),
						iconView.getWidth() - iconVersionMatte.getIconWidth(),
						iconView.getHeight() - iconVersionMatte.getIconHeight(), null);

			}
		}
	}

	/**
	 * A selected folder is moved within its parent's item list; a selected photo within the target
	 * folder. The first item does not move, but the views are refreshed whenever the node is
	 * found.
	 */
	public void projectMoveUp() {
		ArrayList items = null;
		if (selectedFolder == selectedNode) {
			TreePath selection = jTree1.getSelectionPath();
			Object obj = selection.getParentPath().getLastPathComponent();
			if (!(obj instanceof GuiFolder))
				return;
			items = (ArrayList) ((GuiFolder) obj).getItemCollection();
		} else
			items = (ArrayList) selectedFolder.getItemCollection();
		int index = items.indexOf(selectedNode);
		if (index != -1) {
			if (index > 0) {
				Object holder = items.remove(index);
				items.add(index - 1, holder);
			}
			projectUpdate();
		}
	}

	/**
	 * Mirror of projectMoveUp; the last item does not move.
	 */
	public void projectMoveDown() {
		ArrayList items = null;
		if (selectedFolder == selectedNode) {
			TreePath selection = jTree1.getSelectionPath();
			Object obj = selection.getParentPath().getLastPathComponent();
			if (!(obj instanceof GuiFolder))
				return;
			items = (ArrayList) ((GuiFolder) obj).getItemCollection();
		} else
			items = (ArrayList) selectedFolder.getItemCollection();
		int index = items.indexOf(selectedNode);
		if (index != -1) {
			if (index < items.size() - 1) {
				Object holder = items.remove(index);
				items.add(index + 1, holder);
			}
			projectUpdate();
		}
	}

	/**
	 * Adds dropped files to the target folder through the same path as the Add button, but without
	 * resetting filesIgnored or showing the warning.
	 */
	public void dropFiles(File[] droppedFiles) {
		projectAddFiles(selectedFolder, droppedFiles);
		projectUpdate();
	}

	/**
	 * FTP-account Management ** Methods communicate with Project about
	 * FTP-account
	 * 
	 */

	public void setFTPEnabled(boolean onOFF) {
		// This and the three setters below pass options straight to the project without any GUI
		// change.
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
		// Picks the help text from the selected main tab; the photos tab uses a longer text while
		// the root is empty.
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
		// The cache directory is created on demand, because the recent list and the backups live
		// there.
		if (!(new File("cache").exists())) {
			new File("cache").mkdir();
		}

		// Removes recent entries at index 6 until only the eight fixed items remain (Load, Save,
		// separator, Wizard, Browser, separator, final separator, Exit). Three old entries give 11
		// items, and three removals bring it back to 8.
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
				// Only the first five lines become menu items, inserted from index 6 on. A
				// JMenuItem's action command defaults to its text, so each item reloads the path
				// it shows.
				while ((s = in.readLine()) != null) {
					if (count < 5) {
						newMenuItem = new JMenuItem(s);
						menu.insert(newMenuItem, pos + count);
						newMenuItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								projectLoadProject(new File(e.getActionCommand()));
							}
						});
					}
					count++;
				}
				in.close();
			} catch (IOException e) {
			}
		} else {
			JMenuItem empty = new JMenuItem("No recent files");
			empty.setEnabled(false);
			// In the recent block's place, so the trim above removes it again.
			menu.insert(empty, 6);
		}
	}

	/**
	 * Keeps latest.dat as a most-recent-first list: lines whose files no longer exist are dropped,
	 * and the path moves to the front if present or is inserted there if not. From [A, B, C],
	 * opening B gives [B, A, C] and opening D gives [D, A, B, C]. The file is rewritten and the
	 * File menu rebuilt. The two backup files never enter the list.
	 */
	public void maintainMenus(String path) {//if file is ok and loaded ok add it to latest file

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
				while ((s = in.readLine()) != null) {
					if ((new File(s)).exists())
						array.add(s);
				}
				for (int i = 0; i < array.size(); i++) {
					if (((String) array.get(i)).compareTo(path) == 0) {
						index = i;
						found = true;
					}
				}
				if (found)
					array.add(0, array.remove(index));
				else
					array.add(0, path);
				in.close();
			} else {
				array.add(path);
			}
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

    /**
     * Type 2 first collects tag names from the photo returned by project.findPhoto(null, true) if
     * none are known yet, then hides the waiting frame while the custom dialog asks for a pattern.
     * A null or empty pattern cancels the import.
     */
    public void importDescription(int type) {
	WaitingFrame w = new WaitingFrame("Importing descriptions, please wait!");
	String syntax = null;
	if (type==2) {
	    if (metadataList.size()==0) {
		Photo photo = project.findPhoto(null,true);
		try {
		    Iterator tags = PluginUtils.getPluginGenericLoader().getMetadata(new File(photo.getFilename())).keySet().iterator();
		    while (tags.hasNext()) {
			String name = (String)tags.next();
			System.out.println(name);
			addMetadataName(name);
		    }
		}
		catch (Exception ignored) {}
	    }
	    w.setVisible(false);
	    CustomExifDialog c = new CustomExifDialog(this);
	    c.setVisible(true);
	    w.setVisible(true);
	    syntax = c.getSyntax();
	    if (syntax==null || syntax.length()==0) {
		w.setVisible(false);
		return;
	    }
	}

	// Shows and repaints the waiting frame before the import below runs, so its hide comes last.
	w.setVisible(true);
	w.validate();
	((JPanel)w.getContentPane()).paintImmediately(((JPanel)w.getContentPane()).getBounds());
	importDescription(type, syntax, project.getRootFolder(), w, 0);
	projectUpdate();
    }

    /**
     * Sets descriptions for every photo in the folder tree from its metadata. Type 0 joins the two
     * values, for example "1/250" and "F5.6" give "1/250 @ F5.6", and is skipped when either value
     * is missing. Type 1 copies the Date/Time value as it is. Only the top-level call (depth 0)
     * hides the waiting frame.
     */
    public void importDescription(int type, String syntax, Folder folder, WaitingFrame w, int depth) {
	ArrayList list = (ArrayList)folder.getItemCollection();
	for (int i=0; i<list.size(); i++) {
	    if (list.get(i) instanceof Photo) {
		Photo photo = (Photo)list.get(i);
		HashMap hash = PluginUtils.getPluginGenericLoader().getMetadata(new File(photo.getFilename()));
		if (hash!=null) {
		    if (type==0 && hash.get("Shutter Speed Value")!=null && hash.get("Aperture Value")!=null)
			photo.setDesc(new StringBuffer(String.valueOf((String)hash.get("Shutter Speed Value"))).append(" @ ").append((String)hash.get("Aperture Value")).toString());
		    if (type==1)
			photo.setDesc((String)hash.get("Date/Time"));
		    if (type==2) {
			try {
			    // replace every $[tag] in the syntax with the photo's metadata value
			    String desc=new String(syntax);
			    while (desc.indexOf("$[")!=-1) {
				int start = desc.indexOf("$[");
				int end = desc.indexOf("]", start);
				String meta = desc.substring(start+2, end);
				String in;
				if (hash.get(meta)!=null)
				    in = (String)hash.get(meta);
				else in = "";
				desc = new StringBuffer(String.valueOf(desc.substring(0, start))).append(in).append(desc.substring(end+1, desc.length())).toString();
			    }
			    photo.setDesc(desc);
			}
			catch (Exception e) {
			    e.printStackTrace();
			}
		    }
		}
	    }
	    if (list.get(i) instanceof Folder)
		importDescription(type, syntax, (Folder)list.get(i), w, depth+1);
	}

	if (depth==0) {
	    w.setVisible(false);
	    w=null;
	}
    }

    /**
     * Sorts the whole tree recursively from the root, then refreshes the views.
     */
    public void projectSort(int type) {
	projectSort(type, project.getRootFolder(), true);
	projectUpdate();
    }

    /**
     * Both comparators compare folders by name. Photos are compared by file path in type 0 and by
     * display name in type 1. String.compareTo is case-sensitive, so "B.jpg" sorts before "a.jpg",
     * and folders and photos are mixed by these keys. Collections.sort is stable, so equal keys
     * keep their order.
     */
    public void projectSort(int type, Folder folder, boolean recursive) {

	ArrayList list = (ArrayList)folder.getItemCollection();

	// sorting by filename
	if (type==0)
	    Collections.sort(list, new Comparator() {
		    public int compare(Object o1, Object o2) {
			String first=null;
			String second=null;
			if (o1 instanceof Photo)
			    first = ((Photo)o1).getFilename();
			if (o1 instanceof Folder)
			    first = ((Folder)o1).getName();
			if (o2 instanceof Photo)
			    second = ((Photo)o2).getFilename();
			if (o2 instanceof Folder)
			    second = ((Folder)o2).getName();
			return first.compareTo(second);
		    }
		});
	// sorting by name
	if (type==1)
	    Collections.sort(list, new Comparator() {
		    public int compare(Object o1, Object o2) {
			String first=null;
			String second=null;
			if (o1 instanceof Photo)
			    first = ((Photo)o1).getName();
			if (o1 instanceof Folder)
			    first = ((Folder)o1).getName();
			if (o2 instanceof Photo)
			    second = ((Photo)o2).getName();
			if (o2 instanceof Folder)
			    second = ((Folder)o2).getName();
			return first.compareTo(second);
		    }
		});

	if (recursive)
	    for (int i=0; i<list.size(); i++)
		if (list.get(i) instanceof Folder)
		    projectSort(type, (Folder)list.get(i), true);
    }

    /**
     * Empties the root, makes the root the selection and target, stops the thumbnail loader, and
     * reruns loadBigPreview so the metadata area switches to its root state.
     */
    public void projectClear(boolean confirm) {
	if (confirm) {
	    MessageDialog m = new MessageDialog(this,"Gallery Constructor");
	    if (!m.QuestionMessageDialog("Confirm delete","Are you sure you want to clear all files from project?"))
		return;
	}

	project.getRootFolder().getItemCollection().clear();
	selectedFolder=projectRoot;
	selectedNode=projectRoot;
	thumbnailLoader.cancel();
	jTree1.setSelectionRow(0);
	loadBigPreview();
	projectUpdate();
    }

    /**
     * The wizard is shown first, and the main frame is hidden behind it.
     */
    public void projectWizard() {
	Wizard wiz = new Wizard(this);
	wiz.projectTree.updateUI();
	wiz.setVisible(true);
	setVisible(false);
    }


    /**
     * An empty message is replaced by "No background processes.", and the text is always shown
     * after a fixed prefix.
     */
    public void setStatus(String text) {
	String tex = text;
	if (text.compareTo("")==0)
	    tex = "No background processes.";
	statusBar.setText(new StringBuffer("Gallery Constructor version 2.0 - ").append(tex).toString());
    }

    public boolean loadThumbs() {
	return jMenuLoadThumbs.isSelected();
    }

    /**
     * For a photo, the tree selection is rebuilt as the nearest folder on the current selection
     * path plus the photo. This needs a current tree selection, and the photo should belong to
     * that folder.
     */
    public void setSelectedNode(Object o) {
	selectedNode=o;
	projectUpdate();
	if (o instanceof GuiPhoto) {
	    TreePath path = jTree1.getSelectionPath();
	    while (!(path.getLastPathComponent() instanceof GuiFolder))
		path=path.getParentPath();
	    path=path.pathByAddingChild(o);
	    jTree1.setSelectionPath(path);
	    jTree1.scrollPathToVisible(path);
	    jTree1.updateUI();
	}
    }

    /**
     * The new path is the nearest folder on the current selection path plus o, so o is expected to
     * be a direct child of that folder, and a tree selection must exist.
     */
    public void setSelectedFolder(Object o) {
	selectedFolder=(GuiFolder)o;
	projectUpdate();

	if (o instanceof GuiFolder) {
	    TreePath path = jTree1.getSelectionPath();
	    while (!(path.getLastPathComponent() instanceof GuiFolder))
		path=path.getParentPath();
	    path=path.pathByAddingChild(o);
	    jTree1.setSelectionPath(path);
	    jTree1.scrollPathToVisible(path);
	    jTree1.updateUI();
	}
    }

    /**
     * A slideshow starts only if the target folder directly holds at least one Photo; photos in
     * subfolders do not count. The main frame and the metadata window are hidden while it runs.
     */
    public void projectStartSlideshow() {
	ArrayList list = (ArrayList)selectedFolder.getItemCollection();
	boolean hasPhoto = false;
	for (int i=0; i<list.size(); i++)
	    if (list.get(i) instanceof Photo)
		hasPhoto = true;
	if (hasPhoto) {
	    PluginUtils.clearBuildParameters();
	    exifDialog.setVisible(false);
	    SlideshowWindow s = new SlideshowWindow(selectedFolder);
	    s.setVisible(true);
	    setVisible(false);
	    s.begin();
	}
	else {
	    new MessageDialog(this,"Gallery Constructor","No photos in the selected folder","Please select a folder with some photos before trying to start the slideshow.");
	    return;
	}
    }

    public boolean getSlideshowShowInfo() {
	return jMenuSlideshowInfo.isSelected();
    }

    public boolean getSlideshowAuto() {
	return jMenuSlideshowAuto.isSelected();
    }

    public boolean getSlideshowLoop() {
	return jMenuSlideshowLoop.isSelected();
    }

    public boolean getSlideshowScaleUp() {
	return jMenuSlideshowScaleUp.isSelected();
    }

    /**
     * Returns the delay in seconds from the first selected radio item, or 5 when none is selected.
     */
    public int getSlideshowDelay() {
	if (jMenuSlideshowDelay1.isSelected())
	    return 1;
	if (jMenuSlideshowDelay2.isSelected())
	    return 2;
	if (jMenuSlideshowDelay3.isSelected())
	    return 3;
	if (jMenuSlideshowDelay5.isSelected())
	    return 5;
	if (jMenuSlideshowDelay10.isSelected())
	    return 10;
	if (jMenuSlideshowDelay30.isSelected())
	    return 30;
	if (jMenuSlideshowDelay60.isSelected())
	    return 60;
	return 5;
    }

    /**
     * 0 means nowhere, 1 the main window, and 2 the separate window, which is also the result when
     * no item is selected.
     */
    public int exifWhere() {
	if (jMenuExifWhereNo.isSelected())
	    return 0;
	if (jMenuExifWhereMain.isSelected())
	    return 1;
	return 2;
    }

    /**
     * gui.dat holds one keyword per line (for example "showinfo" or "noloop", and one delay line),
     * then "projectdir : " and "photodir : " lines when set. plugins.dat holds three lines per
     * check box found in each Options submenu: submenu title, item text, then true or false. Any
     * error is ignored.
     */
    public void dumpSettings() {
	try {
	    PrintWriter outs = new PrintWriter(new BufferedWriter(new FileWriter(new StringBuffer("cache").append(File.separator).append("gui.dat").toString())));



	    if (jMenuSlideshowInfo.isSelected())
		outs.println("showinfo");
	    else
		outs.println("noshowinfo");
	    if (jMenuSlideshowAuto.isSelected())
		outs.println("auto");
	    else
		outs.println("noauto");
	    if (jMenuSlideshowLoop.isSelected())
		outs.println("loop");
	    else
		outs.println("noloop");
	    if (jMenuSlideshowScaleUp.isSelected())
		outs.println("scaleup");
	    else
		outs.println("noscaleup");
	    if (jMenuSlideshowDelay1.isSelected())
		outs.println("delay1");
	    if (jMenuSlideshowDelay2.isSelected())
		outs.println("delay2");
	    if (jMenuSlideshowDelay3.isSelected())
		outs.println("delay3");
	    if (jMenuSlideshowDelay5.isSelected())
		outs.println("delay5");
	    if (jMenuSlideshowDelay10.isSelected())
		outs.println("delay10");
	    if (jMenuSlideshowDelay30.isSelected())
		outs.println("delay30");
	    if (jMenuSlideshowDelay60.isSelected())
		outs.println("delay60");

	    // some persistent data
	    if (lastProjectDir!=null && lastProjectDir.length()>0)
		outs.println(new StringBuffer("projectdir : ").append(lastProjectDir).toString());
	    if (lastPhotoDir!=null && lastPhotoDir.length()>0)
		outs.println(new StringBuffer("photodir : ").append(lastPhotoDir).toString());

	    outs.close();
	    outs = new PrintWriter(new BufferedWriter(new FileWriter(new StringBuffer("cache").append(File.separator).append("plugins.dat").toString())));
	    Component[] list = menuSettings.getMenuComponents();
	    for (int i=0; i<list.length; i++)
		if (list[i] instanceof JMenu) {
		    Component[] sub = ((JMenu)list[i]).getMenuComponents();
		    for (int j=0; j<sub.length; j++)
			if (sub[j] instanceof JCheckBoxMenuItem) {
			    JCheckBoxMenuItem item = (JCheckBoxMenuItem)sub[j];
			    outs.println(((JMenu)list[i]).getText());
			    outs.println(item.getText());
			    if (item.isSelected())
				outs.println("true");
			    else
				outs.println("false");
			}
		}
	    outs.close();
	}
	catch (Exception e) {}
    }

    /**
     * Replays gui.dat keyword by keyword, so unknown lines are ignored and later lines override
     * earlier ones. The substring offsets strip "projectdir : " (13 characters) and "photodir : "
     * (11 characters), and a saved directory is used only if it still exists.
     */
    public void getSettings() {
	try {
	    if (new File(new StringBuffer("cache").append(File.separator).append("gui.dat").toString()).exists()) {
	    BufferedReader in = new BufferedReader(new FileReader(new StringBuffer("cache").append(File.separator).append("gui.dat").toString()));
	    String line;
	    while ((line=in.readLine())!=null) {
		// skip the "projectdir : " / "photodir : " prefixes
		if (line.startsWith("projectdir")) {
		    String savedProjectDir = line.substring(13, line.length());
		    if (new File(savedProjectDir).exists())
			lastProjectDir = savedProjectDir;
		}
		if (line.startsWith("photodir")) {
		    String savedPhotoDir = line.substring(11, line.length());
		    if (new File(savedPhotoDir).exists())
			lastPhotoDir = savedPhotoDir;
		}
		if (line.compareTo("showinfo")==0)
		    jMenuSlideshowInfo.setSelected(true);
		if (line.compareTo("noshowinfo")==0)
		    jMenuSlideshowInfo.setSelected(false);
		if (line.compareTo("auto")==0)
		    jMenuSlideshowAuto.setSelected(true);
		if (line.compareTo("noauto")==0)
		    jMenuSlideshowAuto.setSelected(false);
		if (line.compareTo("loop")==0)
		    jMenuSlideshowLoop.setSelected(true);
		if (line.compareTo("noloop")==0)
		    jMenuSlideshowLoop.setSelected(false);
		if (line.compareTo("scaleup")==0)
		    jMenuSlideshowScaleUp.setSelected(true);
		if (line.compareTo("noscaleup")==0)
		    jMenuSlideshowScaleUp.setSelected(false);
		if (line.compareTo("delay1")==0)
		    jMenuSlideshowDelay1.setSelected(true);
		if (line.compareTo("delay2")==0)
		    jMenuSlideshowDelay2.setSelected(true);
		if (line.compareTo("delay3")==0)
		    jMenuSlideshowDelay3.setSelected(true);
		if (line.compareTo("delay5")==0)
		    jMenuSlideshowDelay5.setSelected(true);
		if (line.compareTo("delay10")==0)
		    jMenuSlideshowDelay10.setSelected(true);
		if (line.compareTo("delay30")==0)
		    jMenuSlideshowDelay30.setSelected(true);
		if (line.compareTo("delay60")==0)
		    jMenuSlideshowDelay60.setSelected(true);
	    }
	    in.close();
	    }
 	// plugins.dat is read in groups of three lines. A title matching an Options submenu consumes
 	// the next line as item text, and a matching check box consumes a third line as its value. An
 	// unknown title skips the two lines after it.
 	if (new File(new StringBuffer("cache").append(File.separator).append("plugins.dat").toString()).exists()) {
	    BufferedReader in = new BufferedReader(new FileReader(new StringBuffer("cache").append(File.separator).append("plugins.dat").toString()));
	    String line;
	    while ((line=in.readLine())!=null) {
		Component[] list = menuSettings.getMenuComponents();
		boolean found = false;
		for (int i=0; i<list.length; i++) {
		    if (list[i] instanceof JMenu) {
			JMenu item = (JMenu)list[i];
			if (item.getText().compareTo(line)==0) {
			    found = true;
			    line=in.readLine();
			    Component[] sub = item.getMenuComponents();
			    for (int j=0; j<sub.length; j++)
				if (sub[j] instanceof JCheckBoxMenuItem) {
				    JCheckBoxMenuItem subi = (JCheckBoxMenuItem)sub[j];
				    if (subi.getText().compareTo(line)==0) {
					line=in.readLine();
					if (line.compareTo("true")==0)
					    subi.setSelected(true);
					else
					    subi.setSelected(false);
				    }
				}
			}
		    }
		}
		// A group whose submenu is gone is skipped whole.
		if (!found) {
		    in.readLine();
		    in.readLine();
		}
	    }
	    in.close();
	}
	}
	catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Returns null when nothing is selected in the tree.
     */
    public TreePath getSelectedTreePath() {
	return jTree1.getSelectionPath();
    }

    /**
     * Only on Windows or macOS, and only if the user agrees, the built index page in the
     * destination directory is opened. The Windows command is tried first; if exec throws, as it
     * does when the program is missing, the macOS open command is tried, and a message is shown if
     * both fail.
     */
    public void buildFinished() {
	if (gc.isWindows() || gc.isMacOSX()) {
	    MessageDialog m = new MessageDialog(this,"Gallery Constructor");
	    if (m.QuestionMessageDialog("Gallery has been built!","Do you want to open the local copy in a web-browser?")) {

		String url = new StringBuffer(String.valueOf((String)project.getTemplateParameter("Project destination directory").getParameter())).append(File.separator).append(Project.FOLDER_INDEX).toString();

		String wincommand = new StringBuffer( "rundll32 url.dll,FileProtocolHandler " ).append(url).toString();
		String unixcommand = new StringBuffer( "/usr/bin/open ").append(url).toString();

		Runtime rt = Runtime.getRuntime();

		try {
		    rt.exec(wincommand);
		}
		catch (Exception wine) {
		    try {
			rt.exec( unixcommand );
		    }
		    catch (Exception unixe) {
			new MessageDialog(getInstance(),"Gallery Constructor","Could not launch a web-browser","Failed to figure out a way to launch your browser.");
		    }
		}
	    }
	}
    }

}

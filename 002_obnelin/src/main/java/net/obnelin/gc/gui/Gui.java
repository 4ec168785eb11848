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

/**
 * Field initializers run in the order written and all finish before the constructor body, so each
 * one may use only fields declared above it, and none may use gc, which is still null then.
 */
public class Gui extends JFrame implements Runnable {
  GC gc;
  DropTransferHandler dropTransferHandler;
  /**
   * 50 by 37 is close to 4:3; 50 * 3 / 4 = 37.5, truncated to 37.
   */
  private int thumbWidth = 50;
  private int thumbHeight = 37;
  private SplashScreen splash = null;
  private String READERS = null;
  /**
   * Must stay declared before selectedFolder and treeModel, which read it while the frame is
   * built; moved below them, both would see null.
   */
  GuiFolder projectRoot = new GuiFolder("Project root");
  Project project;
  Object selectedNode;
  /**
   * Starts as the same object as the tree root, so a selection always exists before the user picks
   * a folder.
   */
  GuiFolder selectedFolder = projectRoot;
  FolderTreeModel treeModel = new FolderTreeModel(projectRoot);
  String previewFilename = null;
  private ArrayList templateList = new ArrayList();
  private String templateMask = "Template_";
  private String templateBatch = "Batch process photos";
  private JComboBox comboBoxTemplateSelected = new JComboBox();
  private JPanel panelTemplateBottom = new JPanel();
  private JPanel panelTemplateSettings = new JPanel();
  private JScrollPane scrollPaneTemplateSettings = new JScrollPane(
    panelTemplateSettings);
  private String currentWorkflowImage = null;
  private String currentWorkflowThumb = null;
  private ArrayList workflowImageList = new ArrayList();
  private ArrayList workflowThumbList = new ArrayList();
  /**
   * Gives "plugins/" on Unix-like systems and "plugins\" on Windows, ready to have a file name
   * appended.
   */
  private String pluginDirectory = new StringBuffer("plugins").append(
    File.separator).toString();
  private String pluginImageIO = "ImageIO_";
  private String pluginTransform = "ImageTransform_";
  private JComboBox comboWorkflows = new JComboBox();
  private JComboBox comboWorkflowsthumb = new JComboBox();
  JCheckBox workflowOverrideCheck = new JCheckBox(
    "Override the workflow and use originals instead", false);
  /**
   * Each list and holder here has a counterpart ending in Thumb below. The two sets are separate
   * objects, so a change to one does not appear in the other.
   */
  ArrayList pluginImageIOList = new ArrayList();
  ArrayList pluginTransformList = new ArrayList();
  ArrayList pluginWorkflow = new ArrayList();
  ArrayList pluginReadersList = new ArrayList();
  PluginContainer pluginWriter = null;
  PluginContainer pluginSelected = null;
  PluginContainer pluginReader;
  ArrayList pluginImageIOListThumb = new ArrayList();
  ArrayList pluginTransformListThumb = new ArrayList();
  ArrayList pluginWorkflowThumb = new ArrayList();
  ArrayList pluginReadersListThumb = new ArrayList();
  PluginContainer pluginWriterThumb = null;
  PluginContainer pluginSelectedThumb = null;
  PluginContainer pluginReaderThumb;
  /**
   * The simple class name in each entry starts with one of the prefixes held in pluginImageIO or
   * pluginTransform.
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
  Color pluginDefaultBGColor;
  Color pluginBGColor = new Color(200, 210, 220);
  /**
   * Gets this frame before the constructor body has run, so gc and wizard are still unset at that
   * point.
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
  /**
   * The labels cover 1, 2, 3, 5, 10, 30 and 60 seconds; 60 is labelled as one minute.
   */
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
  JMenuItem popup6 = new JMenuItem("Build using this folder as root");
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
  final JPopupMenu popup = new JPopupMenu();
  JToolBar jToolBar = new JToolBar();
  JButton buttonToolbarLoad = new JButton();
  JButton buttonToolbarSave = new JButton();
  JButton buttonToolbarSettings = new JButton();
  JButton buttonToolbarBuild = new JButton();
  JButton buttonToolbarDrop = new JButton();
  /**
   * GC.loadIcon is static, so these icons load during field setup without needing the gc field.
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
  JLabel statusBar = new JLabel(
    "Gallery Constructor 2 Version 1.0.9 - http://www.photo-gallery.example/");
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JLabel jLabel1 = new JLabel();
  /**
   * Uses treeModel, so it must stay declared after it.
   */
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
   * helpState and exifState below start at OPEN, which is 0; CLOSED is 1.
   */
  private static int OPEN = 0;
  private static int CLOSED = 1;
  int helpState = OPEN;
  int helperLastHeight = 0;
  int exifState = OPEN;
  static Gui instance = null;
  boolean wizard = false;
  boolean building = false;
  String lastHelp;
  ArrayList metadataList = new ArrayList();
  boolean dissed = false;
  JScrollPane scrollPane2 = null;
  IconView iconView = null;
  /**
   * 3 is the value of SwingConstants.BOTTOM, so these tabs sit along the bottom edge.
   */
  JTabbedPane cards = new JTabbedPane(3);
  int fileView = 1;
  GuiExifDialog exifDialog = new GuiExifDialog();
  ButtonGroup delayGroup = new ButtonGroup();
  String lastPhotoDir = null;
  String lastProjectDir = null;

  /**
   * Returns the static field as it stands; it is null while the field keeps its initial value.
   */
  public static Gui getInstance() {
    return instance;
  }

  public boolean isBuilding() {
    return building;
  }

  public JMenu getSettingsMenu() { return menuSettings; }

  /**
   * Names are kept once each, in first-seen order. The match uses equals, so it is case-sensitive
   * and different spellings are both kept.
   */
  public void addMetadataName( String name )
  {
    if ( !metadataList.contains( name ) )
      metadataList.add( name );
  }

  /**
   * Hands out the live list rather than a copy, so changes a caller makes show up here and in
   * later duplicate checks.
   */
  public ArrayList getMetadataNames()
  {
    return metadataList;
  }

  public void setBuilding( boolean b )
  {
    building = b;
  }

  //Construct the frame
  public Gui( GC gc, boolean wizard ) {
    // Window events reach this frame's processWindowEvent even when no WindowListener is
    // registered.
    enableEvents( AWTEvent.WINDOW_EVENT_MASK );
    //Set my GC reference
    this.gc = gc;
    this.wizard = wizard;
  }

}

package net.obnelin.gc.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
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
import net.obnelin.gc.GC;
import net.obnelin.gc.ImageFormat;
import net.obnelin.gc.ImageIO_GenericLoader;
import net.obnelin.gc.ImageTransform;
import net.obnelin.gc.Photo;
import net.obnelin.gc.PluginUtils;
import net.obnelin.gc.Project;
import net.obnelin.gc.TemplateParameter;
import net.obnelin.gc.exception.GCException;

/**
 * The main screen for the application.
 *
 * Contains a huge amount of code to handle the plugins,
 * exif/meta, building, saving, content drag and drop and sooo on.
 */
public class Gui extends JFrame implements Runnable
{
	// The actual build command engine
	GC gc;

	// Content drop interface
	DropTransferHandler dropTransferHandler;

	/** The image width for thumb images */
	private int thumbWidth = 50;

    /** The image height for thumb images */
    private int thumbHeight = 37;

	/** The splash screen shown while loading */
	private SplashScreen splash = null;

	/** Contains the list of supported file extensions for Java's ImageIO */
	private String READERS = null;

	/** The root folder of the project */
	GuiFolder projectRoot =	new GuiFolder("Project root");

	/** All project content set to a container */
	Project project;

	/** Selected node on the tree interface */
	Object selectedNode;

	/** The currently selected folder on the tree */
	GuiFolder selectedFolder = projectRoot;

	/** Temporary file used for previews */
	String previewFilename = null;

	/** Container to hold the available templates found from templates folder */
	private ArrayList templateList = new ArrayList();

	/** The name of the imaginary batch process template */
	private String templateBatch = "Batch process photos";

	/** Combo box to hold the list of project templates */
	private JComboBox comboBoxTemplateSelected = new JComboBox();

	/** Panel to hold the template settings */
	private JPanel panelTemplateBottom = new JPanel();

	/** Panel to hold the template settings */
    private JPanel panelTemplateSettings = new JPanel();

	/** A scroll pane for the template settings panel */
    private JScrollPane scrollPaneTemplateSettings = new JScrollPane(panelTemplateSettings);

	/** The directory where the plugins are located	*/
	private String pluginDirectory = new StringBuffer("plugins").append(File.separator).toString();

	/** Start string for searching Java class files for Image plugins */
	private String pluginImageIO = "ImageIO_";

	/** Start string for searching Java class files for Transform plugins */
	private String pluginTransform = "ImageTransform_";

	/** The combo box for image workflows */
	private JComboBox comboWorkflows = new JComboBox();

    /** The combo box for thumbnail workflows */
	private JComboBox comboWorkflowsthumb = new JComboBox();

	/** When checked, the originals are used instead of the workflow */
	JCheckBox workflowOverrideCheck = new JCheckBox("Override the workflow and use originals instead", false);

	/** Array to hold the current ImageIO plugins	*/
	ArrayList pluginImageIOList = new ArrayList();

	/** Array to hold the current Transform plugins	*/
	ArrayList pluginTransformList = new ArrayList();

	/** Array to hold the current reader plugins	*/
	ArrayList pluginReadersList = new ArrayList();

	/** The selected plugin on the project plugins panel */
	PluginContainer pluginSelected = null;

	/** The plugin/formatter that is used to read supported formats by Java Image I/O */
	PluginContainer pluginReader;

	/** Array to hold the current ImageIO plugins	*/
	ArrayList pluginImageIOListThumb = new ArrayList();

	/** Array to hold the current Transform plugins	*/
	ArrayList pluginTransformListThumb = new ArrayList();

	/** Array to hold the current reader plugins	*/
	ArrayList pluginReadersListThumb = new ArrayList();

	/** The selected plugin on the project plugins panel */
	PluginContainer pluginSelectedThumb = null;

	/** The plugin/formatter that is used to read supported formats by Java Image I/O */
	PluginContainer pluginReaderThumb;

	/** Used to reset the selected plugin back to normal color visually */
	Color pluginDefaultBGColor;

	/** The panel to display build progress */
	ProgressFrame progressFrame = new ProgressFrame(this);

	/**  The big huge exif panel */
	JPanel panelBigExif = new JPanel();

	/** The table that shows exif information */
    JTable tableExif = new JTable(exifModel);
    JScrollPane scrollPaneExif = new JScrollPane(tableExif);

	/** The big huge preview panel	*/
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
	JMenu jMenuProject = new JMenu("Project");
	JMenuItem jMenuClear = new JMenuItem("Remove all files from project");
	JMenu jMenuImportExif = new JMenu("Import descriptions from metadata / exif");
	JMenu jMenuSort = new JMenu("Sort project");
	JMenu jMenuRestore = new JMenu("Restore project from automatic backups");
	JMenuItem jMenuRestoreBuild = new JMenuItem("Backup before last build");
	JMenuItem jMenuRestoreQuit = new JMenuItem("Backup before last quit");
	JMenuItem jMenuFileExit = new JMenuItem();
	JMenu jMenuHelp = new JMenu();
	JMenuItem jMenuHelpAbout = new JMenuItem();
	JMenu jMenuSlideshow = new JMenu("Slideshow");
	JMenuItem jMenuSlideshowStart = new JMenuItem("Start");
	JCheckBoxMenuItem jMenuSlideshowLoop = new JCheckBoxMenuItem("Loop", false);
	JCheckBoxMenuItem jMenuSlideshowInfo = new JCheckBoxMenuItem("Show image info", true);
	JCheckBoxMenuItem jMenuSlideshowAuto = new JCheckBoxMenuItem("Auto orientation", true);
	JCheckBoxMenuItem jMenuSlideshowScaleUp = new JCheckBoxMenuItem("Zoom-in to fit the window", false);
	JMenu jMenuSlideshowDelay = new JMenu("Delay between frames");
	JRadioButtonMenuItem jMenuSlideshowDelay1 = new JRadioButtonMenuItem("1 second");
	JRadioButtonMenuItem jMenuSlideshowDelay2 = new JRadioButtonMenuItem("2 seconds");
	JRadioButtonMenuItem jMenuSlideshowDelay3 = new JRadioButtonMenuItem("3 seconds");
	JRadioButtonMenuItem jMenuSlideshowDelay5 = new JRadioButtonMenuItem("5 seconds");
	JRadioButtonMenuItem jMenuSlideshowDelay10 = new JRadioButtonMenuItem("10 seconds");
	JRadioButtonMenuItem jMenuSlideshowDelay30 = new JRadioButtonMenuItem("30 seconds");
	JRadioButtonMenuItem jMenuSlideshowDelay60 = new JRadioButtonMenuItem("1 minute");

	ButtonGroup exifGroup = new ButtonGroup();


	/**
	 * Builds the whole frame and its listeners. Order matters: the singleton is set first, the
	 * plugin lists are filled before the generic loader is built from them, and the saved settings
	 * are applied last.
	 */
	private void jbInit() throws Exception
	{
		// Set before anything else, because listeners and dialogs created below reach the frame
		// through Gui.getInstance().
		instance = this;
		gc.addBuildProgressListener(progressFrame);

		// The project must point at projectRoot before the folder model, renderers and icon view
		// are built from that same folder.
		project.setRootFolder(projectRoot);


		contentPane = (JPanel) this.getContentPane();
		border1 = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(156, 156, 158));
		titledBorder1 = new TitledBorder(border1, "Folder / Photo properties");
		border2 = BorderFactory.createEmptyBorder(0, 10, 0, 0);
		contentPane.setLayout(borderLayout1);


		//Center the frame
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The 950x750 default is clamped to the screen and then centred. On a 1024x768 screen the
		// frame sits at (37, 9). On an 800x600 screen it becomes 800x600 at (0, 0).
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

		jLabel1.setAlignmentX( (float) 1.0);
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

        jMenuHelpAbout.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                new AboutDialog(Gui.getInstance());
            }
        });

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

		jMenuFile.addSeparator();
		jMenuFile.add(jMenuFileWizard);
		jMenuFile.add(jMenuFileBrowser);

		jMenuFile.addSeparator();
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

		jMenuRestoreBuild.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
               // Restoring does nothing when no backup file exists yet, so the menu entry is
               // silent before the first build.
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
                // Same rule as the build backup: a missing quit backup leaves the current project
                // untouched.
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

		// The button group makes the delay choices mutually exclusive. The 5 second entry is
		// selected as the default near the end of this method.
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


		// The horizontal glue pushes every menu added after it to the right edge of the menu bar.
		jMenuBar1.add(Box.createHorizontalGlue());
		jMenuBar1.add(jMenuGUI);

		jMenuGUI.add(jMenuLoadThumbs);
		jMenuGUI.add(jMenuExifWhere);

		jMenuExifWhere.add(jMenuExifWhereNo);
		jMenuExifWhere.add(jMenuExifWhereMain);
		jMenuExifWhere.add(jMenuExifWhereSeparate);

		// Only one exif placement can be active at a time. The "main" entry is selected as the
		// default near the end of this method.
		exifGroup.add(jMenuExifWhereNo);
		exifGroup.add(jMenuExifWhereMain);
		exifGroup.add(jMenuExifWhereSeparate);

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

        // The split pane is stored in a field because the collapse listener below reads its
        // divider positions.
        microHolderPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jPanel1, panelHelpContainer);

		buttonHelpContainer.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent event)
            {
				if(helpState == OPEN)
                {
					helpState = CLOSED;
					// The help height is stored as its distance from the maximum divider position,
					// not as an absolute position. For example, with the maximum at 600 and the
					// divider at 400, 200 is stored. If the window grows so the maximum becomes
					// 700, reopening puts the divider at 500 and keeps the same 200 pixel help
					// area.
					helperLastHeight = microHolderPanel.getMaximumDividerLocation() - microHolderPanel.getDividerLocation();
					buttonHelpContainer.setIcon(GC.loadIcon("images/plus.gif"));
					microHolderPanel.setDividerLocation(microHolderPanel.getMaximumDividerLocation());
				}
                else
                {
					helpState = OPEN;
					buttonHelpContainer.setIcon(GC.loadIcon("images/minus.gif"));
					microHolderPanel.setDividerLocation(microHolderPanel.getMaximumDividerLocation() - helperLastHeight);
					// Cleared after use, so the value only means something while the help panel is
					// collapsed.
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
		contentPane.add(holderPanel, BorderLayout.CENTER);

		propertyScrollPane.setMinimumSize(new Dimension(220, 0));

		// The model and renderers all share projectRoot, so edits in the table go straight into
		// the project tree.
		folderModel = new FolderDataModel(projectRoot, table_fileproperties);

		this.table_fileproperties = new JTable(this.folderModel);
		// Rows are thumbHeight (37) pixels tall so a thumbnail fits in each row.
		table_fileproperties.setRowHeight(thumbHeight);
		// Column sizing applies only in model mode 0. Column 0 is locked to thumbWidth (50) pixels
		// for the thumbnail, and the two text columns may range from 100 to 700 pixels.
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

        iconView = new IconView(projectRoot);

		scrollPane = new JScrollPane(table_fileproperties);
        scrollPane2 = new JScrollPane(iconView);
        
        // The icon view keeps a reference to its own scroll pane.
        iconView.setScrollPane(scrollPane2);

        cards.addTab("List view", GC.loadIcon("images/t_list.gif"), scrollPane);
        cards.addTab("Icon view", GC.loadIcon("images/t_tile.gif"), scrollPane2);

        cards.addChangeListener(new ChangeListener()
                    {
                        public void stateChanged(ChangeEvent event)
                        {
                            // Tab 1 is the icon view. It is refreshed whenever it is shown,
                            // because the tree listener only updates it while fileView is 1.
                            if(cards.getSelectedIndex() == 1)
                            {
                                iconView.setFolder(selectedFolder);
                                iconView.update();
                            }

                            Gui.this.repaint();
                        }
                    });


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

		buttonCrop.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // Cropping applies only to a selected photo. Loading runs on its own thread so the
                // frame stays responsive while the waiting frame is shown.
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
										cropDialog = new CropDialog(Gui.getInstance(), photo);
										Gui.getInstance().setStatus("");
                                        // The waiting frame is hidden only once the dialog has
                                        // been built, that is, after the image has loaded.
                                        waitingFrame.setVisible(false);
										cropDialog.setVisible(true);
										cropDialog = null;
										// After the dialog returns, build parameters are cleared
										// and a collection is requested so the image memory can be
										// reclaimed.
										PluginUtils.clearBuildParameters();
										System.gc();
									}
									catch(OutOfMemoryError e)
									{
										new MessageDialog(Gui.getInstance(), "Gallery Constructor",  
												"Out of memory", "Out of memory error occured while trying to read the image file. Try giving Java a little bit more memory.");
									}
									catch(GCException gcException)
									{
										new MessageDialog(Gui.getInstance(), "Gallery Constructor",  
												"Out of memory", "Out of memory error occured while trying to read the image file. Try giving Java a little bit more memory.");
									}
									catch(Exception e)
									{
										new MessageDialog(Gui.getInstance(), "Gallery Constructor",  
												"No image loaded!", "The image loader could not load the file for an unknown reason.");
									}
								}
							}, "CropDialog").start();
                }
            }
        });

		buttonRotL.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                if(selectedNode instanceof Photo)
                {
                    Photo photo = (Photo)selectedNode;
                    // Each click steps the orientation by one. The preview, the table and the icon
                    // view are all refreshed so they show the same rotation.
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

		buttonMeta.addActionListener(new ActionListener()
        {
			// Kept in the listener instance, so the height captured when the panel closes is the
			// one used when it reopens.
			int height = 0;
			public void actionPerformed(ActionEvent event)
            {
				if(exifState == OPEN)
                {
					// The current height is captured before the panel is squeezed to zero height.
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
                // When the selection is cleared, the last selected node is kept, so later actions
                // still see a real node.
                if(jTree1.getLastSelectedPathComponent() != null)
                {
                    selectedNode = jTree1.getLastSelectedPathComponent();
                }

				// A folder selection makes that folder current for the table, and for the icon
				// view when it is showing.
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

				if(selectedNode instanceof GuiPhoto)
                {
					try
                    {
						// For a photo, the current folder is the parent of the selected path. Any
						// failure here leaves the previous folder and preview as they were.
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

		jTabbedPane1.addTab("Gallery Template", GC.loadIcon("images/prop.gif"), panel_templateproperties, "Change the basic gallery settings.");
		jTabbedPane1.addTab("Thumbnail Workflow", GC.loadIcon("images/prop.gif"), panel_gallerypropertiesthumb, "Change the basic gallery settings.");
		jTabbedPane1.addTab("Image Workflow", GC.loadIcon("images/prop.gif"), panel_galleryproperties, "Change the basic gallery settings.");

		JScrollPane scrollPaneHTML = new JScrollPane(panelPlugins);
		JScrollPane scrollPaneHTML2 = new JScrollPane(panelPluginsInProject);
		JPanel panelHolderForProject = new JPanel();
		BoxLayout tempLayout = new BoxLayout(panelPlugins, BoxLayout.Y_AXIS);
		BoxLayout tempLayout2 = new BoxLayout(panelPluginsInProject, BoxLayout.Y_AXIS);
		BoxLayout projectLayout = new BoxLayout(panel_galleryproperties, BoxLayout.X_AXIS);
		BoxLayout projectControlLayout = new BoxLayout(panelPluginsControl, BoxLayout.Y_AXIS);
		BorderLayout projectHolderLayout = new BorderLayout();
		JScrollPane scrollPaneHTMLthumb = new JScrollPane(panelPluginsthumb);
		JScrollPane scrollPaneHTML2thumb = new JScrollPane(panelPluginsInProjectthumb);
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

		scrollPaneHTML.setMinimumSize(new Dimension(250, 200));
		scrollPaneHTML.setPreferredSize(new Dimension(350, 500));
		scrollPaneHTML.setMaximumSize(new Dimension(350, 1000));
		panelHolderForProject.setMinimumSize(new Dimension(250, 200));
		panelHolderForProject.setPreferredSize(new Dimension(350, 500));
		panelHolderForProject.setMaximumSize(new Dimension(350, 1000));
		scrollPaneHTML2.setMinimumSize(new Dimension(250, 200));
		scrollPaneHTML2.setPreferredSize(new Dimension(350, 500));
		scrollPaneHTML2.setMaximumSize(new Dimension(350, 1000));

		//Thumbs
		panelHolderForProjectthumb.setLayout(projectHolderLayoutthumb);
		panelPluginsthumb.setLayout(tempLayoutthumb);
		panelPluginsInProjectthumb.setLayout(tempLayout2thumb);
		panelPluginsControlthumb.setLayout(projectControlLayoutthumb);
		panel_gallerypropertiesthumb.setLayout(projectLayoutthumb);
		panelPluginsControlthumb.add(buttonPluginsAddthumb);
		panelPluginsControlthumb.add(buttonPluginsRemovethumb);

		scrollPaneHTMLthumb.setMinimumSize(new Dimension(250, 200));
		scrollPaneHTMLthumb.setPreferredSize(new Dimension(350, 500));
		scrollPaneHTMLthumb.setMaximumSize(new Dimension(350, 1000));
		panelHolderForProjectthumb.setMinimumSize(new Dimension(250, 200));
		panelHolderForProjectthumb.setPreferredSize(new Dimension(350, 500));
		panelHolderForProjectthumb.setMaximumSize(new Dimension(350, 1000));
		scrollPaneHTML2thumb.setMinimumSize(new Dimension(250, 200));
		scrollPaneHTML2thumb.setPreferredSize(new Dimension(350, 500));
		scrollPaneHTML2thumb.setMaximumSize(new Dimension(350, 1000));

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

		// The batch entry is appended after the discovered templates, so it is always the last
		// item in the combo box.
		templateList = gc.getTemplates();
		templateList.add(templateBatch);

		for(int i=0;i<templateList.size();++i)
		{
			comboBoxTemplateSelected.addItem(templateList.get(i));
		}

        // One settings panel is added per template parameter, in list order.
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
		pluginLoader.setDirectory(pluginDirectory);
		// This header container is created mainly to read the default background colour, which is
		// used to show a plugin as no longer selected.
		PluginContainer pluginCont = new PluginContainer("File formats");
		panelPlugins.add(pluginCont, null);

		pluginDefaultBGColor = pluginCont.getBackground();

		// Any failing class ends the scan at that point. Plugins already added are kept and
		// startup continues.
		try
		{
			// First handle built-in plugins
			ClassLoader loader = ClassLoader.getSystemClassLoader();
			ImageFormat plugin = null;
			ImageFormat plugin2 = null;
			ImageTransform plugin3 = null;

			for(int i2 = 0;i2 < builtinPlugins.length;++i2)
			{
				// Built-in names are matched by containing the prefix, while files found in the
				// plugin directory must start with it.
				if(builtinPlugins[i2].indexOf(pluginImageIO) != -1)
				{
					Class loadedClass = loader.loadClass(builtinPlugins[i2]);
					plugin = (ImageFormat)loadedClass.newInstance();
					if(splash != null) setSplashText(plugin.getPluginName() + "...");
					// Only formats that can write go into the output list. Every format, writing
					// or not, is also added to the readers list as a separate instance, so the two
					// lists never share a plugin object.
					if(plugin.writes())
					{
						pluginCont = new PluginContainer(plugin);
						pluginImageIOList.add(pluginCont);
					}

					plugin2 = (ImageFormat)loadedClass.newInstance();
					pluginCont = new PluginContainer(plugin2);
					pluginReadersList.add(pluginCont);
				}

				if(builtinPlugins[i2].indexOf(pluginTransform) != -1)
				{
					Class loadedClass = loader.loadClass(builtinPlugins[i2]);
					plugin3 = (ImageTransform)loadedClass.newInstance();
					if(splash != null) setSplashText(plugin3.getPluginName() + "...");
					pluginCont = new PluginContainer(plugin3);
					pluginTransformList.add(pluginCont);
				}
			}


			// Then load the jar's

			File plugins = new File(pluginDirectory);
			File[] pluginFiles = plugins.listFiles();
			// listFiles returns null when the directory is missing or is not a directory. In that
			// case only the built-in plugins are used.
			if(pluginFiles != null)
			{
				for(int i2 = 0;i2 < pluginFiles.length;++i2)
				{
					String filename = pluginFiles[i2].getName();
					System.out.println(filename);

					// Only names starting with the plugin prefix and ending in .class or .jar are
					// treated as plugins. Other files are printed and skipped.
					if(filename.startsWith(pluginImageIO) && (filename.endsWith(".class") || filename.endsWith(".jar")))
					{
						Class loadedClass = pluginLoader.loadClass(filename);
						plugin = (ImageFormat)loadedClass.newInstance();
						if(splash != null) setSplashText(plugin.getPluginName() + "...");
						pluginCont = new PluginContainer(plugin);
						pluginImageIOList.add(pluginCont);
						plugin2 = (ImageFormat)loadedClass.newInstance();
						new PluginContainer(plugin2);
						pluginReadersList.add(pluginCont);
					}
					if(filename.startsWith(pluginTransform) && (filename.endsWith(".class") || filename.endsWith(".jar")))
					{
						plugin3 = (ImageTransform)pluginLoader.loadClass(filename).newInstance();
						pluginCont = new PluginContainer(plugin3);
						if(splash != null) setSplashText(plugin3.getPluginName() + "...");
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
        pluginReader = new PluginContainer(new ImageIO_GenericLoader(pluginReadersList));
        pluginReaderThumb = new PluginContainer(new ImageIO_GenericLoader(pluginReadersList));

		// Set the supported read extensions for the file choosers
		READERS = ((ImageFormat)pluginReader.getContent()).getFileExtension();

		// Runs only after the plugin lists are filled, because the project plugin panel is built
		// from them.
		this.rebuildProjectPlugins();

		buttonToolbarBuild.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // A null folder with both flags false builds the whole project.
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

		scrollPaneHTML.addMouseListener(new MouseListener()
        {
            public void mouseClicked(MouseEvent e)
            {
                // A click may land on a label or other child of a plugin container. The loop walks
                // up the parents until it reaches a container, or null when the click missed every
                // container.
                Component gotObject = scrollPaneHTML.findComponentAt(e.getX(), e.getY());
                while(!(gotObject instanceof PluginContainer))
                {
                    if(gotObject == null) break;
                    gotObject = gotObject.getParent();
                }
                if(gotObject != null)
                {
                    // pluginSelected is shared by the available pane and the project pane, so at
                    // most one image workflow plugin is highlighted at a time.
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

		scrollPaneHTML2.addMouseListener(new MouseListener()
        {
            public void mouseClicked(MouseEvent e)
            {
                Component gotObject = scrollPaneHTML2.findComponentAt(e.getX(), e.getY());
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
		pluginLoaderThumb.setDirectory(pluginDirectory);
		pluginCont = new PluginContainer("File formats");
		panelPluginsthumb.add(pluginCont, null);

		try
		{
			// First handle built-in plugins
			ClassLoader loader = ClassLoader.getSystemClassLoader();
			ImageFormat plugin = null;
			ImageFormat plugin2 = null;
			ImageTransform plugin3 = null;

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

					plugin2 = (ImageFormat)loadedClass.newInstance();
					pluginCont = new PluginContainer(plugin2);
					pluginReadersListThumb.add(pluginCont);
				}

				if(builtinPlugins[i2].indexOf(pluginTransform) != -1)
				{
					Class loadedClass = loader.loadClass(builtinPlugins[i2]);
					plugin3 = (ImageTransform)loadedClass.newInstance();
					if(splash != null) setSplashText(plugin3.getPluginName() + "...");
					pluginCont = new PluginContainer(plugin3);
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
					plugin2 = (ImageFormat)loadedClass.newInstance();
					new PluginContainer(plugin2);
					pluginReadersListThumb.add(pluginCont);
				}
				if(filename.startsWith(pluginTransform) && (filename.endsWith(".class") || filename.endsWith(".jar")))
				{
					plugin3 = (ImageTransform)pluginLoader.loadClass(filename).newInstance();
					pluginCont = new PluginContainer(plugin3);
					if(splash != null) setSplashText(plugin3.getPluginName() + "...");
					pluginTransformListThumb.add(pluginCont);
				}
			}
		}
		catch(Exception e)
		{
			// No code here needed - if we don't find the classes it just moves forward
		}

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

		scrollPaneHTMLthumb.addMouseListener(new MouseListener()
        {
            public void mouseClicked(MouseEvent e)
            {
                Component gotObject = scrollPaneHTMLthumb.findComponentAt(e.getX(), e.getY());
                while(!(gotObject instanceof PluginContainer))
                {
                    if(gotObject == null) break;
                    gotObject = gotObject.getParent();
                }
                if(gotObject != null)
                {
                    // The thumbnail selection is tracked apart from pluginSelected, so each tab
                    // keeps its own highlighted plugin.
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

		scrollPaneHTML2thumb.addMouseListener(new MouseListener()
        {
            public void mouseClicked(MouseEvent e)
            {
                Component gotObject = scrollPaneHTML2thumb.findComponentAt(e.getX(), e.getY());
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
		panel_galleryproperties.add(scrollPaneHTML);
		panel_galleryproperties.add(panelPluginsControl);
		panel_gallerypropertiesthumb.add(new JPanel());
		panel_gallerypropertiesthumb.add(scrollPaneHTMLthumb);
		panel_gallerypropertiesthumb.add(panelPluginsControlthumb);

		JPanel overridePanel = new JPanel(new BorderLayout());
		overridePanel.add(comboWorkflows, BorderLayout.NORTH);
		overridePanel.add(workflowOverrideCheck, BorderLayout.CENTER);
		// The workflow combo box and the override check sit above the project plugin list. The
		// thumbnail tab gets only the combo box.
		panelHolderForProject.add(overridePanel, BorderLayout.NORTH);
		panelHolderForProject.add(scrollPaneHTML2, BorderLayout.CENTER);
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
		panelHolderForProjectthumb.add(scrollPaneHTML2thumb, BorderLayout.CENTER);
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

		// Started only after the table exists, because the loader is handed this table.
		thumbnailLoader = new ThumbnailLoader(this, table_fileproperties);
		thumbnailLoader.start();

		editorPaneHelper.setText("<html>" + OnlineHelper.getHelpMain() + "</html>");
		editorPaneHelper.setEditable(false);
		editorPaneHelper.addHyperlinkListener(new HyperlinkListener()
        {
            public void hyperlinkUpdate(HyperlinkEvent e)
            {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                {
                    JEditorPane pane = (JEditorPane) e.getSource();
                    // Frame links go to the document itself. Any other activated link is checked
                    // only for the special cancel address, which stops the thumbnail loader.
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

		comboBoxTemplateSelected.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                rebuildProjectTemplates();
            }
        });

		scrollPaneTemplateSettings.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));

		// Every preview writes to this same file in the temporary directory, replacing the
		// previous preview.
		previewFilename = gc.getTemporaryDir() + "gc_prev.jpg";

		if(splash != null)
		{
			setSplashText("Loading workflows...");
		}

		loadWorkflows();
		comboWorkflows.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Ignored while the frame is hidden, so changes made during startup do not trigger
				// rebuilds. Both rebuilds are instead called once below.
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
		rebuildWorkflowImage();
		rebuildWorkflowThumb();

		SelectionListener listener = new SelectionListener(this, table_fileproperties, jTree1);
		table_fileproperties.getSelectionModel().addListSelectionListener(listener);
		table_fileproperties.getColumnModel().getSelectionModel().addListSelectionListener(listener);

		jTree1.setEditable(true);
		this.table_fileproperties.setShowHorizontalLines(true);
		dropTransferHandler = new DropTransferHandler(this);
		jTree1.setDragEnabled(true);
		jTree1.setTransferHandler(dropTransferHandler);
        
        
		// Each top-level component of the content pane gets the drop handler, so content can be
		// dropped anywhere in the window, not only on the tree.
		Component[] comps = this.contentPane.getComponents();
		for(int i2 = 0;i2 < comps.length;++i2)
		{
			if(comps[i2] instanceof JComponent)
			{
				((JComponent)comps[i2]).setTransferHandler(dropTransferHandler);
			}

		}

		// Runs after the template combo box is filled and its listener is installed, so the
		// settings panel matches the initial selection.
		rebuildProjectTemplates();

		jTree1.setDragEnabled(true);

        
		JMenuItem popup1 = new JMenuItem("Sort selected folder");
        popup1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                projectSort(0, selectedFolder, false);
                projectUpdate();
            }
        });
        
        popup.add(popup1);
        
		popup.addSeparator();

		JMenuItem popup2 = new JMenuItem("Import files from project ...");
        popup2.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent event)
							{
								try
								{
									JFileChooser chooser = new JFileChooser();
									ImageFormatFilter imageFilter = new ImageFormatFilter("Gallery Constructor 2 project files", "gcp");
									chooser.setFileFilter(imageFilter);
									chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
									int returnVal = chooser.showOpenDialog(Gui.getInstance());
									if(returnVal == JFileChooser.APPROVE_OPTION)
									{
										Gui.getInstance().setStatus("Please wait...");
                                        
                                        // Imported top-level folders are added under the current
                                        // root, and each one's parent is set so it is linked both
                                        // ways.
                                        Iterator iter = gc.importProject(chooser.getSelectedFile().getAbsolutePath()).iterator();
                                        GuiFolder folder;
                                        while(iter.hasNext())
                                        {
                                            folder = (GuiFolder)iter.next();
                                            project.getRootFolder().addFolder(folder);
                                            folder.setParent(project.getRootFolder());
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
        popup.add(popup2);

		popup.addSeparator();

        popup6.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                projectBuild(false, selectedFolder, false);
            }
        });
		popup.add(popup6);

        JMenuItem popup7 = new JMenuItem("Rebuild this folder into existing gallery");
        popup7.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // The true third argument builds only this folder into the gallery that already
                // exists.
                projectBuild(false, selectedFolder, true);
            }
        });
        popup.add(popup7);

		popup.addSeparator();

		JMenuItem popup3 = new JMenuItem("Crop photo");
		popup3.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                buttonCrop.doClick();
				projectUpdate();
            }
        });
        popup.add(popup3);

		JMenuItem popup4 = new JMenuItem("Rotate photo 90 left");
		popup4.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                buttonRotL.doClick();
				projectUpdate();
            }
        });
        popup.add(popup4);

		JMenuItem popup5 = new JMenuItem("Rotate photo 90 right");
		popup5.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                buttonRotR.doClick();
				projectUpdate();
            }
        });
        popup.add(popup5);

		jTree1.addMouseListener(new MouseListener()
								{
									TreePath[] srcPath = null;
									TreePath dstPath = null;

									private void maybeShowPopup(MouseEvent e)
                                    {

										if (e.isPopupTrigger())
                                        {
                                            // When the selected node is the folder itself, crop
                                            // and rotate have no photo to act on, so they are
                                            // disabled.
                                            if(selectedNode == selectedFolder)
                                            {
												popup3.setEnabled(false);
												popup4.setEnabled(false);
												popup5.setEnabled(false);
                                            }
                                            else
                                            {
												popup3.setEnabled(true);
												popup4.setEnabled(true);
												popup5.setEnabled(true);
                                            }

                                            // Building just this folder is offered only while the
                                            // project build is not marked complete.
                                            if(project.getBuildComplete()) popup6.setEnabled(false);
                                            else popup6.setEnabled(true);

                                            popup.show(e.getComponent(), e.getX(), e.getY());
										}
									}

									public void mouseClicked(MouseEvent event) {}
									public void mousePressed(MouseEvent event)
									{
										maybeShowPopup(event);
										// With several rows selected, all of them are dragged.
										// With a single selection, the path under the mouse is
										// used instead, so pressing on another row drags that row.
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
										dstPath = jTree1.getPathForLocation(event.getX(), event.getY());
										// Do not allow moving folder items to it's own child
										// This will cause it to go missing from the tree view among other strange stuff
										if(dstPath != null && dstPath.getParentPath()!=null && dstPath.getParentPath() == srcPath[0])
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
											return;
										}

										// Each selected item is moved separately. The drop target
										// itself and the project root are never moved.
										for(int b=0;b<srcPath.length;++b)
										{
											TreePath path = srcPath[b];
											// Skip the drop target itself and the project root
											if(dstPath != null && path != null && !path.equals(dstPath) && srcPath[b].getLastPathComponent()!=project.getRootFolder())
											{
												// Reference existing and remove it first from it's parent
												Object srcPhoto = null;
												Object dstPhoto = null;
												try
												{

													Object obj = path.getLastPathComponent();
													Folder srcFolder;
													srcPhoto = obj;
													// An item is always removed from the folder that is
													// the parent of its path, whether it is a photo or a
													// folder.
													if(!(obj instanceof Folder))
													{
														obj = path.getParentPath().getLastPathComponent();
														srcFolder = (Folder)obj;
													}
													else
													{
														srcFolder = (Folder)path.getParentPath().getLastPathComponent();
														srcPhoto = obj;
													}

													// Reference new location and insert it...
													obj = dstPath.getLastPathComponent();
													// Dropping onto a photo places the items right after
													// that photo in its folder. Dropping onto a folder
													// appends them at the end.
													if(!(obj instanceof Folder ))
													{
														dstPhoto = obj;
														obj = dstPath.getParentPath().getLastPathComponent();
													}


													Folder dstFolder = (Folder)obj;
													ArrayList src = (ArrayList)srcFolder.getItemCollection();
													int indexRemove = src.indexOf(srcPhoto);
													src.remove(indexRemove);
													ArrayList dst = (ArrayList)dstFolder.getItemCollection();
													if(dstPhoto==null) dst.add(srcPhoto);
													else
													{
														int ind = dst.indexOf(dstPhoto);
														// The loop index is added so several dragged items
														// keep their selection order. With the target at
														// index 4, items 0, 1 and 2 go to positions 5, 6 and
														// 7.
														dst.add(ind+1+b, srcPhoto);
													}

												}
												catch(Exception e)
												{
												}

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
		    // Starts with the root selected, so the table and icon view show the root folder's
		    // content.
		    jTree1.setSelectionPath(new TreePath(this.project.getRootFolder()));
		}
		catch(Exception ex)
		{}


		// The exif table is shown without a header row.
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

        // The exif dialog is placed just below the frame with its right edge aligned to the
        // frame's. For example, a frame at (100, 50) sized 950x750 with a 300 pixel wide dialog
        // puts the dialog at (750, 800).
        exifDialog.setLocation(
                    this.getLocation().x + this.getWidth() - exifDialog.getWidth(),
                    this.getLocation().y + this.getHeight());

		jMenuSlideshowDelay5.setSelected(true);
        
        jMenuExifWhereMain.setSelected(true);

        // The icon view is the initially visible file view.
        cards.setSelectedIndex(1);

        // Runs after the defaults above, so any value it sets takes precedence over them.
        getSettings();

        setHelp("<h3>Welcome to Gallery Constructor</h3>You have now an empty project. First step is to add some photos and folders to it.<BR><BR>Please use the 'Add' and 'Delete' buttons to add files and 'New Folder' button to create the desired sub-folder structure.<BR><BR>You can also drag and drop content to the window.<BR><BR>When you are done including files, then select the <b>Gallery Template</b> tab.");
	}

}

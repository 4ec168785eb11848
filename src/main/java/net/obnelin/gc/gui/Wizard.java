/*
 * Runs a step-by-step project wizard in an undecorated, draggable window whose background is an
 * image label; each step is a panel shown by update() according to the shared page counter. Next
 * and Prev move the counter and call update(). update() refreshes the shown step from the shared
 * selectedNode and selectedFolder, which the project tree's selection listener keeps current. Step
 * 0 picks a project from the recent list read by buildRecentFiles. Step 1 edits the project tree,
 * with files added by button or by drag and drop through add(). Step 2 rebuilds the chosen
 * template's parameter panels, and step 3 offers build and save through the main Gui.
 */
package net.obnelin.gc.gui;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifDirectory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import net.obnelin.gc.Folder;
import net.obnelin.gc.GC;
import net.obnelin.gc.Photo;
import net.obnelin.gc.PluginUtils;
import net.obnelin.gc.Project;
import net.obnelin.gc.TemplateParameter;


/**
 * Project wizard
 *
 */
public class Wizard extends JFrame {
	
	/**
	 * content holds only the image label; every other panel is laid over that label, which is why
	 * most panels below are made non-opaque.
	 */
	JPanel content = new JPanel(new BorderLayout());
	/**
	 * A JLabel with an icon that is also given a layout later, so its children are painted on top
	 * of the wizard background picture.
	 */
	JLabel holder = new JLabel(GC.loadIcon("images/wizard.gif"));
	/**
	 * Holds exactly one step panel at a time; update() empties it and adds the panel for the
	 * current page.
	 */
	JPanel wizard = new JPanel(new BorderLayout());
	
	JPanel buttons = new JPanel(new BorderLayout());
	JPanel buttonsRight = new JPanel();
	JPanel buttonsLeft = new JPanel();
	JButton buttonNext = new JButton("Next >>");
	JButton buttonPrev = new JButton("<< Prev");
	JButton buttonClose = new JButton("Quit", GC.loadIcon("images/quit.gif"));
	JButton buttonGui = new JButton("Switch to normal view");
	JComboBox templateCombo = new JComboBox();
	JPanel templateHolder = new JPanel();
	/**
	 * Main window that loading, adding files, building and saving are delegated to; the Switch
	 * button is only offered when it is not null.
	 */
	Gui gui = null;
	
	/**
	 * Current step index; Next raises it while it is at most maxPage, so with maxPage 2 the
	 * highest step reached by Next is 3.
	 */
	int page = 0;
	int maxPage = 2;
	
	JPanel page0 = new JPanel();
	JPanel page1 = new JPanel();
	JPanel page2 = new JPanel();
	JPanel page3 = new JPanel();
	JPanel page4 = new JPanel();
	
	// Page 1 elements
	JPanel projectPanel = new JPanel(new BorderLayout());
	JTextField fieldNodeName = new JTextField("");
	JTextArea fieldNodeDesc = new JTextArea("");
	JLabel preview = new JLabel("");
	/**
	 * Captured once when the wizard is built; the tree model, parameter handling and drops all
	 * work on this instance.
	 */
	Project project = GC.getInstance().getProject();
	/**
	 * The project root is cast to GuiFolder, so the project must have been created with GUI-aware
	 * folder objects.
	 */
	FolderTreeModel treeModel = new FolderTreeModel((GuiFolder)project.getRootFolder());
	JTree projectTree = new JTree(treeModel);
	JScrollPane treeScroller = new JScrollPane(projectTree);
	/**
	 * Last node picked in the tree; it keeps its value when the selection is cleared, so the
	 * fields keep editing that node.
	 */
	Object selectedNode = null;
	/**
	 * Target folder for new folders, added files and drops; it starts at the root so drops before
	 * any selection land there.
	 */
	GuiFolder selectedFolder = (GuiFolder)project.getRootFolder();
	
	// Page 0 elements
	JList listLoad = new JList(buildRecentFiles());
	JRadioButton radioCurrent = new JRadioButton("New / Current project");
	JRadioButton radioLoad = new JRadioButton("Load an existing project");
	
	// Drag and Drop
    TransferHandler dropper = new TransferHandler() {
        public int getSourceActions(JComponent comp) {
        	return DnDConstants.ACTION_COPY_OR_MOVE;
        }

	    // Takes the dropped file list, copies each entry into a File built from its absolute path,
	    // adds them all recursively under selectedFolder, then repaints the tree; failures are
	    // printed and the drop still reports true.
	    public boolean importData(JComponent comp, Transferable t) 
	    {
	        try 
	        {
	        	    List dump = (List)t.getTransferData(DataFlavor.javaFileListFlavor);
	        	    File[] list = new File[dump.size()];
	        		
	        		for (int count = 0; count < dump.size(); count++)
	        		{
	        			list[count] = new File(((File)dump.get(count)).getAbsolutePath());	
	        		}

	        		add(selectedFolder, list);
	        		projectTree.updateUI();

	            return true;
	        } 
	        catch (Exception e) 
	        {
	        	e.printStackTrace();
	            return true;
	        }
	    }

	    // Accepts a drag only if one of its offered flavors is the platform file list; plain text
	    // or other flavors are refused.
	    public boolean canImport(JComponent comp, DataFlavor flavors[]) 
	    {
	        for(int i=0; i<flavors.length; i++) 
	        {
	            if(DataFlavor.javaFileListFlavor.equals(flavors[i])) 
	            {
	                return true;
	            }
	        }

	        return false;
	    }
    };
    
    // Cached ExifDirectory class used by the preview
    static Class exifDirectoryClass;
	
	
	/**
	 * Builds every step panel up front and wires their listeners; gui is dereferenced by the Next,
	 * add, build and save handlers, so those need a real Gui.
	 */
	public Wizard(final Gui gui)
	{
		
		this.gui = gui;
		setContentPane(content);
		content.add(holder, BorderLayout.CENTER);
		setTitle("Gallery Constructor - Quick wizard");
		
		// Add buttons etc 
		holder.setLayout(new BorderLayout());
		buttonsRight.setLayout(new FlowLayout());
		
		buttonsRight.add(buttonPrev);
		buttonsRight.add(buttonNext);
		
		buttonsLeft.setLayout(new FlowLayout());
		buttonsLeft.add(buttonClose);
		
		// Quit ends the whole JVM, not just this window.
		buttonClose.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { System.exit(0); } });
		buttonClose.setIconTextGap(10);
		// Refreshes the main window's tree and file table so they show edits made here, then swaps
		// visibility from the wizard to the main window.
		buttonGui.addActionListener(new ActionListener() 
				{ 
					public void actionPerformed(ActionEvent e) 
					{ 
						gui.jTree1.updateUI();
						gui.table_fileproperties.updateUI();
						gui.setVisible(true);
						setVisible(false);
					}
				});
		
		
		buttonNext.addActionListener(new ActionListener() 
				{ 
					public void actionPerformed(ActionEvent e) 
					{
						// If we are on the 0 page and someone wants to load project.
						if ((page == 0) && (radioLoad.isSelected()))
						{
							// The last entry of the list is always "Load a project from ...", as
							// appended by buildRecentFiles, so picking it, or no entry at all, opens
							// a chooser rather than a path.
							if (listLoad.isSelectionEmpty() || listLoad.getSelectedIndex() + 1 == listLoad.getModel().getSize())
							{
								// This will open a file chooser
								gui.projectLoadProject();	
							}
							else
							{
								// File from list
								gui.projectLoadProject(new File((String)listLoad.getSelectedValue()));
							}
							// The tree model still points at the root captured at construction;
							// this only repaints it after a load.
							projectTree.updateUI();
						}
						
						// Example: on step 2, 2 <= 2 so page becomes 3, the build step, where
						// update() disables Next.
						if (page <= maxPage) page++;
						update();
						
					}
				});
		buttonPrev.addActionListener(new ActionListener() 
				{ 
					public void actionPerformed(ActionEvent e) 
					{ 
						// If previous is pressed on the second page, we want user to decide about starting a new project
						if ((page == 1) && (JOptionPane.showConfirmDialog(null, "Are you sure you want to discard your project\nby backing up to the new project step?", "Quick Wizard", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION))
						{
							return;
						}
						
						if (page > 0) page--;
						update();
					}
				});
		
		// If a user selects something in the load list, we are defaulting to loading option
		listLoad.addListSelectionListener(new ListSelectionListener()
				{
					public void valueChanged(ListSelectionEvent e) 
					{
						// Resets a click on the blank spacer row to the first row: with two recent
						// files the list has four rows, and picking row 2 gives 2 + 1 == 4 - 1.
						if (listLoad.getSelectedIndex() + 1 == (listLoad.getModel().getSize() - 1))
						{
							listLoad.setSelectedIndex(0);			
						}
						
						// Any click in the list, including on the spacer, switches the choice to
						// loading, which is what Next tests on step 0.
						radioLoad.setSelected(true);
					}
				});
		
		
		if (gui != null) buttonsLeft.add(buttonGui);
		buttons.add(buttonsLeft, BorderLayout.WEST);
		buttons.add(buttonsRight, BorderLayout.EAST);
		
		// Set transparencies
		buttons.setOpaque(false); buttonsRight.setOpaque(false); buttonsLeft.setOpaque(false);
		// Transparent panels let the background picture of holder show through every step.
		page0.setOpaque(false); page1.setOpaque(false); page2.setOpaque(false); page3.setOpaque(false); page4.setOpaque(false);
		
		
		// Get panels ready
		
		// Page 0
		page1.setLayout(new BorderLayout());
		
		JPanel welcome = new JPanel();
		welcome.setLayout(new BoxLayout(welcome, BoxLayout.Y_AXIS));

		ButtonGroup butt = new ButtonGroup();
		butt.add(radioCurrent); butt.add(radioLoad);
		radioCurrent.setSelected(true);
		
		
		JScrollPane scrollerLoad = new JScrollPane(listLoad);
		
		// Changes background of everything inside to white
		Component[] components = scrollerLoad.getComponents();
		// A scroll pane's direct children are its viewport and scroll bars, so this whitens those
		// rather than the list itself.
		for (int i = 0; i < components.length; i++)
		{
			components[i].setBackground(Color.WHITE);
		}
		
		scrollerLoad.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		radioLoad.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		radioCurrent.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		
		// fix sizes
		scrollerLoad.setMinimumSize(new Dimension(500, 250)); scrollerLoad.setPreferredSize(new Dimension(500, 250)); scrollerLoad.setMaximumSize(new Dimension(500, 250));
		radioLoad.setMinimumSize(new Dimension(550, 30)); radioLoad.setPreferredSize(new Dimension(550, 30)); radioLoad.setMaximumSize(new Dimension(550, 30));
		radioCurrent.setMinimumSize(new Dimension(550, 30)); radioCurrent.setPreferredSize(new Dimension(550, 30)); radioCurrent.setMaximumSize(new Dimension(550, 30));
		listLoad.setOpaque(false);
		welcome.setOpaque(false);
		
		radioCurrent.setOpaque(false); radioLoad.setOpaque(false);

		welcome.validate();
		welcome.updateUI();
		
		welcome.add(radioCurrent);
		welcome.add(radioLoad);
		welcome.add(scrollerLoad);
		
		page0.add(welcome, BorderLayout.CENTER);
		
		// Page 1 - setup tree
		page1.setLayout(new BorderLayout());

		JPanel treeHolder = new JPanel(new BorderLayout());
		JPanel treeButtons = new JPanel(new BorderLayout());
		JPanel treeButtonsL = new JPanel(new FlowLayout());
		JPanel treeButtonsR = new JPanel(new FlowLayout());
		
		treeHolder.add(treeScroller, BorderLayout.CENTER);
		treeHolder.add(treeButtons, BorderLayout.SOUTH);
		treeButtons.add(treeButtonsL, BorderLayout.WEST);
		treeButtons.add(treeButtonsR, BorderLayout.EAST);
		
		page1.add(treeHolder, BorderLayout.WEST);
		
		JButton newFolder = new JButton(GC.loadIcon("images/newfolder.gif"));
		newFolder.setBorder(null); newFolder.setOpaque(false);
		JButton add = new JButton(GC.loadIcon("images/add.gif"));
		add.setBorder(null); add.setOpaque(false);
		JButton delete = new JButton(GC.loadIcon("images/deletefile.gif"));
		delete.setBorder(null); delete.setOpaque(false);
		
		treeHolder.setOpaque(false); treeButtons.setOpaque(false); treeButtonsL.setOpaque(false); treeButtonsR.setOpaque(false);
		
		treeButtonsR.add(newFolder); treeButtonsL.add(add); treeButtonsL.add(delete);

		
		newFolder.addActionListener(new ActionListener() 
				{ 
					public void actionPerformed(ActionEvent e) 
					{ 
						// New folders always go under selectedFolder, which for a selected photo
						// is that photo's parent.
						GuiFolder f = new GuiFolder("New folder");
						selectedFolder.add(f); update();
					}
				});
		add.addActionListener(new ActionListener() 
				{ 
					public void actionPerformed(ActionEvent e) 
					{ 
						// Send data over the gui
						gui.selectedFolder = selectedFolder; gui.selectedNode = selectedNode;
						gui.button_fileAdd_actionPerformed(null);
						// Update
						update();
					} 
				});
		delete.addActionListener(new ActionListener() 
				{ 
					public void actionPerformed(ActionEvent e) 
					{ 
						// Removes each selected node from the folder above it; a path without a
						// parent, the root, is skipped, and update() runs after each removal.
						TreePath[] paths = projectTree.getSelectionPaths();
						for (int count = 0; count < paths.length; count++)
						{
							TreePath path = paths[count];
							if ((path.getParentPath() != null) && (path.getParentPath().getLastPathComponent() instanceof GuiFolder))
							{
								GuiFolder g = (GuiFolder)path.getParentPath().getLastPathComponent();
								g.remove(path.getLastPathComponent());
								update();
							}
						}
					} 
				});
		
		treeScroller.setBorder(BorderFactory.createCompoundBorder(
				   BorderFactory.createEmptyBorder(0, 0, 0, 0),
				   BorderFactory.createLoweredBevelBorder()));
		treeScroller.setPreferredSize(new Dimension(200, 10));
		
		
		page1.add(projectPanel, BorderLayout.CENTER);
		projectPanel.setOpaque(false);
		projectPanel.setBorder(BorderFactory.createCompoundBorder(
				   BorderFactory.createEmptyBorder(0, 10, 0, 0),
				   BorderFactory.createTitledBorder("Node properties")));
		
		JPanel nodeName = new JPanel(new BorderLayout());
		JPanel nodeDesc = new JPanel(new BorderLayout());
		JPanel nodePanel = new JPanel(new BorderLayout());
		nodeName.setOpaque(false); nodeDesc.setOpaque(false); nodePanel.setOpaque(false);
		JPanel nodePreview = new JPanel(new BorderLayout());
		
		nodePreview.add(preview, BorderLayout.CENTER);
		preview.setOpaque(false);
		preview.setHorizontalAlignment(SwingConstants.CENTER); preview.setVerticalAlignment(SwingConstants.CENTER);
		nodePreview.setOpaque(false);
		
		nodePanel.add(nodeName, BorderLayout.NORTH);
		nodePanel.add(nodeDesc, BorderLayout.CENTER);
		
		JLabel labelNodeName = new JLabel("Name :");
		JLabel labelNodeDesc = new JLabel("Desc :");
		
		
		fieldNodeName.setBorder(BorderFactory.createLoweredBevelBorder());
		fieldNodeDesc.setBorder(BorderFactory.createLoweredBevelBorder());
		
		// The name is written to the node only when Enter is pressed in the field, unlike the
		// description, which follows every keystroke.
		fieldNodeName.addActionListener(new ActionListener() 
				{ 
					public void actionPerformed(ActionEvent e) 
					{ 
						if (selectedNode instanceof Photo)
						{
							((Photo)selectedNode).setName(fieldNodeName.getText());
						}
						
						if (selectedNode instanceof Folder)
						{
							((Folder)selectedNode).setName(fieldNodeName.getText());
						}
					}
				});
		
		// update() calls setText on this area, which fires a remove and then an insert; since
		// selectedNode already points at the shown node, it ends with that node's own text written
		// back.
		fieldNodeDesc.getDocument().addDocumentListener(new DocumentListener() 
				{ 
					public void insertUpdate(DocumentEvent e) 
					{
						if (selectedNode instanceof Photo)
						{
							((Photo)selectedNode).setDesc(fieldNodeDesc.getText());
						}
						if (selectedNode instanceof Folder)
						{
							((Folder)selectedNode).setDesc(fieldNodeDesc.getText());
						}
					} public void removeUpdate(DocumentEvent e){ 
						if (selectedNode instanceof Photo)
						{
							((Photo)selectedNode).setDesc(fieldNodeDesc.getText());
						}
						if (selectedNode instanceof Folder)
						{
							((Folder)selectedNode).setDesc(fieldNodeDesc.getText());
						}
						
					} public void changedUpdate(DocumentEvent e){}
				});

		labelNodeName.setPreferredSize(new Dimension(60, 20));
		labelNodeDesc.setPreferredSize(new Dimension(60, 20));
		
		nodeName.add(labelNodeName, BorderLayout.WEST);
		nodeDesc.add(labelNodeDesc, BorderLayout.WEST);
		nodeName.add(fieldNodeName, BorderLayout.CENTER);
		nodeDesc.add(fieldNodeDesc, BorderLayout.CENTER);
		
		nodeName.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		nodeDesc.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
		nodeDesc.setPreferredSize(new Dimension(10, 80));

		projectPanel.add(nodePanel, BorderLayout.NORTH);
		projectPanel.add(nodePreview, BorderLayout.CENTER);
		
		JLabel dropText = new JLabel("You can add files to the project by draging them to the tree.");
		dropText.setHorizontalAlignment(SwingConstants.CENTER);
		dropText.setOpaque(false);
		dropText.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		projectPanel.add(dropText, BorderLayout.SOUTH);
		
		projectTree.addTreeSelectionListener(new TreeSelectionListener() 
				{
					public void valueChanged(TreeSelectionEvent e) 
					{
						// A null selection keeps the old selectedNode, so the checks below then
						// act on the previous node.
						if (projectTree.getLastSelectedPathComponent() != null) selectedNode = projectTree.getLastSelectedPathComponent();
						if (selectedNode instanceof GuiFolder) selectedFolder = (GuiFolder)selectedNode;
						// For a photo the parent in the selection path becomes the target folder,
						// so adding or dropping while a photo is selected fills its folder.
						if (selectedNode instanceof GuiPhoto) selectedFolder = (GuiFolder)projectTree.getSelectionPath().getParentPath().getLastPathComponent();
						update();
					}
					
				});
		// Selecting row 0, the root, fires the listener above, so selectedNode starts as the root
		// folder.
		projectTree.setSelectionRow(0);
		projectTree.setTransferHandler(dropper);
		
		// End of page 1
		
		// Set page 2 to be template selectable
		page2.setLayout(new BorderLayout());
		JPanel templateTopicHolder = new JPanel(new BorderLayout());
		JLabel templateLabel = new JLabel("Select a template : ");
		
		ArrayList templates = GC.getInstance().getTemplates();
		for (int i = 0; i < templates.size(); i++)
		{
			templateCombo.addItem((String)templates.get(i));
		}
		
		// Attached after the combo is filled, so the adding above triggers no update; later
		// changes rebuild the parameter panels through update().
		templateCombo.addActionListener(new ActionListener() 
				{
					public void actionPerformed(ActionEvent e) 
					{
						update();
					}
				});
		
		templateTopicHolder.add(templateLabel, BorderLayout.WEST);
		templateTopicHolder.add(templateCombo, BorderLayout.CENTER);
		templateTopicHolder.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		
		templateHolder.setLayout(new BoxLayout(templateHolder, BoxLayout.Y_AXIS));
		JScrollPane templateScroller = new JScrollPane(templateHolder);
		templateHolder.setOpaque(false);
		templateHolder.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		templateTopicHolder.setOpaque(false);
		
		JPanel templateBottom = new JPanel(new BorderLayout());
		templateBottom.add(templateScroller, BorderLayout.CENTER);
		
		JTextArea tx = new JTextArea("Please fill out all the template properties which are required " +
				"by the selected template.\n\n" +
				"If you change the template, the parameters may change too so be careful.");
		tx.setWrapStyleWord(true); tx.setLineWrap(true); templateBottom.setOpaque(false);
		tx.setPreferredSize(new Dimension(120, 10)); templateLabel.setPreferredSize(new Dimension(120, 5));
		tx.setOpaque(false);
		tx.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
		
		templateBottom.add(tx, BorderLayout.WEST);
		
		
		
		page2.add(templateTopicHolder, BorderLayout.NORTH);
		page2.add(templateBottom, BorderLayout.CENTER);
		
		page3.setLayout(new BorderLayout());
		
		JLabel ready = new JLabel("You are now ready to build!");
		final JButton build = new JButton("Build", GC.loadIcon("images/build.gif"));
		build.setIconTextGap(20);
		final JButton save = new JButton("Save", GC.loadIcon("images/savefile.gif"));
		save.setIconTextGap(20);
		
		build.addActionListener(new ActionListener() 
				{ 
					public void actionPerformed(ActionEvent e) { gui.projectBuild(false, null, false); } });
		save.addActionListener(new ActionListener() 
				{ 
					public void actionPerformed(ActionEvent e) { gui.projectSaveProject(); } });	
		
		JPanel buildPanel = new JPanel(new FlowLayout());
		JPanel readyPanel = new JPanel(new FlowLayout());
		JPanel savePanel = new JPanel(new FlowLayout());
		
		buildPanel.setBorder(BorderFactory.createEmptyBorder(50, 50, 50, 50));
		readyPanel.setBorder(BorderFactory.createEmptyBorder(100, 50, 0, 50));
		savePanel.setBorder(BorderFactory.createEmptyBorder(50, 50, 50, 50));
		
		buildPanel.add(build); buildPanel.setOpaque(false);
		readyPanel.add(ready); readyPanel.setOpaque(false);
		savePanel.add(save); savePanel.setOpaque(false);
		ready.setOpaque(false);
		
		
		page3.add(readyPanel, BorderLayout.NORTH);
		page3.add(buildPanel, BorderLayout.CENTER);
		page3.add(savePanel, BorderLayout.SOUTH);
		
		page4.add(new JLabel("4"));
		
		wizard.setBorder(BorderFactory.createEmptyBorder(100, 15, 5, 15));
		buttons.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
		
		// Make transparent and add
		wizard.setOpaque(false); holder.add(wizard, BorderLayout.CENTER); holder.add(buttons, BorderLayout.SOUTH);
		// With no title bar, the mouse listener below supplies window moving.
		setUndecorated(true);
		JFrame.setDefaultLookAndFeelDecorated(false);
		
		this.addMouseListener(new MouseListener()
				{
					int oldx = -1;
					int oldy = -1;
		
					Cursor cursor;
					public void mouseClicked(MouseEvent e) {}
					public void mousePressed(MouseEvent e) 
					{
						// Remembers where inside the frame the press happened; the frame moves
						// only on release, not while dragging.
						oldx = e.getX();
						oldy = e.getY();
						cursor = getCursor();
						setCursor(new Cursor(Cursor.MOVE_CURSOR));
					}
					public void mouseReleased(MouseEvent e) 
					{
						if ((oldx != -1) && (oldy != -1))
						{
							// Moves by the press-to-release offset: pressing at (100, 50) and
							// releasing at (160, 40) shifts the window by 60 right and 10 up.
							int x = e.getX() - oldx;
							int y = e.getY() - oldy;
							Point p = getLocation();
							setLocation(p.x + x, p.y + y); setCursor(cursor);
							oldx = -1; oldy = -1;
						}
					}
					public void mouseEntered(MouseEvent e) {}
					public void mouseExited(MouseEvent e) {}
				});
		
		update();
		
		setSize(700, 500);
		
	    // Centres the window, first clamping its size to the screen; a 700 x 500 window on a 1280
	    // x 800 screen goes to (290, 150).
	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    Dimension frameSize = getSize();

	    if (frameSize.height > screenSize.height) {
	        frameSize.height = screenSize.height;
	    }
	    if (frameSize.width > screenSize.width) {
	        frameSize.width = screenSize.width;
	    }

	    setLocation((screenSize.width - frameSize.width) / 2,
	            (screenSize.height - frameSize.height) / 2);
		
	}
	
	/**
	 * Shows the panel for the current page, enables Prev and Next to suit it, and refreshes that
	 * page's contents; the tree selection, the template combo and the tree buttons also call it to
	 * redraw the current page.
	 */
	public void update()
	{
		if (page == 0)
		{
			wizard.removeAll();
			wizard.add(page0, BorderLayout.CENTER);
			
			buttonPrev.setEnabled(false);
			buttonNext.setEnabled(true);
		}
		
		if (page == 1)
		{
			wizard.removeAll();
			wizard.add(page1, BorderLayout.CENTER);
			
			// Loads the selected node's name and description into the fields; photos also get a
			// preview, folders clear it.
			if (selectedNode instanceof Photo) 
			{
				fieldNodeName.setText(((Photo)selectedNode).getName());
				fieldNodeDesc.setText(((Photo)selectedNode).getDesc());
				loadBigPreview();
			}
				
			if (selectedNode instanceof Folder) 
			{
				fieldNodeName.setText(((Folder)selectedNode).getName()); 
				fieldNodeDesc.setText(((Folder)selectedNode).getDesc());
				preview.setIcon(null);
			}
			
			buttonPrev.setEnabled(true);
			buttonNext.setEnabled(true);
			projectTree.updateUI();
		}
		
		if (page == 2)
		{
			wizard.removeAll();
			wizard.add(page2, BorderLayout.CENTER);
			
			// This branch runs on each entry to step 2 and each template change, so the parameter
			// list is rebuilt every time.
			String templateName = (String)templateCombo.getSelectedItem();
			
			// Switch variable bumping code
			ArrayList oldList = new ArrayList();
			// The old parameters are copied one by one before clear() so their entered values
			// still exist to be passed to bumpParameters once the new template's parameters are in
			// place.
			for (int count = 0; count < project.getTemplateParameters().size(); count++)
			{
				oldList.add(project.getTemplateParameters().get(count));
			}
			
			project.getTemplateParameters().clear();

			templateHolder.removeAll();
			GC.getInstance().getProject().useTemplate(templateName);
			
			final ArrayList list = project.getTemplateParameters();
			for (int counter = 0; counter < list.size(); counter++)
			{
				final TemplateParameter template = (TemplateParameter)list.get(counter);
				templateHolder.add(template.getGUIPanel());
			}
			
			// Switch variable bumping code
			project.bumpParameters(oldList);
			
			templateHolder.updateUI();
			
			buttonPrev.setEnabled(true);
			buttonNext.setEnabled(true);
		}
		
		if (page == 3)
		{
			wizard.removeAll();
			wizard.add(page3, BorderLayout.CENTER);
			
			buttonPrev.setEnabled(true);
			buttonNext.setEnabled(false);
		}
		
		if (page == 4)
		{
			wizard.removeAll();
			wizard.add(page4, BorderLayout.CENTER);
			
			buttonPrev.setEnabled(true);
			buttonNext.setEnabled(false);
		}
		
		wizard.updateUI();
	}
	
	/**
	 * Adds every regular file, whatever its extension, as a photo named after the file with its
	 * path and an empty description; each directory becomes a folder and is walked recursively.
	 * Dropping trip holding a.jpg and sub/b.jpg gives folder trip with photo a.jpg and folder sub
	 * holding b.jpg.
	 */
	void add(GuiFolder folder, File[] files)
	{
		for (int count=0; count < files.length; count++) 
		{

			if (files[count].isFile()) 
			{
				String extension = files[count].getName().substring(files[count].getName().lastIndexOf(".")+1);
				GuiPhoto photo = new GuiPhoto();
				photo.setName(files[count].getName());
				photo.setFilename(files[count].getPath());
				photo.setDesc("");
				
				folder.add(photo);
			}
			
			// Entries that are neither a file nor a directory, such as paths that do not exist,
			// are skipped.
			if (files[count].isDirectory()) 
			{
				// Add this folder
				GuiFolder newFolder = new GuiFolder("");
				newFolder.setName(files[count].getName());
				folder.add(newFolder);
				
				add(newFolder, files[count].listFiles());
			}
		}
	}
	
    /**
     * Puts a preview of the selected photo, fitted into a 160 x 120 box, on the preview label: it
     * prefers the EXIF thumbnail, falls back to the full image when the thumbnail is empty, and
     * rotates either by the photo's orientation when that is not 0.
     */
    void loadBigPreview()
    {
       if (selectedNode instanceof GuiPhoto)
       {

              File jpegFile = new File(((GuiPhoto)selectedNode).getFilename());
              try
              {
            	    Metadata metadata = JpegMetadataReader.readMetadata(jpegFile);

                    // Looks the EXIF directory class up by name only once and keeps it in the
                    // static field; a failed lookup becomes NoClassDefFoundError, which the
                    // Exception handler below does not catch.
                    Class exifClass = exifDirectoryClass;
                    if (exifClass == null)
                    {
                      try
                      {
                        exifClass = Class.forName("com.drew.metadata.exif.ExifDirectory");
                      }
                      catch (ClassNotFoundException e)
                      {
                        throw new NoClassDefFoundError(e.getMessage());
                      }
                      exifDirectoryClass = exifClass;
                    }
                      
                    Directory exifDirectory = metadata.getDirectory(exifClass);
                    byte[] imgBuffer = exifDirectory.getByteArray(ExifDirectory.TAG_THUMBNAIL_DATA);
                    
                    final int w = 160;
                    final int h = 120;
                    
                    if (imgBuffer.length != 0) 
                    {
	                      Image tempThumb = (new ImageIcon(imgBuffer)).getImage();
	                      
	                      if (((GuiPhoto)selectedNode).getOrientation() != 0)
	                      {	                   
	                    	  tempThumb = PluginUtils.rotateImage(tempThumb, ((GuiPhoto)selectedNode).getOrientation());
	                  	  }
	                      
	                    	// Fits the box by the longer side: 640 x 480 has aspect 1.33, equal to
	                    	// 160/120, so it is scaled to width 160; 480 x 640 has 0.75, so it is
	                    	// scaled to height 120 and width 90. The -1 keeps the aspect.
	                    	double aspect_src = 1.0 * w/h;
	                    	double aspect_dst = 1.0 * tempThumb.getWidth(null)/tempThumb.getHeight(null);
	                    	if (aspect_src <= aspect_dst) 
	                    	{
		                       preview.setIcon(new ImageIcon(tempThumb.getScaledInstance(w,-1, Image.SCALE_SMOOTH)));
	                    	} 
	                    	else 
	                    	{
	                    		preview.setIcon(new ImageIcon(tempThumb.getScaledInstance(-1,h, Image.SCALE_SMOOTH)));
	                     	}
                   	}
                    else
                    {
                        // No embedded thumbnail, so the whole image file is loaded and scaled
                        // instead.
                        Image tempThumb = (new ImageIcon(((GuiPhoto)selectedNode).getFilename())).getImage();
	                    
                        if (((GuiPhoto)selectedNode).getOrientation() != 0)
                        {
                        	tempThumb = PluginUtils.rotateImage(tempThumb, ((GuiPhoto)selectedNode).getOrientation());
                        }
                      
                    	double aspect_src = 1.0 * w/h;
                    	double aspect_dst = 1.0 * tempThumb.getWidth(null)/tempThumb.getHeight(null);
                    	if (aspect_src <= aspect_dst) 
                    	{
	                       preview.setIcon(new ImageIcon(tempThumb.getScaledInstance(w,-1, Image.SCALE_SMOOTH)));
                    	} 
                    	else 
                    	{
                    		preview.setIcon(new ImageIcon(tempThumb.getScaledInstance(-1,h, Image.SCALE_SMOOTH)));
                    	}
                    }
              }
              catch (Exception e)
              {
                    this.repaint();
                    System.out.println(e);
                    // Any failure reading metadata, such as a file that is not a JPEG, ends here;
                    // the full image is loaded and fitted the same way but with default scaling
                    // and without rotation.
                    Image tempThumb = (new ImageIcon(((GuiPhoto)selectedNode).getFilename())).getImage();
                              
                    final int w = 160;
                    final int h = 120;
                    
                    double aspect_src = 1.0 * w/h;
                    double aspect_dst = 1.0 * tempThumb.getWidth(null)/tempThumb.getHeight(null);
                    if (aspect_src <= aspect_dst) 
                    {
                       preview.setIcon(new ImageIcon(tempThumb.getScaledInstance(w,-1, Image.SCALE_DEFAULT)));
                    } else {
                       preview.setIcon(new ImageIcon(tempThumb.getScaledInstance(-1,h, Image.SCALE_DEFAULT)));
                    }
              }
       }
    }
    
    /**
     * Builds the step 0 list: one row per line of cache/latest.dat, or a placeholder row when that
     * file is absent, then a blank spacer and the chooser row, which always comes last. Two stored
     * paths give four rows, with the spacer at index 2 and the chooser at 3.
     */
    public Vector buildRecentFiles()
    {
    	Vector recent = new Vector();
    	
       	// Make sure we have a cache
    	
		if (!new File("cache").exists())
		{
			// Paths are relative to the working directory, so the cache folder is created there
			// when missing.
			new File("cache").mkdir();
		}
		
		if (new File("cache/latest.dat").exists())
		{
			File file = new File("cache/latest.dat");
			try
	        {
	                BufferedReader in = new BufferedReader(new FileReader(file));
	                
	                String line;
	                
	                while ((line = in.readLine()) != null)
	                {
	                	recent.add(line);
	                }
	                in.close();
	        }
			catch (IOException e)
			{
				// A read error keeps whatever lines were read so far and still appends the spacer
				// and chooser rows.
				e.printStackTrace();
			}
		}
		else
		{
			recent.add("No previous projects ...");
		}
		
		recent.add(" ");
    	recent.add("Load a project from ..."); 
		
		return recent;
    }

		   
}

/*
 * Builds the file browser plugin: a folder tree over DataModel on the left and an IconView of the
 * current folder on the right. Selections in the tree, or in the icon view through
 * setSelectedNode, keep both views on the same folder and report chosen resources to the
 * EventDispatcher. The File menu acts on the tree's current selection: it hands files to the
 * gallery, extracts JPEGs from CRW files into a chosen directory, or batch renames files. The
 * constructor stores itself in a static instance, which FileNode uses to reach the
 * ThumbnailManager.
 */
package net.obnelin.browser.plugins.filebrowser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import net.obnelin.browser.BrowserPlugin;
import net.obnelin.browser.EventDispatcher;
import net.obnelin.browser.event.ResourceSelectionEvent;
import net.obnelin.gc.gui.Gui;
import net.obnelin.gc.gui.MessageDialog;
import net.obnelin.gc.raw.RawThumbnails;

/**
 * Browser plugin showing a folder tree on the left and an icon view of the
 * selected folder on the right, split by a JSplitPane.
 * 
 */
public class FileBrowser implements BrowserPlugin {

    private EventDispatcher dispatcher;
    private JPanel panel = null;
    private JTree treeView = null;
    private IconView iconView = null;
    private JScrollPane iconViewScrollPane = null;
    private JScrollPane treeViewScrollPane = null;
    private DataModel dataModel = null;
    private ThumbnailManager thumbManager = null;

    /**
     * Set by the constructor; holds the most recently built FileBrowser.
     */
    private static FileBrowser instance = null;
    JMenuBar menu = new JMenuBar();
    JMenu fileMenu = new JMenu("File");
    JMenuItem gcMenu = new JMenuItem("Add selected files to Gallery Constructor");
    JMenuItem crwMenu = new JMenuItem("Extract embedded JPEG from CRW");
    JMenuItem renameMenu = new JMenuItem("Batch / Exif rename selected files");

    public static FileBrowser getInstance() {

        return instance;
    }

    public ThumbnailManager getThumbnailManager() {

        return thumbManager;
    }

    /**
     * Drops the cached children of the shown folder, so they are read from disk again on next
     * access. Then the icon view is rebuilt from them and the tree repaints.
     */
    public void update() {

        iconView.getSelectedFolder().clean();
        iconView.update();
        treeView.updateUI();

    }

    public FileBrowser() {

        panel = new JPanel(new BorderLayout());
        instance = this;
        // File.listRoots gives every file system root; EnumerateFileSystem wraps them under one
        // root FolderNode that has no File of its own.
        dataModel = new DataModel(new EnumerateFileSystem(File.listRoots()).getModel());
        treeView = new JTree(dataModel);
        iconView = new IconView(dataModel, this);
        // Each FileNode registers with this manager on creation; building IconView first creates
        // none, because the root's preset children are all FolderNodes.
        thumbManager = new ThumbnailManager();
        treeViewScrollPane = new JScrollPane(treeView);
        iconViewScrollPane = new JScrollPane(iconView);
        // IconView sizes itself from this scroll pane's width, so it must be set before the view
        // is laid out.
        iconView.setScrollPane(iconViewScrollPane);

        menu.add(fileMenu);
        fileMenu.add(gcMenu);
        fileMenu.addSeparator();
        fileMenu.add(crwMenu);
        fileMenu.add(renameMenu);

        // Only the 220-pixel width hint matters here; the height of 1 leaves the vertical size to
        // the split pane.
        treeViewScrollPane.setPreferredSize(new Dimension(220, 1));

        treeView.addTreeSelectionListener(new TreeSelectionListener() {

            public void valueChanged(TreeSelectionEvent event) {

                Object o = event.getPath().getLastPathComponent();

                // A file selection announces the file's URI and shows its parent folder in the
                // icon view; a folder selection only changes the shown folder.
                if (o instanceof FileNode) {

                    URI uri = ((FileNode)o).getFile().toURI();
                    FileBrowser.this.dispatcher
                        .dispatchResourceSelection(new ResourceSelectionEvent(
                            this, uri, false));
                    FileBrowser.this.iconView.setFolder((FolderNode) ((FileNode)o).getParent());

                }
                else if (o instanceof FolderNode) {

                    FileBrowser.this.iconView.setFolder((FolderNode)o);

                }

            }
        });

        gcMenu.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {

                // Each selected path ends in a FileNode or a FolderNode; folders are passed on as
                // their directory File.
                TreePath[] nodes = treeView.getSelectionPaths();
                File[] list = new File[nodes.length];

                for (int i = 0; i < list.length; i++) {

                    Object item = nodes[i].getLastPathComponent();

                    if (item instanceof FileNode) {

                        list[i] = ((FileNode)item).getFile();

                    }
                    else {

                        list[i] = ((FolderNode)item).getFile();

                    }

                }

                Gui.getInstance().dropFiles(list);

            }
        });

        crwMenu.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {

                TreePath[] nodes = treeView.getSelectionPaths();

                // getSelectionPaths yields null when nothing is selected, hence both checks.
                if (nodes == null || nodes.length == 0) {

                    new MessageDialog(null, "Photo Browser",
                        "No CRW-files selected!",
                        "Please select some CRW files before trying to extract JPEG-files from them.");
                    return;

                }

                DirectoryDialog d = new DirectoryDialog(null, "Extract embedded JPEG from CRW");

                String path = d.ask();

                // An empty path means the dialog was cancelled or the field was left blank.
                if (path == null || path.length() == 0) {

                    return;

                }

                // Ensures the directory ends in a separator so a file name can be appended
                // directly.
                if (!path.endsWith(File.separator)) {

                    path = path + File.separator;

                }

                // The step count is the number of selected paths, including folders and non-CRW
                // files that are skipped below.
                ProgressDialog p = new ProgressDialog(null, "Progress", nodes.length);
                p.setVisible(true);

                for (int i = 0; i < nodes.length; i++) {

                    p.setPosition(i);

                    // Folders in the selection are skipped like other non-CRW entries.
                    if (!(nodes[i].getLastPathComponent() instanceof FileNode)) {

                        continue;

                    }

                    String name = ((FileNode)nodes[i].getLastPathComponent()).getFile()
                        .getAbsolutePath();

                    // Case-insensitive extension test, so both .CRW and .crw match.
                    if (name.toLowerCase().endsWith(".crw")) {

                        byte[] buffer = RawThumbnails.getEmbeddedJPEGfromCRW(name);
                        // A null buffer means no embedded JPEG was returned, and that file is
                        // skipped.
                        if (buffer != null) {

                            // Keeps the base name between the last separator and the extension,
                            // e.g. /photos/IMG_01.CRW with path /out/ becomes /out/IMG_01.jpg.
                            name = name.substring(name.lastIndexOf(File.separator) + 1, name
                                .toLowerCase().lastIndexOf(".crw"));
                            name = path + name + ".jpg";
                            System.out.println(name);
                            try {

                                FileOutputStream out = new FileOutputStream(name);
                                out.write(buffer);
                                out.close();
                            }
                            catch (Exception e) {

                                // A failed write is printed and the loop goes on with the next
                                // file.
                                e.printStackTrace();

                            }

                        }

                    }

                }

                p.setVisible(false);

            }
        });

        renameMenu.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {

                TreePath[] nodes = treeView.getSelectionPaths();

                // Collects only FileNode selections; folders are not offered for renaming.
                Vector files = new Vector();

                for (int i = 0; i < nodes.length; i++) {

                    if (nodes[i].getLastPathComponent() instanceof FileNode) {

                        files.add(((FileNode)nodes[i].getLastPathComponent()).getFile());
                    }

                }

                if (files.size() > 0) {

                    RenameDialog r = new RenameDialog(null, files);
                    // The map goes from each source File to its target File; null means the dialog
                    // was left without renaming.
                    HashMap hash = r.ask();
                    if (hash == null) {

                        return;

                    }

                    Iterator iter = hash.keySet().iterator();
                    while (iter.hasNext()) {

                        Object obj = iter.next();

                        File source = (File)obj;
                        File dest = (File) hash.get(obj);

                        // Entries whose target path equals the source path are left alone.
                        if (source.getAbsolutePath().compareTo(dest.getAbsolutePath()) != 0){

                            if (dest.exists()) {
                                
                                System.out.println("Dest exists,.. trying to figure out new name");
                                String filename = dest.getAbsolutePath();
                                // Splits at the last dot, e.g. /p/a.jpg into /p/a and .jpg, then
                                // probes /p/a_2.jpg, /p/a_3.jpg and so on until a free name is
                                // found or the counter reaches 1000.
                                String path = filename.substring(0, filename.lastIndexOf("."));
                                String ext = filename.substring(filename.lastIndexOf("."));
                                
                                int count = 2;
                                while(new File(path+"_"+count+ext).exists() && count < 1000) {
                                    count++;
                                }
                                if (count > 1000) {
                                    return;
                                }
                                String result = path+"_"+count+ext;
                                dest = new File(result);
                            }
                            
                            source.renameTo(dest);
                        }
                        
                    }

                    // Rescans the shown folder so the icon view and tree show the new names.
                    update();

                }
                else {

                    new MessageDialog(null, "Photo Browser",
                        "No files selected!",
                        "Please select some image files before trying to rename them.");

                }

            }
        });

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeViewScrollPane,
            iconViewScrollPane);
        // The divider starts at 170 pixels, narrower than the tree's 220-pixel width hint.
        split.setDividerLocation(170);
        split.setDividerSize(3);

        panel.add(split, BorderLayout.CENTER);

        // Start with the root node selected
        treeView.setSelectionRow(0);

    }

    public String getName() {

        return "File Browser";
    }

    public JPanel getPanel() {

        System.out.println(panel);
        return panel;

    }

    public int getWidth() {

        return 640;

    }

    public int getHeight() {

        return 480;

    }

    /**
     * Called by IconView when a cell is picked; unlike the tree listener it also reports folder
     * URIs. It relies on the tree already having a selection, which the constructor's first-row
     * selection provides.
     */
    public void setSelectedNode(Object o) {

        if (o instanceof FileNode) {

            URI uri = ((FileNode)o).getFile().toURI();
            dispatcher.dispatchResourceSelection(new ResourceSelectionEvent(
                this, uri, false));
            iconView.setFolder((FolderNode) ((FileNode)o).getParent());

        }
        else if (o instanceof FolderNode) {

            URI uri = ((FolderNode)o).getFile().toURI();
            dispatcher.dispatchResourceSelection(new ResourceSelectionEvent(
                this, uri, false));

            iconView.setFolder((FolderNode)o);

        }

        // walk up to the nearest selected folder
        TreePath path = treeView.getSelectionPath();
        // Walks up from the current tree selection until it ends in a folder, e.g. a selected
        // file's path is cut back to its folder.
        while (!(path.getLastPathComponent() instanceof FolderNode)) {

            path = path.getParentPath();

        }

        // o is expected to be a child of that folder, the one the icon view shows.
        path = path.pathByAddingChild(o);

        // Setting the selection fires the tree listener above, so a file's URI is dispatched again
        // and the icon view's folder is set again; IconView.update then skips the rebuild because
        // the child list is unchanged.
        treeView.setSelectionPath(path);
        treeView.scrollPathToVisible(path);
        treeView.updateUI();

    }

    /**
     * Both selection paths dispatch through this, so it has to be set before the first file or
     * icon selection.
     */
    public void setEventDispatcher(EventDispatcher d) {

        this.dispatcher = d;

    }

    public JMenuBar getMenu() {

        return menu;

    }

}

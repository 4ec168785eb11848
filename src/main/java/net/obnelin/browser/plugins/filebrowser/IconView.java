/*
 * Shows the children of one FolderNode as a flow of cells, a photo cell for each FileNode and a
 * folder cell for each FolderNode. setFolder and update rebuild the cells, skipping the rebuild
 * when the child list is unchanged since the last call, and count feeds getPreferredSize. Picking
 * a photo cell highlights it and reports it to FileBrowser.setSelectedNode at once, while a folder
 * cell is entered only when it is picked again while already selected.
 */
package net.obnelin.browser.plugins.filebrowser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class IconView extends JComponent {

    FlowLayout layout = null;
    JScrollPane scroller = null;
    DataModel dataModel = null;
    FolderNode current = null;
    /**
     * Number of cells added by the last rebuild; gives the row count in getPreferredSize.
     */
    int count = 0;

    Object selectedCell = null;
    /**
     * Snapshot of the child list from the previous update, or null after an empty one.
     */
    ArrayList oldList = null;

    public static IconView instance = null;
    
    private FileBrowser parent = null;

    public IconView(DataModel dataModel, FileBrowser parent) {

        instance = this;
        this.parent = parent;
        
        layout = new FlowLayout(FlowLayout.LEADING, 5, 5);

        this.setLayout(layout);
        this.dataModel = dataModel;
        // Starts on the tree root, whose children are the file system roots.
        current = (FolderNode) dataModel.getRoot();
        setBackground(Color.WHITE);
        this.setOpaque(false);
        // Runs before setScrollPane, which is why update tolerates a null scroller.
        update();

    }

    public FolderNode getSelectedFolder() {

        return current;

    }

    public void setScrollPane(JScrollPane s) {

        this.scroller = s;

    }

    public void paint(Graphics g) {

        // Clear the clip area to white before painting the children
        g.setColor(Color.WHITE);
        // The component is not opaque, so it fills its own clip area before the cells paint.
        Rectangle r = g.getClipBounds();
        g.fillRect(r.x, r.y, r.width, r.height);
        super.paint(g);

    }

    public void update() {

        ArrayList list = current.getNodes();

        boolean change = true;

        if (oldList != null) {

            // Lists match element by element with the nodes' own equals, so a rescanned folder
            // with new node objects counts as changed.
            if (list.equals(oldList)) {

                change = false;

            }

        }

        if (change) {

            removeAll();

            if (scroller != null) {

                scroller.updateUI();

            }

            count = 0;
            for (int i = 0; i < list.size(); i++) {

                if (list.get(i) instanceof FileNode) {

                    IconViewPhoto photo = new IconViewPhoto(this, (FileNode) list.get(i));
                    add(photo);
                    count++;

                }

                if (list.get(i) instanceof FolderNode) {

                    IconViewFolder folder = new IconViewFolder(this, (FolderNode) list.get(i));
                    add(folder);
                    count++;

                }

            }

        }

        oldList = (ArrayList) list.clone();
        // An empty folder leaves no snapshot, so the next update always rebuilds.
        if (oldList.size() == 0) {

            oldList = null;

        }

        this.updateUI();

    }

    public void setFolder(FolderNode folder) {

        this.current = folder;
        update();

    }

    /**
     * Columns are the scroller width divided by 85, using integer division. Example: width 400
     * with 10 icons gives 4 columns and 3 rows, so 340 by 3*90+5*5 = 295. Needs setScrollPane to
     * have been called. A width below 85 still gives one column.
     */
    public Dimension getPreferredSize() {

        int w = scroller.getWidth();
        int wc = Math.max(1, w / 85);
        int h = (int) Math.ceil((double) count / wc);
        return new Dimension((85 * wc), (h * 90) + ((h + 2) * 5));

    }

    public void setSelected(Object o) {

        if (selectedCell != null) {

            if (selectedCell instanceof IconViewPhoto) {

                ((IconViewPhoto) selectedCell).setSelected(false);

            }

            if (selectedCell instanceof IconViewFolder) {

                ((IconViewFolder) selectedCell).setSelected(false);

            }

        }

        if (o instanceof IconViewPhoto) {

            ((IconViewPhoto) o).setSelected(true);
            parent.setSelectedNode(((IconViewPhoto)o).getPhoto());

        }

        if (o instanceof IconViewFolder) {

            ((IconViewFolder) o).setSelected(true);
            // A folder opens only on a second pick: the first call highlights and stores the cell,
            // and a later call on the same cell finds it equal to selectedCell and navigates.
            if (o.equals(selectedCell)) {

                parent.setSelectedNode(((IconViewFolder)o).getFolder());

            }

        }

        selectedCell = o;

    }

    public void setSelectedFolder(IconViewFolder o) {

        if (selectedCell != null) {

            if (selectedCell instanceof IconViewPhoto) {

                ((IconViewPhoto) selectedCell).setSelected(false);

            }

            if (selectedCell instanceof IconViewFolder) {

                ((IconViewFolder) selectedCell).setSelected(false);

            }

        }

        // Highlights a folder cell without opening it or notifying FileBrowser.
        selectedCell = o;

        if (o instanceof IconViewFolder) {

            ((IconViewFolder) o).setSelected(true);

        }

    }
}

package net.obnelin.browser.plugins.filebrowser;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * A tree model used by the filebrowser.
 * 
 * @see IconView
 * 
 */
public class DataModel extends DefaultTreeModel {

    /**
     * Kept next to the superclass root and set once, in the constructor.
     */
    TreeNode root = null;

    public DataModel(TreeNode parent) {
        super(parent);
        this.root = parent;
    }
}

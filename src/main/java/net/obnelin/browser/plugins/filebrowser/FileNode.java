package net.obnelin.browser.plugins.filebrowser;

import java.awt.Image;
import java.io.File;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import net.obnelin.gc.GC;

/**
 * In the filebrowser a node is defined as a TreeNode that has no children, and
 * is an external file.
 * 
 */
public class FileNode implements TreeNode, ThumbnailEvent {

    FolderNode parent = null;
    File file = null;
    Image thumb = null;
    IconViewPhoto icon = null;
    /**
     * One placeholder image, shared by all nodes and loaded when the class initializes.
     */
    static Image noPreview = GC.loadIcon("images/nopre.gif").getImage();

    /**
     * Creates a File-Node and registers it for thumbnail loading
     * 
     * @param parent
     * @param file
     */
    public FileNode(FolderNode parent, File file) {

        this.parent = parent;
        this.file = file;
        // Requires FileBrowser's instance and its thumbnail manager to exist before any FileNode
        // is built.
        FileBrowser.getInstance().getThumbnailManager().add(file.toURI(), this);

    }

    public String getName() {

        return file.getName();

    }

    public void setName(String name) {

        // renaming is not supported

    }

    public File getFile() {

        return file;

    }

    /**
     * @see javax.swing.tree.TreeNode#getChildCount()
     */
    public int getChildCount() {

        return 0;

    }

    /**
     * @see javax.swing.tree.TreeNode#getAllowsChildren()
     */
    public boolean getAllowsChildren() {

        return false;

    }

    /**
     * @see javax.swing.tree.TreeNode#isLeaf()
     */
    public boolean isLeaf() {

        return true;

    }

    /**
     * @see javax.swing.tree.TreeNode#children()
     */
    public Enumeration children() {

        // A leaf. JTree never asks for children, because getChildCount is 0 and isLeaf is true.
        return null;

    }

    /**
     * @see javax.swing.tree.TreeNode#getParent()
     */
    public TreeNode getParent() {

        return parent;

    }

    /**
     * @see javax.swing.tree.TreeNode#getChildAt(int)
     */
    public TreeNode getChildAt(int childIndex) {

        return null;

    }

    /**
     * @see javax.swing.tree.TreeNode#getIndex(javax.swing.tree.TreeNode)
     */
    public int getIndex(TreeNode node) {

        return 0;

    }

    public String toString() {

        return this.file.getName();

    }

    /**
     * The icon to notify once the thumbnail has loaded.
     */
    public void setIcon(IconViewPhoto p) {
    
        this.icon = p;
    
    }
    

    /**
     * Thumbnail callback. It does nothing while no icon is attached.
     */
    public void setLoaded() {
    
        if (icon != null) {
    
        icon.changed();
    
        }
    
    }

}

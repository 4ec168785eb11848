/*
 * Lists a directory as tree children on demand: the child list stays null until first access, when
 * checkContent fills it with sub folders and with files whose extension the plugin loader accepts.
 * Later accesses re-sort the list so that folders come first, then files, each ordered by name.
 * clean drops the list so the next access reads the directory again. Each accessor that reads the
 * list goes through checkContent first.
 */
package net.obnelin.browser.plugins.filebrowser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import net.obnelin.gc.PluginUtils;

/**
 * In the filebrowser a folder is a TreeNode whose children (sub folders and
 * supported files) are read from the directory on first access.
 * 
 */
public class FolderNode implements TreeNode {

    /**
     * Null means not yet read from disk; an empty list means read, or preset, with no children.
     */
    ArrayList files = null;
    FolderNode parent = null;
    String name = null;
    File file = null;

    public FolderNode(FolderNode parent, File file, String name) {

        // Root and file-less nodes start with an empty list, so checkContent never lists a
        // directory for them and their children come only from addNode.
        if (parent == null || file == null) {

            files = new ArrayList();

        }

        this.parent = parent;
        this.file = file;
        this.name = name;

    }

    public String getName() {

        return name;

    }

    public File getFile() {

        return file;

    }

    public void setName(String name) {

        // renaming is not supported

    }

    public void clean() {

        files.clear();
        // Setting the list to null makes the next accessor rescan the directory.
        files = null;

    }

    public void checkContent() {

        // Only the first call after construction or clean reads the disk; every later call,
        // including each addNode during the scan, just sorts.
        if (files == null) {

            files = new ArrayList();

        }
        else {

            Collections.sort(files, new Comparator() {

                public int compare(Object first, Object second) {
    
                    if (first == second){

                        return 0;
                    }

                    // Folders sort before files; nodes of the same kind compare by name in
                    // case-sensitive String order, so Zeta comes before apple.
                    if (first instanceof FolderNode && second instanceof FileNode){
                        
                        return -1;
                        
                    }
                    
                    if (second instanceof FolderNode && first instanceof FileNode){
                        
                        return 1;
                        
                    }
                        
                    
                    if (first instanceof FolderNode){
                        
                        String a = ((FolderNode)first).getName();
                        String b = ((FolderNode)second).getName();
                        return a.compareTo(b);
                        
                    }
                    
                    if (first instanceof FileNode){
                        
                        String a = ((FileNode)first).getName();
                        String b = ((FileNode)second).getName();
                        return a.compareTo(b);
                        
                    }
                    
                    return 0;
                    
                }
            });

            return;

        }

        File[] list = file.listFiles();

        // listFiles returns null when the directory cannot be read; the folder then keeps its
        // empty list.
        if (list == null) {

            return;

        }

        String exts = PluginUtils.getPluginGenericLoader().getFileExtension();
        for (int i = 0; i < list.length; i++) {

            File item = list[i];

            if (item.isDirectory()) {

                FolderNode folderNode = new FolderNode(this, item, item.getName());
                addNode(folderNode);

            }
            else {

                // Takes the text after the last dot in lower case, e.g. Photo.JPG gives jpg; a
                // name with no dot yields the whole name.
                String ext = item.getName().substring(item.getName().lastIndexOf(".") + 1)
                    .toLowerCase();

                // A substring test against the loader's extension string, not an exact match
                // against a list.
                if (exts.indexOf(ext) != -1) {

                    FileNode fileNode = new FileNode(this, item);
                    addNode(fileNode);

                }

            }

        }

    }

    public ArrayList getNodes() {

        checkContent();
        return files;

    }

    public void addNode(TreeNode node) {

        checkContent();
        files.add(node);

    }

    /**
     * @see javax.swing.tree.TreeNode#getChildCount()
     */
    public int getChildCount() {

        checkContent();
        return files.size();

    }

    /**
     * @see javax.swing.tree.TreeNode#getAllowsChildren()
     */
    public boolean getAllowsChildren() {

        return true;

    }

    /**
     * @see javax.swing.tree.TreeNode#isLeaf()
     */
    public boolean isLeaf() {

        return false;

    }

    /**
     * @see javax.swing.tree.TreeNode#children()
     */
    public Enumeration children() {

        checkContent();
        // Walks the live list by index, so it reflects nodes added after the enumeration was made.
        return new Enumeration() {

            int index = 0;

            public boolean hasMoreElements() {

                if (files.size() > index) {

                    return true;
                }

                return false;
            }

            public Object nextElement() {

                return files.get(index++);
            }
        };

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

        checkContent();
        return (TreeNode) files.get(childIndex);

    }

    /**
     * @see javax.swing.tree.TreeNode#getIndex(javax.swing.tree.TreeNode)
     */
    public int getIndex(TreeNode node) {

        checkContent();
        // Returns -1 when node is not a child.
        return files.indexOf(node);

    }

    public String toString() {

        return this.name;

    }

}

package net.obnelin.browser.plugins.filebrowser;

import java.io.File;

import net.obnelin.gc.GC;

import sun.awt.shell.ShellFolder;

/**
 * Answers the root FolderNode of the file browser. On Windows it holds the
 * default documents folder first; then each file system root follows as a
 * FolderNode named by its absolute path.
 * 
 */
public class EnumerateFileSystem {

    FolderNode rootNode = null;

    /**
     * Each entry of roots becomes a child of the root, in array order. On Windows the children
     * come after "My documents".
     */
    public EnumerateFileSystem(File[] roots) {

        // This local variable shadows the field. The field is set only once the tree is built.
        FolderNode rootNode = new FolderNode(null, null, "Local file systems");
        if (GC.getInstance().isWindows()) {

            // Uses the sun.awt.shell internal API to find the default chooser folder.
            FolderNode homeNode = new FolderNode(rootNode,
                (File) ShellFolder.get("fileChooserDefaultFolder"), "My documents");
            rootNode.addNode(homeNode);
        }

        for (int i = 0; i < roots.length; i++) {

            FolderNode drive = new FolderNode(rootNode, roots[i], roots[i].getAbsolutePath());

            rootNode.addNode(drive);

        }

        this.rootNode = rootNode;

    }

    public FolderNode getModel() {

        return rootNode;

    }

}

package net.obnelin.gc.gui;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree model read straight from GuiFolder contents. Folders are branches and every other node is a
 * leaf. Listeners are never stored, so an open JTree is not told when the model changes.
 */
public class FolderTreeModel implements TreeModel {
	
	GuiFolder rootFolder;
	
	public FolderTreeModel(GuiFolder root){
		rootFolder = root;
	}
	
	/**
	 * Returns the root of the tree.  Returns null
	 * only if the tree has no nodes.
	 *
	 * @return  the root of the tree
	 */
	public Object getRoot(){
		return rootFolder;
	}


	
	/**
	 * Returns the child of <I>parent</I> at index <I>index</I> in the parent's
	 * child array.  <I>parent</I> must be a node previously obtained from
	 * this data source. This should not return null if <i>index</i>
	 * is a valid index for <i>parent</i> (that is <i>index</i> >= 0 &&
	 * <i>index</i> < getChildCount(<i>parent</i>)).
	 *
	 * @param   parent  a node in the tree, obtained from this data source
	 * @return  the child of <I>parent</I> at index <I>index</I>
	 */
	public Object getChild(Object parent, int index){
		// Only a GuiFolder has children. Any other node, including GuiPhoto, yields null.
		if(parent instanceof GuiFolder)
			return ((GuiFolder)parent).get(index);
		else if(parent instanceof GuiPhoto)
			return null;
		else
			return null;
	}
	
	/**
	 * Returns the number of children of <I>parent</I>.  Returns 0 if the node
	 * is a leaf or if it has no children.  <I>parent</I> must be a node
	 * previously obtained from this data source.
	 *
	 * @param   parent  a node in the tree, obtained from this data source
	 * @return  the number of children of the node <I>parent</I>
	 */
	public int getChildCount(Object parent){
		if(parent instanceof GuiFolder)
			return ((GuiFolder)parent).getSize();
		else
			return 0;
	}
	
	/**
	 * Returns true if <I>node</I> is a leaf.  It is possible for this method
	 * to return false even if <I>node</I> has no children.  A directory in a
	 * filesystem, for example, may contain no files; the node representing
	 * the directory is not a leaf, but it also has no children.
	 *
	 * @param   node  a node in the tree, obtained from this data source
	 * @return  true if <I>node</I> is a leaf
	 */
	public boolean isLeaf(Object node){
		// A folder is never a leaf, so an empty folder still shows as a branch.
		if(node instanceof GuiFolder)
			return false;
		else
			return true;
	}
	
	/**
	 * Messaged when the user has altered the value for the item identified
	 * by <I>path</I> to <I>newValue</I>. The root folder cannot be renamed.
	 *
	 * @param path path to the node that the user has altered
	 * @param newValue the new value from the TreeCellEditor
	 */
	public void valueForPathChanged(TreePath path, Object newValue){
		// newValue is cast to String, so the cell editor must supply a String or a
		// ClassCastException is thrown.
		Object obj = path.getLastPathComponent();
		if(obj==rootFolder) return;
		if(obj instanceof GuiPhoto){
			((GuiPhoto)obj).setName((String)newValue);
		}
		if(obj instanceof GuiFolder){
			((GuiFolder)obj).setName((String)newValue);
		}
	}
	
	/**
	 * Child indices are not tracked; always returns 0.
	 */
	public int getIndexOfChild(Object parent, Object child){
		return 0;
	}
	
	/**
	 * Listeners are not registered.
	 *
	 * @see     #removeTreeModelListener
	 */
	public void addTreeModelListener(TreeModelListener l){
	}
	
	/**
	 * Listeners are not registered.
	 *
	 * @see     #addTreeModelListener
	 */
	public void removeTreeModelListener(TreeModelListener l){
	}
}

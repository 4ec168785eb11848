/*
 * Folder whose items are held in an ArrayList, giving indexed access to the tree model and icon
 * view; toString returns the folder name for display.
 */
package net.obnelin.gc.gui;

import java.util.ArrayList;

import net.obnelin.gc.Folder;

public class GuiFolder extends Folder{

	public GuiFolder(String name) {		
        ArrayList list = new ArrayList();
        super.setItemCollection(list);
        super.setName(name);
	}
	public int getSize(){
		ArrayList list = (ArrayList)super.getItemCollection();
		return list.size();
	}
	public Object get(int index){
		ArrayList list = (ArrayList)super.getItemCollection();
		return list.get(index);
	}
	public void remove(Object obj){
		ArrayList list = (ArrayList)super.getItemCollection();
		// Removes only the first equal item; an item that is not in the folder is ignored.
		if(list.indexOf(obj)!=-1) list.remove(list.indexOf(obj));
	}
	public void add(Object object) {
		ArrayList list = (ArrayList)super.getItemCollection();
		list.add(object);
	}
	public String toString() {
		return super.getName();
	}
}

package net.obnelin.gc;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A folder of the project: photos and subfolders in their order. Its name is the name of the
 * folder the build writes it to.
 */
public class Folder implements GalleryPrimitive {
	private Collection items = new ArrayList();
	private String name;
	private String desc;
	private Folder parent = null;

	public Folder() {
	}

	public Collection getItemCollection() {
		return items;
	}

	public void setItemCollection(Collection items) {
		this.items = items;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void addFolder(Folder folder) {
		items.add(folder);
	}

	public void setParent(Folder parent) {
		this.parent = parent;
	}
}

/*
 * Holds the files queued for submission as a Swing list model that reports one placeholder row
 * when empty, so the list never shows blank. Each add, remove or clear tells the single registered
 * listener, the last one passed in, that the whole range changed.
 */
package net.obnelin.browser.plugins.gcmanager;

import java.io.File;
import java.util.ArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class GCListModel implements ListModel {
	
	ArrayList list = null;
	ListDataListener listener = null;

	public GCListModel() {
		list = new ArrayList();
	}

	public int getSize() {
		// An empty buffer still reports size 1 for the placeholder text, so callers must check
		// list itself to detect emptiness.
		if (list.size() == 0) return 1;
		return list.size();
	}

	public Object getElementAt(int index) {
		if (list.size() > 0) return list.get(index);
		return "No files in buffer";
	}

	public void addItem(File file) {
		list.add(file);
		if (listener != null) listener.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, list.size()));
	}
	
	public void remove(int index) {
		if (index >= 0 && index < list.size()) {
			list.remove(index);
			if (listener != null) listener.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, list.size()));
		}
	}
	
	public void flush() {
		list.clear();
		if (listener != null) listener.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, list.size()));
	}
	
	public void addListDataListener(ListDataListener l) {
		listener = l;
	}
	
	public void removeListDataListener(ListDataListener l) { }

}

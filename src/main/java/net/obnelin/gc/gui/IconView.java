/*
 * Panel of tiles showing the contents of one GuiFolder. update rebuilds an IconViewPhoto or
 * IconViewFolder tile for each photo or folder item whenever the item list has changed.
 * getPreferredSize sizes a grid of those tiles from the scroll pane's width. Selection is tracked
 * here: setSelected and setSelectedFolder un-highlight the previous tile, highlight the new one
 * and report its photo or folder to the Gui.
 */
package net.obnelin.gc.gui;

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
	GuiFolder current = null;
	/**
	 * Number of tiles added in the last rebuild; items that are neither photos nor folders are
	 * skipped and not counted.
	 */
	int count = 0;
	Object selectedNode = null;
	ArrayList oldList = null;
	public IconView(GuiFolder folder){
		layout = new FlowLayout(FlowLayout.LEADING, 5, 5);
		super.setLayout(layout);
		current = folder;
		super.setBackground(Color.WHITE);
		super.setOpaque(false);
		update();
	}

	public void setScrollPane(JScrollPane s){
		scroller = s;
	}

	/**
	 * The component is not opaque, so the clip area is filled white by hand before the tiles are
	 * painted.
	 */
	public void paint(Graphics g) {
		g.setColor(Color.WHITE);
		Rectangle r = g.getClipBounds();
		g.fillRect(r.x, r.y, r.width, r.height);
		super.paint(g);
	}

	public void update(){
		ArrayList list = (ArrayList)current.getItemCollection();
		// The item list is compared element by element with the snapshot from the previous call.
		// The tiles are rebuilt only when items were added, removed or reordered, or when there is
		// no snapshot.
		boolean change = true;
		if(oldList!=null)
			if(list.equals(oldList)) change = false;
		if(change) {
			removeAll();
			if(scroller!=null) scroller.updateUI();
			count = 0;
			for(int i=0; i<list.size(); i++){
				if(list.get(i) instanceof GuiPhoto){
					IconViewPhoto p = new IconViewPhoto(this, (GuiPhoto)list.get(i));
                    ((GuiPhoto)list.get(i)).setListener(p);
					add(p);
					count++;
				}
				if(list.get(i) instanceof GuiFolder){
					IconViewFolder f = new IconViewFolder(this, (GuiFolder)list.get(i));
					add(f);
					count++;
				}
			}
		}
		oldList = (ArrayList)list.clone();
        // A shallow copy is kept as the snapshot; an empty folder leaves it null, so the next
        // update always rebuilds.
        if(oldList.size()==0) oldList=null;
		updateUI();
	}


	public void setFolder(GuiFolder folder){
		current = folder;
		update();
	}

	/**
	 * The scroll pane must be set before layout. Tiles take 105 px across and 110 px down plus 5
	 * px gaps. For example, width 430 gives 4 columns, and 10 items give 3 rows, so the size is
	 * 420x355. A width below one tile, such as 0 before the first layout, still gives 1 column.
	 */
	public Dimension getPreferredSize(){
		int w = scroller.getWidth();
		int wc = Math.max(1, w/105);
		int h = (int)Math.ceil(1.0*count/wc);
		return new Dimension(105*wc, 110*h+(h+2)*5);
	}
	public void setSelected(Object node){
		if(selectedNode!=null){
			if(selectedNode instanceof IconViewPhoto)
				((IconViewPhoto)selectedNode).setSelected(false);
			if(selectedNode instanceof IconViewFolder)
				((IconViewFolder)selectedNode).setSelected(false);
		}
		selectedNode = node;
		if(node instanceof IconViewPhoto) {
            Gui.getInstance().setSelectedNode(((IconViewPhoto)node).getPhoto());
			((IconViewPhoto)node).setSelected(true);
		}
		if(node instanceof IconViewFolder) {
            Gui.getInstance().setSelectedNode(((IconViewFolder)node).getFolder());
			((IconViewFolder)node).setSelected(true);
		}
	}
	public void setSelectedFolder(IconViewFolder node){
		if(selectedNode!=null){
			if(selectedNode instanceof IconViewPhoto)
				((IconViewPhoto)selectedNode).setSelected(false);
			if(selectedNode instanceof IconViewFolder)
				((IconViewFolder)selectedNode).setSelected(false);
		}
		selectedNode = node;
		if(node instanceof IconViewFolder) {
			Gui.getInstance().setSelectedFolder(node.getFolder());
            Gui.getInstance().setSelectedNode(node.getFolder());
            node.setSelected(true);
		}
	}
    public void refreshSelected(){
        if(selectedNode instanceof IconViewPhoto){
            ((IconViewPhoto)selectedNode).changed();
        }
    }

}

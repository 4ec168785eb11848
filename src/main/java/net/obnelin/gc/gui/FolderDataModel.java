/*
 * Presents the entries of one GuiFolder as table rows, one row per child photo or subfolder. In
 * mode 0 there are three columns: an icon, then the entry object itself for the name and
 * description columns, so type-specific renderers and editors can handle them. Any other mode
 * gives two plain string columns, name and description. getPhotoFilename maps a row back to a
 * file, and setFolder swaps the displayed folder.
 */
package net.obnelin.gc.gui;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import net.obnelin.gc.Folder;
import net.obnelin.gc.GC;
import net.obnelin.gc.Photo;

public class FolderDataModel extends AbstractTableModel {

	String[] columns = { "Preview", "Name and details", "Description"};
	private int numColumns = columns.length;
	private int numRows;
	private GuiFolder folder;
	private int mode = 0;
	JTable table = null;
	ImageIcon nopreview = GC.loadIcon( "nopreview.gif");
	ImageIcon icon_folder = GC.loadIcon( "images/filefolder.gif");

    FolderDataModel( GuiFolder folder, JTable table) {
    	super();
    	this.table = table;
    	this.folder = folder;
	}
	
	public int getMode() { return mode; }

	/**
	 * Notifies the table only when a different folder object is set, so setting the same folder
	 * again does not reload the rows.
	 */
	public void setFolder( GuiFolder folder) { if( this.folder != folder) { this.folder = folder; fireTableDataChanged(); } }
	
    public int getColumnCount() {
    	if( mode == 0) return numColumns;
    	else return 2;
    }
    
    public int getRowCount() {
		return folder.getSize();
    }

    /**
     * Returning Photo.class for the name and description columns makes the JTable look up the
     * renderers and editors registered for that class.
     */
    public Class getColumnClass( int column) {
    	if( mode == 0) {
	        if (column == 0)
	            return ImageIcon.class;
	        if (column == 1)
	            return Photo.class;
            if (column == 2)
	            return Photo.class;
    	} else return String.class;
        return String.class;
    }
    
    public Object getValueAt( int row, int column) {
    	if( mode == 0) {
	    	GuiPhoto tempPhoto = null;
	    	GuiFolder tempFolder = null;
	    	// Folders are tested before photos, and an entry matching neither type yields an empty
	    	// string.
	    	if( folder.get( row) instanceof Folder) {
	    		tempFolder = (GuiFolder)folder.get( row);
	            if (column == 0) { return icon_folder; }
	   	        if (column == 1) { return tempFolder; }
	   	        if( column == 2) { return tempFolder; }
	   	        return "";
			} else if( folder.get( row) instanceof Photo) {
				tempPhoto = (GuiPhoto)folder.get( row);
	            if (column == 0) {
	            	if( tempPhoto.getThumb() != null) {
						int w = 50;
						int h = 38;
	            		Image tempThumb = tempPhoto.getThumb();
						double aspect_src = 1.0*w/h;
						double aspect_dst = 1.0*tempThumb.getWidth( null)/tempThumb.getHeight( null);
						// Fits the thumbnail into a 50x38 box while keeping its aspect ratio. A
						// 640x480 image (1.33 >= 1.32) is scaled to width 50, and a 480x640 one to
						// height 38. The scaling runs again on every call.
						if( aspect_src <= aspect_dst) tempThumb = tempThumb.getScaledInstance( w, -1, Image.SCALE_SMOOTH);
						else tempThumb = tempThumb.getScaledInstance( -1, h, Image.SCALE_SMOOTH);
	            		return new ImageIcon( tempThumb);
	            	} else return nopreview;
	            }
	   	        if( column == 1) { return tempPhoto; }
	   	        if( column == 2) { return tempPhoto; }
	   	        return "";

			}
    	} else {
	    	GuiPhoto tempPhoto = null;
	    	GuiFolder tempFolder = null;
	    	if( folder.get( row) instanceof Folder) {
	    		tempFolder = (GuiFolder) folder.get( row);
	            if (column == 0) { return tempFolder.getName(); }
	   	        if( column == 1) { return tempFolder.getDesc(); }
	   	        return "";
			} else if( folder.get( row) instanceof Photo) {
				tempPhoto = (GuiPhoto) folder.get( row);
	            if (column == 0) { return tempPhoto.getName(); }
	            if (column == 1) { return tempPhoto.getDesc(); }
	   	        return "";
			}
	   }
   		return "";
   }

    /**
     * Returns null for folder rows, so callers must check before using the name.
     */
    public String getPhotoFilename( int row) {
		if( folder.get( row) instanceof Photo) {
			Photo tempPhoto = (Photo) folder.get( row);
			return tempPhoto.getFilename();
		} else return null;
	}
    
    
    public String getColumnName(int columnIndex) { return columns[columnIndex]; }
    public void setValueAt( Object aValue, int row, int column) { }
    public boolean isCellEditable(int row, int col) { if( col != 0)  return true; else return false; }
}

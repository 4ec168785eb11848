/*
 * Holds the name/value pairs of one metadata map as two parallel lists for a two-column table, and
 * registers every name with the Gui singleton as it loads.
 */
package net.obnelin.gc.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

public class ExifTableModel extends AbstractTableModel {
	ArrayList names = null;
	ArrayList values = null;

	public boolean hasMetadata() { if( names == null || names.size() == 0) return false; else return true; }

	public void setMetadata( HashMap metadata) {
		// Both lists are reused and cleared together, so index i in names pairs with index i in
		// values; rows follow the map's key iteration order.
		if( names != null) names.clear(); else names = new ArrayList();
		if( values != null) values.clear(); else values = new ArrayList();

		if( metadata != null) {
			Iterator tags = metadata.keySet().iterator();
			while( tags.hasNext()) {
				Object next = tags.next();
				String name = (String)next;
				String value = (String)metadata.get( next);
				names.add( name);
				Gui.getInstance().addMetadataName( name);
				try { values.add( value); }
				catch( Exception e) { values.add( ""); }
			}
		}
	}

	public int getRowCount() {
		// Before any setMetadata call the table shows one placeholder row; after setMetadata(null)
		// the lists exist but are empty, giving zero rows.
		if( names == null) return 1;
		if( names != null) return names.size(); else return 0;
	}

	public int getColumnCount() { return 2; }
	public String getColumnName( int columnIndex) { if( columnIndex == 0) return "Exif tag name";else return "Value"; }

	public Object getValueAt( int row, int column) {
		if( names == null) {
			if( column == 0) return "No metadata loaded.";
			else return "";
		}
		if( column == 0) return names.get( row);
		else if( column == 1) return values.get( row);
		else return null;
	}
}

/*
 * Accepts drops of file lists and forwards them to the Gui given as parent, as an array of File
 * objects built from absolute paths.
 */
package net.obnelin.gc.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.io.File;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class DropTransferHandler extends TransferHandler {
	Object parent;
	DropTransferHandler( Object parent) { this.parent = parent; }
	public int getSourceActions( JComponent component) { return DnDConstants.ACTION_COPY_OR_MOVE; }

	public boolean importData( JComponent component, Transferable transferable) {
		try {
			// A transfer without a file list, or a parent that is not a Gui, throws here or at the
			// cast below; the exception is printed and the drop is reported as failed.
			List droppedFiles = (List)transferable.getTransferData( DataFlavor.javaFileListFlavor);
			File[] list = new File[droppedFiles.size()];
			for( int count = 0; count < droppedFiles.size(); ++count) {
				list[count] = new File( ((File)droppedFiles.get( count)).getAbsolutePath());
			}
			((Gui)parent).dropFiles( list);
			return true;
		}
		catch( Exception e) { e.printStackTrace(); }
		return false;
	}

	public boolean canImport( JComponent component, DataFlavor[] flavors) {
		for( int i=0; i<flavors.length; ++i) {
			if( DataFlavor.javaFileListFlavor.equals( flavors[i])) return true;
		}
		return false;
	}
}

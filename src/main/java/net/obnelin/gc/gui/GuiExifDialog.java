/*
 * Non-modal dialog, owned by the main Gui window, that shows a photo preview on the left and a
 * table of Exif metadata beside it. setMetadata hands a map to the table model and refreshes the
 * table. setImage swaps the preview icon, or clears it when given null.
 */
package net.obnelin.gc.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class GuiExifDialog extends JDialog {

    JPanel content = new JPanel(new BorderLayout());
    JLabel preview = new JLabel();

    ExifTableModel exifModel = new ExifTableModel();
    JTable table = new JTable(exifModel);

    GuiExifDialog(){
        super(Gui.getInstance(), "Gallery Constructor - Exif data");
		// A failure while setting up column 0's renderer and width is printed and skipped, so the
		// rest of the dialog is still built.
		try {
			table.getColumnModel().getColumn(0).setCellRenderer(new ExifCellRenderer());
	        table.getColumnModel().getColumn(0).setPreferredWidth((int)(table.getWidth()*0.3));
	        table.setGridColor(Color.WHITE);
	    }
		catch(Exception e){
			e.printStackTrace();
		}
		setContentPane(content);
    	JPanel metaPanel = new JPanel(new BorderLayout());
        JPanel thumbPanel = new JPanel(new BorderLayout());
        JPanel tablePanel = new JPanel(new BorderLayout());
        metaPanel.add(thumbPanel, BorderLayout.WEST);
        metaPanel.add(tablePanel, BorderLayout.CENTER);
		JScrollPane s = new JScrollPane(table);
		s.setBackground(Color.WHITE);
		s.setBorder(null);
		s.setOpaque(false);
		s.getViewport().setBackground(Color.WHITE);
		s.getViewport().setBorder(null);
		s.setViewportBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		tablePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		table.setBorder(null);
		table.setBackground(Color.WHITE);
		// With the header removed, the table shows only bare rows on a white background, with
		// white grid lines that blend into it.
		table.setTableHeader(null);
		table.setFocusable(false);
        tablePanel.add(s, BorderLayout.CENTER);
		thumbPanel.add(preview, BorderLayout.NORTH);
		thumbPanel.setOpaque(false);
		metaPanel.setOpaque(false);
		tablePanel.setOpaque(false);
		content.setBackground(Color.WHITE);
        content.add(metaPanel, BorderLayout.CENTER);
        setSize(500, 200);
    }

    public void setMetadata(HashMap metadata){
        exifModel.setMetadata(metadata);
        // updateUI makes the table rebuild its display so the rows from the new map appear.
        table.updateUI();
    }

    public void setImage(ImageIcon img){
        if(img!=null) {
            preview.setIcon(img);
            // The preview gets a black frame with a 10 px margin on the top, left and bottom and
            // none on the right, where the table panel's own 10 px border supplies the gap.
            preview.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0), BorderFactory.createLineBorder(Color.BLACK)));
        } else {
            preview.setIcon(null);
            preview.setBorder(null);
        }
    }
}

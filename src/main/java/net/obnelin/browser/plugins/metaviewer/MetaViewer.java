/*
 * Shows the selected file's metadata in a headerless white table. On each selection event it asks
 * the generic loader from PluginUtils for the file's metadata, hands it to the table model and
 * refreshes the table UI. Events only arrive after setEventDispatcher registers the viewer.
 */
package net.obnelin.browser.plugins.metaviewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.obnelin.browser.BrowserPlugin;
import net.obnelin.browser.EventDispatcher;
import net.obnelin.browser.event.ResourceSelectionEvent;
import net.obnelin.browser.event.ResourceSelectionListener;
import net.obnelin.gc.PluginUtils;
import net.obnelin.gc.gui.ExifCellRenderer;
import net.obnelin.gc.gui.ExifTableModel;

public class MetaViewer implements BrowserPlugin, ResourceSelectionListener {
	EventDispatcher dispatcher;
	JPanel panel = new JPanel(new BorderLayout());

	ExifTableModel exifModel = new ExifTableModel();
	JTable table = new JTable(exifModel);

	public MetaViewer() {
		// Any exception from column setup, e.g. when the model has no column 0, is swallowed so
		// the panel is still built, possibly without the renderer or grid colour.
		try {
			table.getColumnModel().getColumn(0).setCellRenderer(new ExifCellRenderer());
			table.getColumnModel().getColumn(0).setPreferredWidth((int)(table.getWidth() * 0.30));
			table.setGridColor(Color.WHITE);
		} catch (Exception e) { }
		JScrollPane scroller = new JScrollPane(table);
		scroller.setBackground(Color.WHITE);
		scroller.setBorder(null);
		scroller.setOpaque(false);
		scroller.getViewport().setBackground(Color.WHITE);
		scroller.getViewport().setBorder(null);
		table.setBorder(null);
		table.setBackground(Color.WHITE);
		table.setTableHeader(null);
		table.setFocusable(false);
		panel.setBackground(Color.WHITE);
		scroller.setViewportBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		panel.add(scroller);
	}

	public JPanel getPanel() { return panel; }
	
	public String getName() { return "Meta browser"; }
	
	public int getWidth() { return 320; }

	public int getHeight() { return 480; }

	public void setEventDispatcher(EventDispatcher dispatcher) {
	    this.dispatcher = dispatcher;
		dispatcher.addResourceSelectionListener(this);
	}

	public void receiveEvent(ResourceSelectionEvent rse) {
		exifModel.setMetadata(PluginUtils.getPluginGenericLoader().getMetadata(new File(rse.getObject())));
		// updateUI rebuilds the table's look so it redraws with the new rows.
		table.updateUI();
	}
	
	public JMenuBar getMenu() { return null; }

}

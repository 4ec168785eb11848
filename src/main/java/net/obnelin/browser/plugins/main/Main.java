/*
 * Combines the file browser, preview and metadata viewer plugins in nested split panes, with the
 * browser on the left and the preview above the metadata on the right. It passes the dispatcher to
 * all three so each registers itself. It forwards any selection event it receives to the preview
 * and the metadata viewer. The menu bar comes from the file browser.
 */
package net.obnelin.browser.plugins.main;

import java.awt.BorderLayout;

import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import net.obnelin.browser.BrowserPlugin;
import net.obnelin.browser.EventDispatcher;
import net.obnelin.browser.event.ResourceSelectionEvent;
import net.obnelin.browser.event.ResourceSelectionListener;
import net.obnelin.browser.plugins.filebrowser.FileBrowser;
import net.obnelin.browser.plugins.metaviewer.MetaViewer;
import net.obnelin.browser.plugins.preview.Preview;

public class Main implements BrowserPlugin, ResourceSelectionListener {
    private EventDispatcher dispatcher;
    
	JPanel content = new JPanel(new BorderLayout());
	JSplitPane macro = null;
	JSplitPane micro = null;
	FileBrowser fileBrowser = null;
	Preview preview = null;
	MetaViewer metaViewer = null;

	public Main() {
		ClassLoader loader = ClassLoader.getSystemClassLoader();
		try {
			// Each class is loaded by name through the system class loader; any failure is only
			// printed, leaving the components not yet created null and the panel empty.
			Class cls = loader.loadClass("net.obnelin.browser.plugins.filebrowser.FileBrowser");
			fileBrowser = (FileBrowser)cls.newInstance();
			cls = loader.loadClass("net.obnelin.browser.plugins.preview.Preview");
			preview = (Preview)cls.newInstance();
			cls = loader.loadClass("net.obnelin.browser.plugins.metaviewer.MetaViewer");
            metaViewer = (MetaViewer)cls.newInstance();

            micro = new JSplitPane(JSplitPane.VERTICAL_SPLIT, preview.getPanel(), metaViewer.getPanel());
            macro = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, fileBrowser.getPanel(), micro);
            macro.setDividerLocation(450);
            micro.setDividerLocation(500);
            micro.setDividerSize(3);
		    macro.setDividerSize(3);
		    // Extra width is shared equally by both sides and all extra height goes to the
		    // preview; divider locations are in pixels.
		    macro.setResizeWeight(0.5);
		    micro.setResizeWeight(1.0);

			content.add(macro, BorderLayout.CENTER);
		} catch (Exception e) { e.printStackTrace(); }
	}
    
	public JPanel getPanel() { return content; }

	public JMenuBar getMenu() { return fileBrowser.getMenu(); }
	
	public String getName() { return "File Browser"; }
	
	public int getWidth() { return 700; }

	public int getHeight() { return 500; }

	public void setEventDispatcher(EventDispatcher dispatcher) {
	    this.dispatcher = dispatcher;
	    fileBrowser.setEventDispatcher(dispatcher);
	    preview.setEventDispatcher(dispatcher);
        metaViewer.setEventDispatcher(dispatcher);
	}

	public void receiveEvent(ResourceSelectionEvent rse) {
        preview.receiveEvent(rse);
        metaViewer.receiveEvent(rse);
	}

}

/*
 * Builds a plugin panel that remembers the last resource the dispatcher reported as selected. Add
 * selected queues that file, Remove drops the selected row, and Submit hands every queued file to
 * the Gui singleton's dropFiles before emptying the queue. Each change event from the list model
 * triggers a full refresh of the list UI. Selections only arrive after setEventDispatcher
 * registers the panel with the dispatcher.
 */
package net.obnelin.browser.plugins.gcmanager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import net.obnelin.browser.BrowserPlugin;
import net.obnelin.browser.EventDispatcher;
import net.obnelin.browser.event.ResourceSelectionEvent;
import net.obnelin.browser.event.ResourceSelectionListener;
import net.obnelin.gc.gui.Gui;

public class GCManager implements BrowserPlugin, ResourceSelectionListener {
	EventDispatcher dispatcher;
	JPanel panel = new JPanel(new BorderLayout());
	JPanel filePanel = new JPanel(new BorderLayout());
	JPanel buttonPanel = new JPanel(new FlowLayout());
	JButton addButton = new JButton("Add selected");
	JButton removeButton = new JButton("Remove");
	JButton submitButton = new JButton("Submit");
	GCListModel model = new GCListModel();
	JList fileList = new JList(model);
	/**
	 * Last selected resource, replaced on each selection event; Add queues whichever file it holds
	 * at click time.
	 */
	File current = null;

	public GCManager() {
		panel.add(filePanel, BorderLayout.CENTER);
		panel.add(buttonPanel, BorderLayout.SOUTH);

		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		filePanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 5, 0, 5),
				BorderFactory.createLoweredBevelBorder()));

		filePanel.add(fileList, BorderLayout.CENTER);

		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);
		buttonPanel.add(submitButton);

		model.addListDataListener(new ListDataListener() {
			public void contentsChanged(ListDataEvent event) {
				fileList.updateUI();
			}

			public void intervalAdded(ListDataEvent event) { }

			public void intervalRemoved(ListDataEvent event) { }
		});

		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				model.addItem(current);
			}
		});

		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// getSelectedIndex is -1 with nothing selected, and remove ignores any
				// out-of-range index, including the placeholder row, so the click then does
				// nothing.
				model.remove(fileList.getSelectedIndex());
			}
		});

		submitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// an empty buffer only holds the placeholder text
				if (model.list.isEmpty()) return;
				// getSize equals the real count here because the empty case returned above; e.g.
				// three queued files give an array of three.
				File[] list = new File[model.getSize()];
				for (int i=0; i<model.getSize(); i++)
					list[i] = (File)model.getElementAt(i);
				Gui.getInstance().dropFiles(list);
				model.flush();
			}
		});
	}
    
	public JPanel getPanel() { return panel; }

	public String getName() { return "Gallery Manager"; }
	
	public int getWidth() { return 320; }

	public int getHeight() { return 240; }
	
	public void setEventDispatcher(EventDispatcher dispatcher) {
	    this.dispatcher = dispatcher;
		dispatcher.addResourceSelectionListener(this);
	}

	public void receiveEvent(ResourceSelectionEvent rse) {
		current = new File(rse.getObject());
	}
	
	public JMenuBar getMenu() { return null; }

}

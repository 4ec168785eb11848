package net.obnelin.gc.gui;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;

// the selection listener class to update the tree if a row in the table is selected...
class SelectionListener implements ListSelectionListener {
                JTable table;
                JTree tree;
                Gui gui;

                SelectionListener(Gui gui, JTable table, JTree tree) {
                    this.table = table;
                    this.tree = tree;
                    this.gui = gui;
                }

                /**
                 * Keeps the tree in step with the table. Only rows whose column 1 holds a GuiPhoto
                 * move the tree selection; other rows leave it as it is.
                 */
                public void valueChanged(ListSelectionEvent e) {
                    // let's find out if the one we selected is a photo...
                    if (table.getSelectedRow() != -1) {
                        Object obj = table.getValueAt(table.getSelectedRow(), 1);
                        if (obj instanceof GuiPhoto) {
                            int i = table.getSelectedRow();
                            TreePath tp = tree.getSelectionPath();
                            // we walk up the tree
                            while (!(tp.getLastPathComponent() instanceof GuiFolder)) {
                                tp = tp.getParentPath();
                            }
                            tp = tp.pathByAddingChild(obj);
                            tree.setSelectionPath(tp);
                            tree.scrollPathToVisible(tp);
                            tree.updateUI();
                        }

                    }
                }
            }

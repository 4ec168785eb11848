/*
 * Tile for a folder inside an IconView: a shared folder icon above an editable name field, sized
 * 100x110 to fit the view's 105 px column grid. Pressing Enter in the field renames the folder.
 * Left clicks on the icon drive selection through the parent view, which calls setSelected back on
 * the tile to change its highlight.
 */
package net.obnelin.gc.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.obnelin.gc.GC;

public class IconViewFolder extends JComponent {
    static ImageIcon folderIcon = GC.loadIcon("images/filefolder.gif");
    GuiFolder folder = null;
    BorderLayout layout = new BorderLayout();
    JLabel icon = new JLabel();
    JTextField label = new JTextField();
    IconView parent = null;
    /**
     * Holds this tile so the anonymous mouse listener can pass it to the parent view.
     */
    IconViewFolder instance;
    boolean selected = false;

    public IconViewFolder(IconView parent, final GuiFolder folder){
        instance = this;
        this.parent = parent;
        this.folder = folder;
        super.setLayout(layout);
        super.setOpaque(false);
        icon.setIcon(folderIcon);
        label.setText(folder.getName());
        label.setBorder(null);
        label.setAutoscrolls(true);
        icon.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        icon.setHorizontalAlignment(SwingConstants.CENTER);
        icon.setVerticalAlignment(SwingConstants.CENTER);
        icon.setOpaque(false);
        label.setOpaque(false);

        // Enter renames the folder to the field's text; the second listener moves the caret back
        // to the start so the beginning of a long name stays in view.
        label.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent event) {
                folder.setName(label.getText());
            }
        });

       label.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent event) {
                label.setCaretPosition(0);
            }
        });

        icon.addMouseListener(new MouseListener(){
            public void mouseExited(MouseEvent event) {}
            public void mouseEntered(MouseEvent event) {}
            public void mousePressed(MouseEvent event) {}
            public void mouseReleased(MouseEvent event) {}
            public void mouseClicked(MouseEvent event) {
                if(event.getButton()==MouseEvent.BUTTON1){
                    // a click on an already selected folder opens it
                    if(selected) parent.setSelectedFolder(instance);
                    // When the tile was already selected, setSelected un-highlights this same tile
                    // before highlighting it again, so it stays highlighted.
                    parent.setSelected(instance);
                }
            }
        });

        // The tooltip is taken from the description once, when the tile is built.
        icon.setToolTipText(folder.getDesc());

        super.setPreferredSize(new Dimension(100, 110));
        super.add(icon, BorderLayout.CENTER);
        super.add(label, BorderLayout.SOUTH);
    }
    public GuiFolder getFolder(){
        return folder;
    }
    /**
     * A selected tile paints an opaque icon background with a red border; a deselected one goes
     * back to transparent with a light grey border.
     */
    public void setSelected(boolean s){
        selected = s;
        if(s){
            icon.setOpaque(true);
            icon.setBorder(BorderFactory.createLineBorder(new Color(192,64,64)));
        } else {
            icon.setOpaque(false);
            icon.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        }
    }
}

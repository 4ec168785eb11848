/*
 * Draws one folder as a fixed 80x90 tile, with a shared folder image centred in a bordered label
 * above the folder's name. Left clicks on the image are passed to the owning IconView.
 * setSelected(boolean) records the state that the click handler reads and switches the image
 * between an opaque reddish border when selected and a transparent light gray one otherwise.
 */
package net.obnelin.browser.plugins.filebrowser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.obnelin.gc.GC;

public class IconViewFolder extends JComponent {
  /**
   * Loaded once when the class initialises and shared by every folder tile.
   */
  static ImageIcon folderIcon = GC.loadIcon("images/filefolder.gif");

  FolderNode folder = null;
  BorderLayout  layout = new BorderLayout();
  JLabel icon  = new JLabel();
  JLabel label = new JLabel();
  IconView parent = null;
  /**
   * Holds this for the anonymous listener, where this would mean the listener itself.
   */
  IconViewFolder instance;

  boolean selected = false;

  public IconViewFolder(final IconView parent, FolderNode folder) {
    instance = this;
    this.parent = parent;
    this.folder = folder;

    setLayout(layout);
    setOpaque(false);

    icon.setIcon(folderIcon);

    label.setText(folder.getName());

    label.setBorder(null);
    label.setAutoscrolls(true);

    icon.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
    icon.setHorizontalAlignment(JLabel.CENTER);
    icon.setVerticalAlignment(JLabel.CENTER);

    icon.setOpaque(false);
    label.setOpaque(false);


    icon.addMouseListener( new MouseListener() {
      public void mouseClicked(MouseEvent e) {
        // Only the left button counts; clicks with other buttons do nothing.
        if(e.getButton()==MouseEvent.BUTTON1) {
          // a click on the already selected folder opens it
          if(selected) {
            parent.setSelectedFolder(instance);
          }

          parent.setSelected(instance);
        }
      }

      public void mouseEntered(MouseEvent e) {
      }
      public void mouseExited(MouseEvent e) {
      }
      public void mousePressed(MouseEvent e) {
      }
      public void mouseReleased(MouseEvent e) {
      }
    });


    setPreferredSize(new Dimension(80,90));
    add(icon,  BorderLayout.CENTER);
    add(label, BorderLayout.SOUTH);
  }

  public FolderNode getFolder() {
    return folder;
  }


  /**
   * Flag and border change together, and the flag is what the click handler checks to tell a
   * repeat click from a first one.
   */
  public void setSelected(boolean s) {
    selected = s;
    if(s) {
      icon.setOpaque(true);
      icon.setBorder(BorderFactory.createLineBorder(new Color(192,64,64)));
    } else {
      icon.setOpaque(false);
      icon.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
    }
  }
}

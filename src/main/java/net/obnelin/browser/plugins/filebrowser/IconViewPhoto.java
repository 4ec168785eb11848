/*
 * Shows one image file as an 80x90 tile: its thumbnail, if the thumbnail manager already holds
 * one, in a 70x70 bordered label above the file name. The constructor hands the tile to its
 * FileNode through setIcon. changed() asks the manager again and swaps in the picture once one is
 * there. Left clicks are forwarded to the owning IconView, and setSelected(boolean) toggles the
 * highlighted border.
 */
package net.obnelin.browser.plugins.filebrowser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class IconViewPhoto extends JComponent {
  FileNode photo = null;
  BorderLayout  layout = new BorderLayout();
  JLabel icon  = new JLabel();
  JLabel label = new JLabel();
  IconView parent = null;
  IconViewPhoto instance = null;

  boolean selected = false;

  public IconViewPhoto(final IconView parent, FileNode photo) {
    instance = this;
    this.parent = parent;
    this.photo = photo;
    photo.setIcon(this);

    setLayout(layout);
    setOpaque(false);

    Image img = FileBrowser.getInstance().getThumbnailManager().get(
      photo.getFile().toURI()
    );

    // get returns null both when the thumbnail is still queued and when it was never requested;
    // the image label then stays empty until changed() finds one.
    if(img!=null) {
      icon.setIcon(new ImageIcon(img));
    }

    label.setText(photo.getName());

    label.setBorder(null);
    label.setAutoscrolls(true);

    // Fixed 70x70 room holds thumbnails that the manager scales to at most 70x52, so tiles keep
    // one size whether or not an image is shown.
    icon.setPreferredSize(new Dimension(70,70));
    icon.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
    icon.setHorizontalAlignment(JLabel.CENTER);
    icon.setVerticalAlignment(JLabel.CENTER);

    icon.setOpaque(false);
    label.setOpaque(false);

    icon.addMouseListener( new MouseListener() {
      public void mouseClicked(MouseEvent e) {
        if(e.getButton()==MouseEvent.BUTTON1) {
          // Unlike a folder tile, a photo only reports selection; a repeat click does nothing
          // more.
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

  public FileNode getPhoto() {
    return photo;
  }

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

  public void changed() {
    Image img = FileBrowser.getInstance().getThumbnailManager().get(photo.getFile().toURI());
    // A still missing thumbnail keeps the current picture rather than clearing it.
    if(img!=null) {
      icon.setIcon(new ImageIcon(img));
    }
  }
}

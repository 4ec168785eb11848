/*
 * Draws the crop thumbnail: the photo scaled to about 160 px wide, with every pixel outside the
 * crop at half brightness and the crop outlined. On each paint it maps the owner's full-image crop
 * fields to thumbnail pixels using the ratio of smallIcon's size to original's size, and copies
 * the thumbnail into a fresh BufferedImage. The darkening is applied only to that copy, so the
 * label's own icon stays unchanged.
 */
package net.obnelin.gc.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JScrollBar;

/**
* Internal class used to display the small icon of the photo that has to be
* cropped in the CropDialog.
*/
final class SmallCropLabel extends JLabel{

  final CropDialog owner;

/**
* Creates a new SmallCropLabel object.
*/
  SmallCropLabel (final CropDialog owner, final Icon icon){
    super (icon);
    this.owner = owner;
  }

/**
* Paints the object using the specified Graphics.
*/
  public void paint(Graphics g) {

    super.paint(g);

    JScrollBar v = owner.scroller.getVerticalScrollBar();
    JScrollBar h = owner.scroller.getHorizontalScrollBar();

    int llx = 0;
    int lly = 0;
    int rrx = 0;
    int rry = 0;

    // For example, a 160 px thumbnail of a 4000 px wide image gives a ratio of 0.04, so lx = 1680
    // maps to 67.
    llx = (int)  (owner.lx * (owner.smallIcon.getIconWidth() / (double) owner.original.getIconWidth()));
    lly = (int)  (owner.ly * (owner.smallIcon.getIconHeight() / (double) owner.original.getIconHeight()));
    rrx = (int) (owner.rx * (owner.smallIcon.getIconWidth() / (double) owner.original.getIconWidth()));
    rry = (int) (owner.ry * (owner.smallIcon.getIconHeight() / (double) owner.original.getIconHeight()));

    // The buffer is 160 px wide to match the width that CropDialog gives the thumbnail, and the
    // loops below cover that same width.
    BufferedImage thumb = new BufferedImage (160 , owner.smallIcon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics thumbGraphics;
    thumbGraphics = thumb.createGraphics();
    thumbGraphics.drawImage(owner.smallIcon.getImage(), 0, 0, null);

    // darken everything outside the crop area
    if (rrx != 0 && rry != 0) {

    // The top band: every row above the crop. Halving each channel with integer division turns 201
    // into 100.
    for (int yt = 0 ; yt < lly ; yt ++) {
      for (int xt = 0 ; xt < 160 ; xt ++) {
        Color c = new Color (thumb.getRGB(xt,yt));
        thumb.setRGB(xt, yt, (new Color(c.getRed() / 2, c.getGreen() / 2, c.getBlue() / 2 )).getRGB());
      }
    }
    // The bottom band: every row from the crop's lower edge to the end of the thumbnail.
    for (int yt = lly + rry  ; yt < owner.smallIcon.getIconHeight() ; yt ++) {
      for (int xt = 0 ; xt < 160 ; xt ++) {
        Color c = new Color (thumb.getRGB(xt,yt));
        thumb.setRGB(xt, yt, (new Color(c.getRed() / 2, c.getGreen() / 2, c.getBlue() / 2 )).getRGB());
      }
    }

    // The left strip, limited to the crop's rows, so the corners darkened by the top and bottom
    // bands are not halved twice.
    for (int yt = lly ; yt < rry + lly ; yt ++) {
      for (int xt = 0 ; xt < llx ; xt ++) {
        Color c = new Color (thumb.getRGB(xt,yt));
        thumb.setRGB(xt, yt, (new Color(c.getRed() / 2, c.getGreen() / 2, c.getBlue() / 2 )).getRGB());
      }
    }
    // The right strip runs from the crop's right edge to the edge of the 160 px buffer, on the
    // same rows as the left strip.
    for (int yt = lly ; yt < lly + rry ; yt ++) {
      for (int xt = rrx + llx ; xt < 160 ; xt ++) {
        Color c = new Color (thumb.getRGB(xt,yt));
        thumb.setRGB(xt, yt, (new Color(c.getRed() / 2, c.getGreen() / 2, c.getBlue() / 2 )).getRGB());
      }
    }

    }

    thumbGraphics.drawRect(llx, lly , rrx, rry);

    // The finished buffer replaces what super.paint drew, starting at the label's top-left corner.
    g.drawImage(thumb, 0, 0, null);

  }
}

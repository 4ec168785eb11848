package net.obnelin.gc.gui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JScrollBar;

/**
* Internal class used to display the big icon of the photo that has to be
* cropped in the CropDialog.
*/
final class BigCropLabel extends JLabel{

  final CropDialog owner;

/**
* Creates a new BigCropLabel.
*/
  BigCropLabel(final CropDialog owner, final Icon icon){
    super(icon);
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

    // The crop is kept in full-image pixels and is divided by the same factor as the zoomed icon.
    // Integer division rounds down, so lx 801 at 25% is drawn at 200.
    if (owner.comboZoom.getSelectedIndex() == 0) {
      llx = owner.lx;
      lly = owner.ly;
      rrx = owner.rx;
      rry = owner.ry;
    }
    if (owner.comboZoom.getSelectedIndex() == 1) {
      llx = owner.lx / 2;
      lly = owner.ly / 2;
      rrx = owner.rx / 2;
      rry = owner.ry / 2;
    }

    if (owner.comboZoom.getSelectedIndex() == 2) {
      llx = owner.lx / 4;
      lly = owner.ly / 4;
      rrx = owner.rx / 4;
      rry = owner.ry / 4;
    }

    if (owner.comboZoom.getSelectedIndex() == 3) {
      llx = owner.lx / 8;
      lly = owner.ly / 8;
      rrx = owner.rx / 8;
      rry = owner.ry / 8;
    }

    g.setColor(Color.WHITE);
    g.drawRect(llx, lly , rrx, rry);

  }
}

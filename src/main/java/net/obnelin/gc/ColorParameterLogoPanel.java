package net.obnelin.gc;

import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * The custom JPanel used to paint logos.
 */
final class ColorParameterLogoPanel extends JPanel {
final ColorParameter owner;

ColorParameterLogoPanel(ColorParameter owner, LayoutManager layout)
{
    super(layout);
    this.owner = owner;
}

/**
 * This function updates the paint() function so that it first
 * paints the logo, and then whatever it is painting afterwards.
 */
public void paint(Graphics g)
{
    if (ColorParameter.logo != null){
      // Stretches the logo over the whole header, which is this panel, before the children paint,
      // so the title label sits on top.
      g.drawImage(ColorParameter.logo.getImage(),0,0,owner.topPanel.getWidth(), owner.topPanel.getHeight(),null);
    }
    super.paint(g);
  }
}

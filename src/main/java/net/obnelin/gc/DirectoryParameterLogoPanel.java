package net.obnelin.gc;

import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * The custom JPanel used to paint logos.
 */
final class DirectoryParameterLogoPanel extends JPanel {
final DirectoryParameter owner;

DirectoryParameterLogoPanel(DirectoryParameter owner, LayoutManager layout)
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
    if (DirectoryParameter.logo != null){
      // Stretches the logo over the whole header, which is this panel, before the children paint,
      // so the title label sits on top.
      g.drawImage(DirectoryParameter.logo.getImage(),0,0,owner.topPanel.getWidth(), owner.topPanel.getHeight(),null);
    }
    super.paint(g);
  }
}

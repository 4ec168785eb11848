/*
 * Header panel for a PluginContainer that stretches the active or normal logo across its full
 * width, then paints its children over it; the height drawn is always the normal logo's icon
 * height.
 */
package net.obnelin.gc.gui;

import java.awt.Graphics;

import javax.swing.JPanel;

final class TopPanel extends JPanel {

	final PluginContainer container;

	TopPanel(PluginContainer container) {
		this.container = container;
	}

    public void paint(Graphics g) {
      if (container.active) {
        if (PluginContainer.logoActive != null) {
          g.drawImage(PluginContainer.logoActive.getImage(), 0, 0, this.getWidth(), PluginContainer.logo.getIconHeight(), null);
        }
      } else {
        if (PluginContainer.logo != null) {
          g.drawImage(PluginContainer.logo.getImage(), 0, 0, this.getWidth(), PluginContainer.logo.getIconHeight(), null);
        }
      }

      super.paint(g);
    }
  }

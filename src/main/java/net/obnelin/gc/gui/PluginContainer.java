/*
 * Panel that frames either a plain bold title or a GCPlugin under a painted header bar. For a
 * plugin, the header is a TopPanel holding the plugin name and, when the plugin reports a non-zero
 * GUI height, a button that flips state between OPEN and CLOSED. The size getters read state, the
 * plugin's panel and its GUI height, so revalidating after a toggle collapses or expands the
 * container. The two logo icons are static, loaded by whichever container is built first, and read
 * by every TopPanel when it paints.
 */
package net.obnelin.gc.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import net.obnelin.gc.GC;
import net.obnelin.gc.GCPlugin;

/**
 * You put plugins into this container and add this to your plugin window.
 * This allows you to create good looking windows.
 */
public class PluginContainer extends JPanel {
  private static int OPEN = 0;
  private static int CLOSED = 1;
  /**
   * Header height in pixels; a collapsed, title-only or panel-less container is exactly this high.
   */
  private static int BASE_HEIGHT = 28;
  /**
   * Read by TopPanel.paint to choose logoActive over logo.
   */
  boolean active = false;
  private JPanel topPanel = new TopPanel(this);
  JLabel pluginName;
  private JButton stateButton;
  private int state = OPEN;
  static ImageIcon logo = null;
  static ImageIcon logoActive = null;
  private GCPlugin content;
  /**
   * Wraps the plugin's GUI panel in an empty border of borderWidth on each side.
   */
  JPanel holder = new JPanel(new BorderLayout());
  /**
   * Counted twice in the open height, once for each side of holder.
   */
  int borderWidth = 4;


  /**
   * Both branches set the same colour, so the visible change is TopPanel painting the other logo
   * once the header is refreshed.
   */
  public void setActive(boolean act) {
    active = act;

    if (pluginName != null) {
      if (active) {
        pluginName.setForeground(Color.WHITE);
      } else {
        pluginName.setForeground(Color.WHITE);
      }
    }

    topPanel.updateUI();
  }


  /**
   * Created with a String, the container only shows that String as a title.
   * Created with a GCPlugin, it shows the plugin name with a button that rolls
   * the plugin's GUI panel up and down.
   *
   * @param content String or GCPlugin Object
   */
  public PluginContainer(Object content) {
    // The icons are static, so only the first container loads them.
    if (logo == null) {
      logo = GC.loadIcon("images/plugincont2.gif");
    }

    if (logoActive == null) {
      logoActive = GC.loadIcon("images/plugincont.gif");
    }

    //Don't show RollUp GUI
    if (content instanceof String) {
      this.content = null;
      topPanel = this;
      pluginName = new JLabel((String) content);
      pluginName.setOpaque(false);

      Font topFont = pluginName.getFont();
      topFont = new Font(topFont.getName(), Font.BOLD, topFont.getSize());
      pluginName.setFont(topFont);
      add(pluginName, BorderLayout.WEST);

      return;
    }

    GCPlugin plugin = (GCPlugin) content;
    this.content = plugin;
    //Show RollUp GUI
    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4), new BevelBorder(BevelBorder.RAISED)));
    // In the NORTH slot of a BorderLayout the width is stretched to the container, so only the
    // 20-pixel height matters.
    topPanel.setPreferredSize(new Dimension(1, 20));
    topPanel.setLayout(new BorderLayout());
    setLayout(new BorderLayout());

    pluginName = new JLabel(plugin.getPluginName());
    pluginName.setOpaque(false);
    pluginName.setForeground(Color.WHITE);
    topPanel.setOpaque(false);

    stateButton = new JButton("");
    stateButton.setOpaque(false);
    stateButton.setBackground(topPanel.getBackground());
    stateButton.setIcon(new ImageIcon("images/minus.gif"));
    stateButton.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    stateButton.setPreferredSize(new Dimension(17, 17));
    stateButton.setMinimumSize(new Dimension(17, 17));
    stateButton.setMaximumSize(new Dimension(17, 17));
    stateButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Toggles between the minus and plus icons along with state.
        JButton button = (JButton) e.getSource();

        if (state == OPEN) {
          state = CLOSED;
          stateButton.setIcon(new ImageIcon("images/plus.gif"));
        } else {
          state = OPEN;
          stateButton.setIcon(new ImageIcon("images/minus.gif"));
        }

        // The container's preferred size depends on state, so laying it out again expands or
        // collapses it. Every enclosing JComponent is then repainted because sibling containers
        // shift.
        PluginContainer.this.revalidate();

        JComponent component = (JComponent) button.getParent();

        while (component.getParent() instanceof JComponent) {
          component = (JComponent) component.getParent();
          component.repaint();
        }
      }
    });

    // The bold font is derived from the button's default font and shared by the name label and the
    // button.
    Font topFont = stateButton.getFont();
    topFont = new Font(topFont.getName(), Font.BOLD, topFont.getSize());

    pluginName.setFont(topFont);
    pluginName.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));

    stateButton.setFont(topFont);

    add(topPanel, BorderLayout.NORTH);

    if (!(content instanceof String)) {
      // The plugin panel is added only when it exists and has a non-zero height; otherwise the
      // container shows the header alone.
      if (plugin.getGUIPanel() != null) {
        if (plugin.getGUIHeight() != 0) {
          holder.add(plugin.getGUIPanel(), BorderLayout.CENTER);

          holder.setBorder(BorderFactory.createEmptyBorder(borderWidth, borderWidth, borderWidth, borderWidth));

          add(holder, BorderLayout.CENTER);
        }
      }
    }

    topPanel.add(pluginName, BorderLayout.WEST);

    // The roll-up button appears only when there is a panel height to hide.
    if (this.content.getGUIHeight() != 0) {
      topPanel.add(stateButton, BorderLayout.EAST);
    }
  }


  public JPanel getTopPanel() {
    return topPanel;
  }


  /**
   * With GUI height 100 and borderWidth 4, an open container asks for 28 + 100 + 4 + 8 = 140
   * pixels high at width 220; closed or without a panel it asks for 28.
   */
  public Dimension getPreferredSize() {
    if (content != null) {
      //Don't show RollUp GUI
      if (content.getGUIPanel() == null) {
        return new Dimension(220, BASE_HEIGHT);
      } else {
        if (state == OPEN) {
          return new Dimension(220, BASE_HEIGHT + content.getGUIHeight() + 4 + (2 * borderWidth));
        } else {
          return new Dimension(220, BASE_HEIGHT);
        }
      }
    }

    return new Dimension(220, BASE_HEIGHT);
  }


  /**
   * Same values as the preferred size, so a layout cannot squeeze the container below its open or
   * closed height.
   */
  public Dimension getMinimumSize() {
    if (content != null) {
      //Don't show RollUp GUI
      if (content.getGUIPanel() == null) {
        return new Dimension(220, BASE_HEIGHT);
      } else {
        if (state == OPEN) {
          return new Dimension(220, BASE_HEIGHT + content.getGUIHeight() + 4 + (2 * borderWidth));
        } else {
          return new Dimension(220, BASE_HEIGHT);
        }
      }
    }

    return new Dimension(220, BASE_HEIGHT);
  }


  /**
   * Allows a width of up to 280 while keeping the same height, so only the width can grow beyond
   * the preferred size.
   */
  public Dimension getMaximumSize() {
    if (content != null) {
      //Don't show RollUp GUI
      if (content.getGUIPanel() == null) {
        return new Dimension(280, BASE_HEIGHT);
      } else {
        if (state == OPEN) {
          return new Dimension(280, BASE_HEIGHT + content.getGUIHeight() + 4 + (2 * borderWidth));
        } else {
          return new Dimension(280, BASE_HEIGHT);
        }
      }
    }

    return new Dimension(280, BASE_HEIGHT);
  }


  /**
   * Null for a container built from a String.
   */
  public GCPlugin getContent() {
    return content;
  }
}

/*
 * Wraps a given component in a panel with a fixed 20-pixel header that shows a bold white title
 * over a shared logo image. The whole panel has an empty border and a raised bevel.
 */
package net.obnelin.gc.raw;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import net.obnelin.gc.GC;

//just a little panel with a border/header and header title.
public class Wontainer extends JPanel {

    /**
     * Static, loaded by the first constructor and shared by all instances; the header's paint uses
     * it, so it must be set before painting.
     */
    static ImageIcon logo = null;
    /**
     * Shows "Moi" until setText replaces it.
     */
    private JLabel top = new JLabel("Moi");
    private JPanel topPanel = new JPanel(new BorderLayout()) {
        // The logo is drawn at the origin before the children, so the label text appears on top;
        // the panel is not opaque, so nothing paints over the logo.
        public void paint(Graphics g) {
            g.drawImage(logo.getImage(), 0, 0, null); // paint the logo behind the header contents
            super.paint(g);
        }
    };
    JPanel holder = new JPanel(new BorderLayout());
    JComponent in = null;

    public Wontainer(JComponent in) {
        this.in = in;
        in.setBorder(BorderFactory.createEmptyBorder(6, 4, 4, 4));
        if (logo == null)
            logo = GC.loadIcon("images/plugincont2.gif");
        topPanel.add(top, BorderLayout.CENTER);
        topPanel.setOpaque(false);
        // Width 1 with height 20: BorderLayout.NORTH stretches the width and keeps the height.
        topPanel.setPreferredSize(new Dimension(1, 20));
        topPanel.setMinimumSize(new Dimension(1, 20));
        topPanel.setMaximumSize(new Dimension(1, 20));
        top.setOpaque(false);
        top.setForeground(Color.WHITE);
        top.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));

        setLayout(new BorderLayout());

        add(topPanel, BorderLayout.NORTH);
        add(in, BorderLayout.CENTER);
        in.setBackground(Color.WHITE);
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5), new BevelBorder(BevelBorder.RAISED)));
        Font topFont = top.getFont();
        topFont = new Font(topFont.getName(), Font.BOLD, topFont.getSize());
        top.setFont(topFont);
    }

    /**
     * Width is fixed at 200; height is content plus header plus 20 pixels, e.g. 100 + 20 + 20 =
     * 140.
     */
    public Dimension getPreferredSize() {
        return new Dimension(200, (int) (in.getPreferredSize().getHeight() + topPanel.getPreferredSize().getHeight() + 20));
    }

    /**
     * Equal to the preferred size, so layouts that honour maximum sizes do not grow the panel.
     */
    public Dimension getMaximumSize() {
        return new Dimension(200, (int) (in.getPreferredSize().getHeight() + topPanel.getPreferredSize().getHeight() + 20));
    }

    // sets the header title text
    public void setText(String text) {
        top.setText(text);
    }

}

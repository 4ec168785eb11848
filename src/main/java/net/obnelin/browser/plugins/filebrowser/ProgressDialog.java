/*
 * Non-modal dialog holding a single progress bar from 0 to the given maximum, with a Cancel button
 * below it. The constructor packs the layout, fixes the width at 250 pixels and centres the window
 * on the screen. Callers then move the bar with setPosition.
 */
package net.obnelin.browser.plugins.filebrowser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressDialog extends JDialog {
  JPanel content = new JPanel( new BorderLayout() );
  int max = 0;
  /**
   * Built while max is still 0; the constructor raises the maximum afterwards.
   */
  JProgressBar bar = new JProgressBar(0,max);

  public ProgressDialog(JFrame parent, String topic, int max) {
    // false makes the dialog non-modal, so showing it does not block the caller.
    super(parent, topic, false);

    setContentPane( content );

    this.max = max;
    bar.setMaximum(max);

    JPanel panel = new JPanel( new BorderLayout() );
    JPanel buttons = new JPanel( new FlowLayout() );

    panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

    JButton cancel = new JButton("Cancel");


    content.add(panel, BorderLayout.CENTER);
    content.add(buttons, BorderLayout.SOUTH);

    buttons.add(cancel);

    panel.add(bar, BorderLayout.CENTER);

    pack();
    // Keeps the packed height but forces the width.
    setSize(250, getHeight());

    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = this.getSize();
    // Clamping keeps a window larger than the screen from getting a negative origin; a width of
    // 250 on a 1024-pixel screen gives x = (1024 - 250) / 2 = 387.
    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }
    this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
  }

  public void setPosition(int i) {
    // The bar's model clamps values outside 0..max.
    bar.setValue(i);
  }
}

/*
 * Forwards its action event unchanged to jMenuFileExit_actionPerformed on the Gui it was built
 * with.
 */
package net.obnelin.gc.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Gui_jMenuFileExit_ActionAdapter implements ActionListener {
  Gui adaptee;

  Gui_jMenuFileExit_ActionAdapter(Gui adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jMenuFileExit_actionPerformed(e);
  }
}

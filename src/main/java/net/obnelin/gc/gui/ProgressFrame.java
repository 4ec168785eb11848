/*
 * Modal build-progress dialog that receives build progress events and mirrors them into two
 * labels, two progress bars, an event list and an error text area. notifyProgress sets the pause
 * button text on the calling thread and passes every other change to the Swing event thread
 * through invokeLater. EVENT_BEGIN shows the dialog, and EVENT_END hides it and reports completion
 * to Gui unless a cancel was requested or errors were shown. Cancel, Pause and closing the window
 * act on the GC singleton's build and project, a three-second timer writes a remaining-time
 * estimate into the title, and setDefaults resets buttons, error state and size between builds.
 */
package net.obnelin.gc.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

import net.obnelin.gc.BuildProgressEvent;
import net.obnelin.gc.BuildProgressListener;
import net.obnelin.gc.GC;

public class ProgressFrame extends JDialog implements BuildProgressListener {
  JPanel content = new JPanel(new BorderLayout());
  JPanel contentHolder = new JPanel(new BorderLayout());
  JPanel contentError = new JPanel(new BorderLayout());
  JProgressBar progressBar = new JProgressBar();
  JProgressBar totalProgressBar = new JProgressBar();
  JLabel labelInfo1 = new JLabel();
  JLabel labelInfo2 = new JLabel();
  JLabel errorInfo = new JLabel("");
  JScrollPane scrollPane;
  /**
   * Headings of progress events in arrival order; EventTableModel reads this list as its rows.
   */
  ArrayList events = new ArrayList();
  final JButton buttonCancel = new JButton("Cancel");
  final JButton buttonPause = new JButton("Pause");
  JTextArea errors = new JTextArea();
  JScrollPane scroller = new JScrollPane(errors);
  /**
   * Set by enableError and cleared by setDefaults; decides whether EVENT_END hides the dialog.
   */
  boolean error = false;
  ImageIcon errorIcon = GC.loadIcon("images/error.gif");
  /**
   * Set at EVENT_BEGIN and moved forward by EVENT_REDUCE_TIME; the timer measures elapsed build
   * time from it.
   */
  long startTime = 0;
  /**
   * Set by Cancel or by closing the window, and cleared at EVENT_BEGIN; while set, EVENT_END skips
   * buildFinished.
   */
  boolean cancelSet = false;
  AbstractTableModel tableModel = new EventTableModel(this);
  JTable tableProgress = new JTable(tableModel);


  /**
   * Build progress frame for progress bars under normal use.
   *
   */
  public ProgressFrame(JFrame parent) {
    // The true argument makes the dialog modal, which is why setVisible(true) in EVENT_BEGIN
    // blocks.
    super(parent, "Gallery Constructor - Building project", true);
    setContentPane(content);
    // The header is pinned to 16 pixels high; the width of 1 is overridden by the table's layout.
    tableProgress.getTableHeader().setPreferredSize(new Dimension(1, 16));
    tableProgress.getTableHeader().setMinimumSize(new Dimension(1, 16));
    tableProgress.getTableHeader().setMaximumSize(new Dimension(1, 16));

    JPanel panelTop = new JPanel();
    JPanel panelBottom = new JPanel();
    JLabel labelBottom = new JLabel("");

    errorInfo.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    errors.setWrapStyleWord(true);
    errors.setLineWrap(true);
    labelBottom.setIcon(GC.loadIcon("images/gcmatte.gif"));

    GridBagLayout layoutTop = new GridBagLayout();
    GridBagConstraints consTop = new GridBagConstraints();

    consTop.insets = new Insets(4, 4, 4, 4);
    panelTop.setBorder(BorderFactory.createEmptyBorder(8, 8, 4, 8));
    panelTop.setLayout(layoutTop);
    contentError.add(scroller, BorderLayout.CENTER);
    contentError.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(4, 8, 8, 8), BorderFactory.createLoweredBevelBorder()));

    // Each REMAINDER component ends a grid row. This gives rows of info1 with Cancel, info2 with
    // Pause, then each progress bar on a full row of its own. Weights of 3 to 1 give the first
    // label three quarters of the spare width in its row.
    consTop.fill = GridBagConstraints.BOTH;
    consTop.weightx = 3;
    layoutTop.setConstraints(labelInfo1, consTop);
    panelTop.add(labelInfo1);

    consTop.weightx = 1;
    consTop.gridwidth = GridBagConstraints.REMAINDER;

    // Only Pause is disabled here; the build is asked to stop and cancelSet keeps EVENT_END from
    // reporting a finished build.
    buttonCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        setTopic("Canceling as soon as possible!");
        buttonPause.setEnabled(false);
        GC.getInstance().cancelBuild();
        cancelSet = true;
      }
    });

    // Flips the project's paused flag and the button label together; notifyProgress also resyncs
    // the label from the flag on every event.
    buttonPause.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        if (GC.getInstance().getProject().getPaused()) {
          GC.getInstance().getProject().setPaused(false);
          buttonPause.setText("Pause");
        } else {
          GC.getInstance().getProject().setPaused(true);
          buttonPause.setText("Continue");
        }
      }
    });

    addWindowListener(new WindowListener() {
      public void windowOpened(WindowEvent event) {}


      // Closing the window cancels the build like Cancel does, but leaves the topic and the Pause
      // button unchanged.
      public void windowClosing(WindowEvent event) {
        GC.getInstance().cancelBuild();
        cancelSet = true;
      }


      public void windowClosed(WindowEvent event) {}


      public void windowIconified(WindowEvent event) {}


      public void windowDeiconified(WindowEvent event) {}


      public void windowActivated(WindowEvent event) {}


      public void windowDeactivated(WindowEvent event) {}
    });

    layoutTop.setConstraints(buttonCancel, consTop);
    panelTop.add(buttonCancel);
    consTop.gridwidth = 1;
    consTop.weightx = 0;
    consTop.weightx = 1;
    layoutTop.setConstraints(labelInfo2, consTop);
    panelTop.add(labelInfo2);
    consTop.weightx = 1;
    consTop.gridwidth = GridBagConstraints.REMAINDER;
    layoutTop.setConstraints(buttonPause, consTop);
    panelTop.add(buttonPause);
    consTop.gridwidth = 1;
    consTop.weightx = 0;
    consTop.weightx = 1;
    consTop.gridwidth = GridBagConstraints.REMAINDER;
    layoutTop.setConstraints(progressBar, consTop);
    panelTop.add(progressBar);
    consTop.gridwidth = 1;
    consTop.weightx = 0;
    consTop.weightx = 1;
    consTop.gridwidth = GridBagConstraints.REMAINDER;
    layoutTop.setConstraints(totalProgressBar, consTop);
    panelTop.add(totalProgressBar);
    panelBottom.setLayout(new BorderLayout());
    panelBottom.add(labelBottom, BorderLayout.EAST);
    panelBottom.add(errorInfo, BorderLayout.CENTER);
    contentHolder.add(panelTop, BorderLayout.NORTH);
    contentHolder.add(panelBottom, BorderLayout.SOUTH);
    content.add(contentHolder, BorderLayout.NORTH);
    content.add(contentError, BorderLayout.CENTER);

    // On Mac OS X the dialog is 10 pixels taller; setDefaults repeats the same choice.
    if (GC.getInstance().isMacOSX()) {
      this.setSize(new Dimension(550, 190));
    } else {
      this.setSize(new Dimension(550, 180));
    }

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = getSize();
    // Centres the dialog; on a 1280x800 screen a 550x180 dialog lands at (365, 310).
    setLocation(((screenSize.width - frameSize.width) / 2), ((screenSize.height - frameSize.height) / 2));
    progressBar.setMaximum(100);
    totalProgressBar.setMaximum(100);
    // Updates the title with an estimate of the remaining build time
    new Timer(3000, new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        if (isVisible()) {
          if (GC.getInstance().getProject().getPaused()) {
            setTitle("Gallery Constructor");
          } else {
            // Total time is estimated as elapsed time multiplied by total files over files done so
            // far. With 20 s elapsed after 50 of 200 files, times is 4, total is 80 s and remain
            // is 60 s, which is shown as 1 minutes 0 seconds.
            long cur = System.currentTimeMillis() - startTime;
            double times = 1.0 * GC.getInstance().getProject().preCountedPhotoCount() / GC.getInstance().getProject().preCountedFileCurrent();
            long total = (long) (times * cur);
            long remain = Math.abs(total - cur);
            remain = remain / 1000;

            int min = (int) (remain / 60);
            int sec = (int) (remain - (min * 60));

            // The title is left unchanged for the first five seconds and while times is 99 or
            // more. If no file is done yet, the double division gives Infinity or NaN, and both
            // fail times < 99.
            if ((cur > 5000) && (times < 99)) {
              if (min > 0) {
                setTitle("Gallery Constructor - Time remaining " + min + " minutes " + sec + " seconds.");
              } else {
                // An estimate that rounds down to zero seconds shows the plain title.
                if (sec != 0) {
                  setTitle("Gallery Constructor - Time remaining " + sec + " seconds.");
                } else {
                  setTitle("Gallery Constructor");
                }
              }
            }
          }
        }
      }
    }).start();
  }


  /**
   * Only adds to the list; the table picks the entry up the next time it reads rows.
   */
  public void addEvent(String text) {
    events.add(text);
  }


  public void setTopic(String text) {
    labelInfo1.setText(text);
  }


  public void setSubTopic(String text) {
    labelInfo2.setText(text);
  }


  public void destroy() {}


  /**
   * The error text area fills the centre of the content pane, so enlarging the dialog from its
   * default height makes it visible.
   */
  private void enableError() {
    error = true;
    errorInfo.setIcon(errorIcon);
    setSize(new Dimension(500, 300));
    validate();
  }


  /**
   * Undoes the effects of cancel and enableError so the dialog can be reused for the next build.
   */
  public void setDefaults() {
    buttonCancel.setText("Cancel");
    buttonPause.setText("Pause");
    buttonCancel.setEnabled(true);
    buttonPause.setEnabled(true);
    error = false;
    errorInfo.setIcon(null);

    if (GC.getInstance().isMacOSX()) {
      this.setSize(new Dimension(550, 190));
    } else {
      this.setSize(new Dimension(550, 180));
    }

    errors.setText("");
    errorInfo.setText("");
    errorInfo.setToolTipText("");
    validate();
  }


  /**
   * Events come from the build, not from the Swing thread, so all label, bar and visibility
   * changes are queued onto the event thread in arrival order.
   */
  public void notifyProgress(BuildProgressEvent event) {
    final BuildProgressEvent E = event;

    Runnable workToDo = null;

    if (GC.getInstance().getProject().getPaused()) {
      buttonPause.setText("Continue");
    } else {
      buttonPause.setText("Pause");
    }

    if (event.getEventType() == BuildProgressEvent.EVENT_BEGIN) {
      workToDo = new Runnable() {
          public void run() {
            startTime = System.currentTimeMillis();
            labelInfo1.setText(E.getInfoHeading());
            labelInfo2.setText(E.getInfoText());
            progressBar.setValue(E.getSubProgressPercentage());
            totalProgressBar.setValue(E.getProgressPercentage());
            // The dialog is modal, so this call blocks while it is shown, and a nested event loop
            // keeps running the queued updates. Closing the window returns from it before
            // EVENT_END has read cancelSet, so the flag is reset for the new build before it.
            cancelSet = false;
            setVisible(true);
          }
        };
    } else if (event.getEventType() == BuildProgressEvent.EVENT_PROGRESS) {
      workToDo = new Runnable() {
          public void run() {
            if (E.getInfoHeading() != null) {
              labelInfo1.setText(E.getInfoHeading());
            }

            if (E.getInfoText() != null) {
              labelInfo2.setText(E.getInfoText());
            }

            // A value of -1 leaves that bar unchanged, so an event can update text without
            // touching progress.
            if (E.getSubProgressPercentage() != -1) {
              progressBar.setValue(E.getSubProgressPercentage());
            }

            if (E.getProgressPercentage() != -1) {
              totalProgressBar.setValue(E.getProgressPercentage());
            }

            // Only events that carry a heading are recorded in the event list.
            if (E.getInfoHeading() != null) {
              addEvent(E.getInfoHeading());
            }
          }
        };
    } else if (event.getEventType() == BuildProgressEvent.EVENT_END) {
      workToDo = new Runnable() {
          public void run() {
            // Without errors the dialog hides, and buildFinished runs only if no cancel was
            // requested. With errors it stays open so they can be read, and a closing note is
            // appended while Cancel is still enabled.
            if (!error) {
              setVisible(false);

              if (!cancelSet) {
                Gui.getInstance().buildFinished();
              }
            } else {
              if (buttonCancel.isEnabled()) {
                errors.setText(errors.getText() + "Build ended, but there were errors.");
              } else {
                setVisible(false);
              }
            }
          }
        };
    } else if (event.getEventType() == BuildProgressEvent.EVENT_ERROR) {
      // Errors and end-on-error are handled identically: the heading goes to the label, the
      // tooltip and the text area, and the details go to standard output.
      workToDo = new Runnable() {
          public void run() {
            enableError();
            errorInfo.setText("Error : " + E.getInfoHeading());
            errorInfo.setToolTipText("Error : " + E.getInfoHeading());
            errors.setText(errors.getText() + "Error : " + E.getInfoHeading() + "\n");
            System.out.println("Error details : " + E.getInfoText());
          }
        };
    } else if (event.getEventType() == BuildProgressEvent.EVENT_END_ON_ERROR) {
      workToDo = new Runnable() {
          public void run() {
            enableError();
            errorInfo.setText("Error : " + E.getInfoHeading());
            errorInfo.setToolTipText("Error : " + E.getInfoHeading());
            errors.setText(errors.getText() + "Error : " + E.getInfoHeading() + "\n");
            System.out.println("Error details : " + E.getInfoText());
          }
        };
    } else if (event.getEventType() == BuildProgressEvent.EVENT_WARNING) {
      // Unlike errors, the text area receives the info text, while the label keeps the heading of
      // the latest warning.
      workToDo = new Runnable() {
          public void run() {
            enableError();
            errorInfo.setText("Last warning : " + E.getInfoHeading());
            errorInfo.setToolTipText("Last warning : " + E.getInfoHeading());
            errors.setText(errors.getText() + "Warning : " + E.getInfoText() + "\n");
            System.out.println("Warning details : " + E.getInfoText());
          }
        };
    } else if (event.getEventType() == BuildProgressEvent.EVENT_REDUCE_TIME) {
      workToDo = new Runnable() {
          public void run() {
            // The value is added to startTime in milliseconds, so it shrinks the elapsed time that
            // the estimate is based on.
            startTime = startTime + E.getProgressPercentage();
          }
        };
    }

    SwingUtilities.invokeLater(workToDo);
  }
}

/*
 * Frame titled Workflow preview that shows text, an icon or both in one centred label; setLabel
 * and setIcon replace that content.
 */
package net.obnelin.gc.gui;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

// window to show the preview of the folder workflow panel...

public class WorkflowPreview extends JFrame {
                private JLabel labelPreview = new JLabel("");

                WorkflowPreview() {
                    setTitle("Workflow preview");
                    labelPreview.setHorizontalAlignment(SwingConstants.CENTER);
                    labelPreview.setVerticalAlignment(SwingConstants.CENTER);
                    this.getContentPane().setLayout(new BorderLayout());
                    // The label sits in a scroll pane, so a preview larger than the frame can be
                    // scrolled.
                    this.getContentPane().add(new JScrollPane(labelPreview), BorderLayout.CENTER);
                }

                public void setLabel(String s) {
                    labelPreview.setText(s);
                }

                public void setIcon(Icon i) {
                    labelPreview.setIcon(i);
                }
            }

/*
 * Modal dialog asking for a destination directory. A text field holds the path, Browse fills it
 * from a directories-only file chooser, OK hides the dialog keeping the text, and Cancel clears
 * the text before hiding. ask shows the dialog and, since it is modal, returns the field's text
 * only after one of the buttons has hidden it.
 */
package net.obnelin.browser.plugins.filebrowser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A dialog for choosing a directory
 * 
 */
public class DirectoryDialog extends JDialog {

    JPanel content = new JPanel(new BorderLayout());
    /**
     * Shared by the Browse and Cancel handlers and by ask; its text is the dialog's only result.
     */
    final JTextField output = new JTextField("");

    public DirectoryDialog(JFrame parent, String topic) {

        // The true flag makes the dialog modal, which ask relies on to block until OK or Cancel is
        // pressed.
        super(parent, topic, true);
        setContentPane(content);

        JPanel panel = new JPanel(new BorderLayout());
        JLabel label = new JLabel("Destination directory : ");
        JButton browse = new JButton("Browse");

        browse.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {

                // The chooser opens at whatever path is currently typed in the field.
                JFileChooser f = new JFileChooser(output.getText());
                f.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                int ret = f.showOpenDialog(null);

                if (ret == JFileChooser.APPROVE_OPTION) {

                    output.setText(f.getSelectedFile().getAbsolutePath());
                }

            }
        });

        panel.add(label, BorderLayout.WEST);
        panel.add(output, BorderLayout.CENTER);
        panel.add(browse, BorderLayout.EAST);

        JPanel buttons = new JPanel(new FlowLayout());
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        buttons.add(ok);

        ok.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {

                setVisible(false);
            }
        });

        cancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {

                // Clearing the field makes ask return an empty path, which FileBrowser treats as a
                // cancelled choice.
                output.setText(null);
                setVisible(false);
            }
        });

        buttons.add(cancel);

        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        content.add(panel, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);

        pack();
        // Keeps the height found by pack but fixes the width at 500 pixels.
        setSize(500, getHeight());
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = getSize();

        // Clamps the size to the screen so the centering offsets below never go negative, e.g. on
        // a 1024-wide screen the left edge is (1024 - 500) / 2 = 262.
        if (frameSize.height > screenSize.height) {

            frameSize.height = screenSize.height;

        }

        if (frameSize.width > screenSize.width) {

            frameSize.width = screenSize.width;
        }

        setLocation((screenSize.width - frameSize.width) / 2,
            (screenSize.height - frameSize.height) / 2);

    }

    public String ask() {

        // Blocks here until OK or Cancel hides the dialog.
        setVisible(true);
        return output.getText();
    }

}

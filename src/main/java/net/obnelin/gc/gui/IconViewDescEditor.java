/*
 * Modal, undecorated dialog that edits a photo's description in a text area; Accept writes the
 * text back to the photo and hides the dialog. The constructor shows the dialog itself and does
 * not return until it is hidden.
 */
package net.obnelin.gc.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class IconViewDescEditor extends JDialog {

    JPanel content = new JPanel(new BorderLayout());

    IconViewDescEditor(final GuiPhoto photo){
        super(Gui.getInstance(), photo.getName()+" properties", true);
        setContentPane(content);
        JPanel buttons = new JPanel(new FlowLayout());
        JButton ok = new JButton("Accept");
        buttons.setOpaque(false);
        content.setBackground(Color.WHITE);
        content.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        JLabel label = new JLabel("Description :");
        label.setFont(new Font(label.getFont().getName(), Font.BOLD, label.getFont().getSize()));
        // The area starts with the current description and is final so the Accept listener can
        // read it.
        final JTextArea desc = new JTextArea(photo.getDesc());
        label.setOpaque(false);
        desc.setOpaque(false);
        content.add(label, BorderLayout.NORTH);
        content.add(desc, BorderLayout.CENTER);
        buttons.add(ok);
        content.add(buttons, BorderLayout.SOUTH);

        ok.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent event) {
                photo.setDesc(desc.getText());
                setVisible(false);
            }
        });

        setSize(400, 150);
        // setUndecorated has to run before setVisible, because Swing rejects it once the dialog is
        // displayable.
        setUndecorated( true );
        setDefaultLookAndFeelDecorated(false);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = getSize();
        // The size is clamped to the screen before centring; on a 1024x768 screen the 400x150
        // dialog lands at (312, 309).
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
        setVisible(true);


    }
}

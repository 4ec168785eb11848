/*
 * Modal dialog that edits an FTP account in place. The constructor copies the account's address,
 * port, login, password and directory into text fields, lays them out, centres itself and shows
 * itself, so it does not return until OK or Cancel hides it. OK writes the fields back into the
 * same account object, shows the parent again and passes the account to it. Cancel writes nothing.
 * The parent must be a BuildDialog, because both button handlers cast it to that type.
 */
package net.obnelin.gc.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.obnelin.gc.FTPAccount;

public class FtpAccountDialog extends JDialog {
    JPanel content = new JPanel(new BorderLayout());
    JPanel panelConfigure = new JPanel(new GridLayout(0, 1));
    JPanel panelButtons = new JPanel(new BorderLayout());
    JPanel panelButtonsContainer = new JPanel(new FlowLayout());
    JButton buttonOK = new JButton("OK");
    JButton buttonCancel = new JButton("Cancel");

    JLabel labelAddress = new JLabel("Address");
    JLabel labelLogin = new JLabel("Login");
    JLabel labelPassword = new JLabel("Password");
    JLabel labelPort = new JLabel("Port");
    JLabel labelDirectory = new JLabel("Directory");

    JTextField textAddress = new JTextField("");
    JTextField textLogin = new JTextField("");
    JPasswordField textPassword = new JPasswordField("");
    JTextField textPort = new JTextField("");
    JTextField textDirectory = new JTextField("");

    /**
     * Kept as the owner so the button handlers can cast it to BuildDialog and show it again.
     */
    Object parent;
    /**
     * The account being edited; OK calls setters on this object rather than building a new one,
     * and getAccount returns it.
     */
    FTPAccount account = null;

    FTPAccount getAccount() { return account; }

    FtpAccountDialog(JDialog parent, FTPAccount account){
        super(parent, "FTP account settings", true);
        this.parent = parent;
        this.account = account;
        setContentPane(content);

        panelButtons.setBorder(BorderFactory.createEmptyBorder(3, 6, 6, 6));
        panelConfigure.setBorder(BorderFactory.createEmptyBorder(10, 10, 3, 10));


        panelButtonsContainer.add(buttonOK);
        panelButtonsContainer.add(buttonCancel);

        panelButtons.add(panelButtonsContainer, BorderLayout.EAST);

        // The fields start with the account's current values; the port is an int and is turned
        // into text, so port 21 appears as "21".
        textAddress.setText(account.getAddress());
        textPort.setText(String.valueOf(account.getPort()));
        textLogin.setText(account.getLogin());
        textPassword.setText(account.getPassword());
        textDirectory.setText(account.getDirectory());

        buttonOK.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent event) {
                // An empty port keeps the account's existing port. Non-numeric text makes
                // Integer.parseInt throw, which skips the rest of this handler and leaves the dialog open.
                // Nothing is written by then, so Cancel still leaves the account as it was.
                if(textPort.getText().length()!=0) getAccount().setPort(Integer.parseInt(textPort.getText()));
                getAccount().setAddress(textAddress.getText());
                getAccount().setLogin(textLogin.getText());
                getAccount().setPassword(new String(textPassword.getPassword()));
                getAccount().setDirectory(textDirectory.getText());
                // Hiding the dialog is also what lets the blocked setVisible call at the end of
                // the constructor return.
                setVisible(false);
                ((BuildDialog)parent).setVisible(true);
                ((BuildDialog)parent).setFtpAccount(getAccount());
            }
        });
        // Cancel hides the dialog and shows the parent without touching the account, so any edits
        // typed into the fields are dropped.
        buttonCancel.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent event) {
                setVisible(false);
                ((BuildDialog)parent).setVisible(true);
            }
        });

        // One GridBagConstraints object is reused for every cell; setConstraints stores a copy, so
        // changing c afterwards does not move components already placed. Settings that are not
        // reset below, such as fill, weightx and the 5 px insets, carry over to all later cells.
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        panelConfigure.setLayout(gridbag);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.5;


        // Row 0 holds Address (label in column 0, field across columns 1-2) and Port (label in
        // column 3, field across columns 4-5); row 1 repeats that pattern for Login and Password.
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.insets = new Insets(5,5,5,5);
        gridbag.setConstraints(labelAddress, c);
        panelConfigure.add(labelAddress);

        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 2;
        gridbag.setConstraints(textAddress, c);
        panelConfigure.add(textAddress);


        c.gridx = 3;
        c.gridy = 0;
        c.gridwidth = 1;
        gridbag.setConstraints(labelPort, c);
        panelConfigure.add(labelPort);

        c.gridx = 4;
        c.gridy = 0;
        c.gridwidth = 2;
        gridbag.setConstraints(textPort, c);
        panelConfigure.add(textPort);


        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        gridbag.setConstraints(labelLogin, c);
        panelConfigure.add(labelLogin);

        c.gridx = 1;
        c.gridy = 1;
        c.gridwidth = 2;
        gridbag.setConstraints(textLogin, c);
        panelConfigure.add(textLogin);


        c.gridx = 3;
        c.gridy = 1;
        c.gridwidth = 1;
        gridbag.setConstraints(labelPassword, c);
        panelConfigure.add(labelPassword);

        c.gridx = 4;
        c.gridy = 1;
        c.gridwidth = 2;
        gridbag.setConstraints(textPassword, c);
        panelConfigure.add(textPassword);

        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        gridbag.setConstraints(labelDirectory, c);
        panelConfigure.add(labelDirectory);

        c.gridx = 1;
        c.gridy = 2;
        // REMAINDER stretches the directory field to the last column of row 2 instead of a fixed
        // span of two.
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(textDirectory, c);
        panelConfigure.add(textDirectory);



        content.add(panelConfigure, BorderLayout.CENTER);
        content.add(panelButtons, BorderLayout.SOUTH);
        // Centres the 400x200 dialog on the screen: on a 1920x1080 screen it is placed at
        // ((1920-400)/2, (1080-200)/2) = (760, 440).
        setSize(400, 200);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = getSize();
        setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
        // Because the dialog is modal, this call blocks until OK or Cancel hides it.
        setVisible(true);
    }
}

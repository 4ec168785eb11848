package net.obnelin.gc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

import net.obnelin.gc.gui.Gui;

/**
 * Undecorated modal dialog asking whether to skip a missing file or rewrite part of its path, for
 * one file or for all of them.
 */
public class MissingDialog extends JDialog {

    ImageIcon excludeIcon = GC.loadIcon("images/dialog/excl.gif");

    ImageIcon excludeRedIcon = GC.loadIcon("images/dialog/excl_red.gif");

    /**
     * Which icon the next timer tick shows.
     */
    boolean state = true;

    JPanel content = new JPanel( new BorderLayout() );

    String missing = null;

    JLabel topic = new JLabel();

    JLabel topic2 = new JLabel();

    JLabel fromLabel = new JLabel();

    JLabel toLabel = new JLabel();

    JTextField fromField = new JTextField();

    JTextField toField = new JTextField();

    JButton skip = new JButton( "Skip" );

    JButton skipAll = new JButton( "Skip all missing" );

    JButton replace = new JButton( "Replace path" );

    JButton replaceAll = new JButton( "Replace all paths" );

    JPanel top = new JPanel( new GridLayout( 2, 1 ) );

    JPanel center = new JPanel( new GridLayout( 2, 2, 5, 5 ) );

    JPanel bottom = new JPanel( new FlowLayout() );

    /**
     * Null after a skip. Otherwise it holds the from and to texts as they were when a replace
     * button was pressed.
     */
    String[] result;

    JLabel logo = null;

    /**
     * True from deal until a button is pressed; drives the blinking.
     */
    boolean active = false;

    /**
     * Set by the two "all" buttons and never cleared inside the dialog. Callers reset it with
     * setAll.
     */
    boolean all = false;

    /**
     * Blinks the icon; deal starts it and stops it again when the dialog is hidden.
     */
    Timer blink;

    public MissingDialog() {
        // Modal, so setVisible(true) in deal does not return until a button handler hides the
        // dialog.
        super( Gui.getInstance(), "Missing file", true );
        setContentPane( content );
        JPanel conLeft = new JPanel( new BorderLayout() );
        JPanel conRight = new JPanel( new BorderLayout() );
        logo = new JLabel( excludeIcon );
        content.setBackground( Color.WHITE );
        content.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createLineBorder( Color.BLACK ),
                BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );
        setUndecorated( true );
        JDialog.setDefaultLookAndFeelDecorated( false );
        conLeft.add( logo, BorderLayout.CENTER );
        conRight.add( top, BorderLayout.NORTH );
        conRight.add( center, BorderLayout.CENTER );
        content.add( conLeft, BorderLayout.WEST );
        JPanel right = new JPanel( new BorderLayout() );
        content.add( right, BorderLayout.CENTER );
        right.add( conRight, BorderLayout.CENTER );
        right.add( bottom, BorderLayout.SOUTH );
        top.add( topic );
        top.add( topic2 );
        right.setOpaque( false );
        center.add( fromLabel );
        center.add( fromField );
        center.add( toLabel );
        center.add( toField );
        bottom.add( skip );
        bottom.add( skipAll );
        bottom.add( replace );
        bottom.add( replaceAll );
        logo.setBorder( BorderFactory.createEmptyBorder( 10, 10, 45, 10 ) );
        top.setBorder( BorderFactory.createEmptyBorder( 0, 0, 5, 0 ) );
        java.awt.Font font = topic.getFont();
        topic.setFont( new java.awt.Font( font.getName(), java.awt.Font.BOLD, font.getSize() ) );
        topic2.setFont( new java.awt.Font( font.getName(), java.awt.Font.BOLD, font.getSize() ) );
        logo.setOpaque( false );
        conLeft.setOpaque( false );
        conRight.setOpaque( false );
        topic.setOpaque( false );
        topic2.setOpaque( false );
        top.setOpaque( false );
        fromLabel.setOpaque( false );
        toLabel.setOpaque( false );
        fromField.setOpaque( false );
        toField.setOpaque( false );
        bottom.setOpaque( false );
        center.setOpaque( false );
        skip.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                result = null;
                active = false;
                setVisible( false );
            }
        } );
        skipAll.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                result = null;
                active = false;
                all = true;
                setVisible( false );
            }
        } );
        replace.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                result = new String[2];
                active = false;
                result[0] = fromField.getText();
                result[1] = toField.getText();
                setVisible( false );
            }
        } );
        replaceAll.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent e ) {
                result = new String[2];
                all = true;
                active = false;
                result[0] = fromField.getText();
                result[1] = toField.getText();
                setVisible( false );
            }
        } );
        // Fires every second while deal waits for an answer. The icon swaps only while active is
        // true, so it blinks only while a question is open.
        blink = new Timer( 1000, new ActionListener() {

            public void actionPerformed( ActionEvent evt ) {
                if ( active ) {
                    if ( state ) {
                        logo.setIcon( excludeRedIcon );
                        state = false;
                    } else {
                        logo.setIcon( excludeIcon );
                        state = true;
                    }
                }
            }
        } );
        topic.setBorder( BorderFactory.createEmptyBorder( 3, 0, 5, 0 ) );
        bottom.setBorder( BorderFactory.createEmptyBorder( 5, 0, 0, 0 ) );
        // Width is fixed at 570; height follows the laid-out content plus 25.
        setSize( 570, (int) ( content.getPreferredSize().getHeight() + 25 ) );
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = getSize();
        // Clamped to the screen so the centering offsets below stay non-negative.
        if ( frameSize.height > screenSize.height )
            frameSize.height = screenSize.height;
        if ( frameSize.width > screenSize.width )
            frameSize.width = screenSize.width;
        setLocation( ( screenSize.width - frameSize.width ) / 2, ( screenSize.height - frameSize.height ) / 2 );
    }

    /**
     * Blocks until a button hides the dialog, since it is modal. Returns null for skip, or {from,
     * to} for replace. Both fields start with the path up to and including the last separator,
     * e.g. "/a/b/c.jpg" gives "/a/b/" with / as separator. A path without a separator gives an
     * empty string.
     */
    public String[] deal( String missing ) {
        this.missing = missing;
        active = true;
        topic.setText( "File " + missing + " could not be found !" );
        topic2.setText( "Do you want to change the path or skip the file ?" );
        fromLabel.setText( "Replace this portion from the path : " );
        toLabel.setText( "New path which will be set : " );
        fromField.setText( missing.substring( 0, missing.lastIndexOf( File.separator ) + 1 ) );
        toField.setText( missing.substring( 0, missing.lastIndexOf( File.separator ) + 1 ) );
        blink.start();
        setVisible( true );
        blink.stop();
        return result;
    }

    public boolean getAll() {
        return all;

    }

    public void setAll( boolean value ) {
        all = value;
    }
}

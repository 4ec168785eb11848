/*
 * Builds a framed Swing panel for editing one named integer parameter: a heading strip showing the
 * name over a shared background image, and below it an optional description beside a spinner. The
 * value lives only in the spinner, which getParameter reads and setParameter writes.
 */
package net.obnelin.gc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;

public class IntegerParameter extends TemplateParameter {

    private JPanel panelConfig = new JPanel();

    private JSpinner spinner = new JSpinner();

    private String name;

    private String desc;

    private JPanel fullPanel = new JPanel( new BorderLayout() );

    /**
     * Shared by all instances and loaded by the first constructor that finds it null; while it is
     * null the heading strip paints no image.
     */
    static ImageIcon logo = null;

    JPanel topPanel = new JPanel( new BorderLayout() ) {
        // Draws the image stretched to the strip's current size first, so the name label painted
        // by super.paint appears on top of it.
        public void paint( Graphics g ) {
            if ( logo != null ) {
                g.drawImage( logo.getImage(), 0, 0, topPanel.getWidth(), topPanel.getHeight(), null );
            }
            super.paint( g );
        }
    };

    /**
     * Constructor creates a spinner for editing of integer parameters.
     *  
     */
    public IntegerParameter( String name, int value, String desc ) {
        if ( logo == null ) {
            logo = GC.loadIcon("images/plugincont2.gif");
        }
        this.name = name;
        this.desc = desc;
        // The default JSpinner number model holds this as an Integer, which getParameter later
        // returns.
        spinner.setValue( new Integer( value ) );
        panelConfig.setLayout( new BorderLayout() );
        panelConfig.setBorder( BorderFactory.createEmptyBorder( 1, 1, 1, 1 ) );
        JPanel panelBottom = new JPanel();
        panelBottom.setLayout( new BorderLayout() );
        panelConfig.add( panelBottom, BorderLayout.CENTER );
        // With a null description no label is added and the spinner fills the whole row.
        if ( desc != null ) {
            JLabel labelDesc = new JLabel( desc );
            labelDesc.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 5 ) );
            panelBottom.add( labelDesc, BorderLayout.WEST );
        }
        panelBottom.add( spinner, BorderLayout.CENTER );
        fullPanel.add( panelConfig, BorderLayout.CENTER );
        fullPanel.add( topPanel, BorderLayout.NORTH );
        // Depends on name having been assigned above; before that assignment the heading would be
        // empty.
        JLabel topic = new JLabel( getParameterName() );
        topic.setForeground( Color.WHITE );
        topic.setOpaque( false );
        Font topFont = topic.getFont();
        topFont = new Font( topFont.getName(), Font.BOLD, topFont.getSize() );
        topic.setFont( topFont );
        topic.setBorder( BorderFactory.createEmptyBorder( 0, 4, 0, 0 ) );
        topPanel.add( topic, BorderLayout.WEST );
        topPanel.setOpaque( false );
        // Matching minimum, preferred and maximum heights fix the panel at 56 pixels while width
        // ranges from 300 to 1000; the heading strip takes a fixed 20 of that height.
        int height = 56;
        fullPanel.setMinimumSize( new Dimension( 300, height ) );
        fullPanel.setMaximumSize( new Dimension( 1000, height ) );
        fullPanel.setPreferredSize( new Dimension( 300, height ) );
        topPanel.setMinimumSize( new Dimension( 1, 20 ) );
        topPanel.setPreferredSize( new Dimension( 1, 20 ) );
        topPanel.setMaximumSize( new Dimension( 1, 20 ) );
        fullPanel.setBorder( BorderFactory
                .createCompoundBorder(
                        BorderFactory.createEmptyBorder(
                                5,
                                5,
                                5,
                                5 ),
                        BorderFactory.createRaisedBevelBorder() ) );
    }

    /**
     * Gets the parameter
     */
    public Object getParameter() {
        return spinner.getValue();
    }

    /**
     * Gets parameter name
     */
    public String getParameterName() {
        return name;
    }

    public boolean isOK() {
        return true;
    }

    /**
     * Gets the GUI panel
     */
    public JPanel getGUIPanel() {
        return fullPanel;
    }

    /**
     * Set parameter
     */
    public void setParameter( Object value ) {
        // Null is ignored. The value is tried as-is first; if the spinner rejects it, it is
        // retried as a String parsed to Integer, so "42" becomes 42, and anything failing both
        // leaves the current value unchanged.
        if ( value != null ) {
            try {
                spinner.setValue( value );
            } catch ( Exception e ) {
                try {
                    spinner.setValue( new Integer( (String) value ) );
                } catch ( Exception e1 ) {
                }
            }
        }
    }

}

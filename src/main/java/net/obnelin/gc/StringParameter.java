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
import javax.swing.JTextField;

/**
 * This class represents a simple String parameter of a TemplateAction plugin.
 * It simply takes the current value from the StringParameter and displays it in
 * a String field (JTextField). No conversion will be done.
 * 
 */

public class StringParameter extends TemplateParameter {
    private JPanel panelConfig = new JPanel();

    private JPanel fullPanel = new JPanel(new BorderLayout());

    private JTextField text = new JTextField("");

    private String name;

    private String desc;

    /** Static background image for all dialogs */
    static ImageIcon logo = null;

    /**
     * Header strip that draws the shared logo stretched to its own size, then its children on top.
     * With no logo it paints as a plain panel.
     */
    JPanel topPanel = new JPanel(new BorderLayout()) {

	/**
	 * Overwrites the paint(Graphics g) of JPanel.
	 * 
	 * @param g
	 *            The active graphics object
	 */
	public void paint(Graphics g) {
	    if (logo != null) {
		// Scaled to the panel's current width and height on every paint, so the image always fills
		// the header strip.
		g.drawImage(logo.getImage(),0,0,topPanel.getWidth(),topPanel.getHeight(),null);
		
	    }	    
	    // Called after drawImage so the title label paints over the image instead of being covered
	    // by it.
	    super.paint(g);
	}
    };


    /**
     * Constructs a new StringParameter with the given arguments.
     * 
     * @param name
     *            The internal name of the parameter
     * @param value
     *            The initial value
     * @param desc
     *            The description
     */

    public StringParameter(String name, String value, String desc) {
        // The logo is static, so only the first instance loads it and all later instances share
        // it.
        if (logo == null) {
    	    logo = GC.loadIcon("images/plugincont2.gif");            
        }
	this.name = name;
	this.desc = desc;
	this.text.setText(value);
	this.panelConfig.setLayout(new BorderLayout());
	this.panelConfig.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	JPanel panelBottom = new JPanel();
	panelBottom.setLayout(new BorderLayout());

	
	// With a null desc no label is added, and the panel height below drops from 71 to 57.
	if (desc != null) {
	    JLabel labelDesc = new JLabel(desc);
	    this.panelConfig.add(labelDesc, BorderLayout.NORTH);
	}
	this.panelConfig.add(panelBottom, BorderLayout.CENTER);
	panelBottom.add(this.text, BorderLayout.CENTER);
        this.fullPanel.add(panelConfig, BorderLayout.CENTER);
        this.fullPanel.add(topPanel, BorderLayout.NORTH);
        // Needs name, which is assigned above; moving this before that assignment would give a
        // null title.
        JLabel topic = new JLabel(this.getParameterName());
        topic.setForeground(Color.WHITE);
        topic.setOpaque(false);
        Font topFont = topic.getFont();
        topFont = new Font(topFont.getName(),Font.BOLD,topFont.getSize());
        topic.setFont(topFont);
        topic.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        topPanel.add(topic, BorderLayout.WEST);
        topPanel.setOpaque(false);
        // Fixed height: 57 without a description, 71 with one, leaving 14 extra pixels for the
        // label row. Width may range from 300 to 1000.
        int height = 57;
        if (desc != null) height=71;
        this.fullPanel.setMinimumSize(new Dimension(300, height));
        this.fullPanel.setMaximumSize(new Dimension(1000, height));        
        this.fullPanel.setPreferredSize(new Dimension(300, height));
        // Pins the header to 20 pixels high. The width of 1 is left to the BorderLayout, which
        // stretches it.
        topPanel.setMinimumSize(new Dimension(1, 20));
        topPanel.setPreferredSize(new Dimension(1, 20));
        topPanel.setMaximumSize(new Dimension(1, 20));
        fullPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),BorderFactory.createRaisedBevelBorder()));
    }

    /**
     * Returns the current parameter value. This value is always a String.
     * 
     * @return The current parameter value
     */
    public Object getParameter() {
	return this.text.getText();
    }

    /**
     * Returns the parameter name
     * 
     * @return The parameter name
     */

    public String getParameterName() {
	return this.name;
    }

    /**
     * Returns true if the JTextField contains characters; otherwise false.
     * 
     * @return True if the JTextField contains characters
     */

    public boolean isOK() {
	// Any character counts, so text of only spaces is still accepted.
	if (this.text.getText().length() != 0)
	    return true;
	else
	    return false;
    }

    /**
     * Returns the JPanel that holds the GUI elements to configure this
     * parameter.
     * 
     * @return The JPanel
     */

    public JPanel getGUIPanel() {
	return this.fullPanel;
    }

    /**
     * Sets the current parameter value.
     * 
     * @param value
     *            The given argument (must be a String)
     */

    public void setParameter(Object value) {
	// A null value is ignored and the previous text is kept. Any value that is not a String throws
	// ClassCastException.
	if (value != null) {
	    this.text.setText((String) value);
	    this.text.updateUI();
	}
    }

}

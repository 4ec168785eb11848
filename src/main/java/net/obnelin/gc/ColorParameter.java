package net.obnelin.gc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * An extension parameter that lets the user entering a color in the
 * HTML format. A color button is also given for further GUI color
 * choosing.
 * <p>The getParameter method actually returns the color in an RGB format,
 * like #000000 for black and #ffffff for white.
 */
public class ColorParameter extends  TemplateParameter
{
  private JPanel panelConfig = new JPanel();

  /**
   * The complete panel, with the logo header on top.
   */
  private JPanel fullPanel = new JPanel(new BorderLayout());

  private JTextField text = new JTextField("");

  /**
   * The value lives here and getParameter derives from it. The text field displays it, and a
   * whole "#rrggbb" typed into the field is read back into it.
   */
  private Color  color = Color.WHITE;

  private JButton choose = new JButton("Color chooser");

  private String name;

  private String desc;

  /**
   * Loaded once and shared by every instance; ColorParameterLogoPanel paints it.
   */
  static ImageIcon logo = null;

  /**
   * The upper level panel. Allows us to add a logo on top.
   */
  JPanel topPanel = new ColorParameterLogoPanel(this,new BorderLayout());


  /**
   * Creates a ColorParameter with the given name, value and description.
   * @param name the name of the parameter
   * @param value the initial color, as #rrggbb
   * @param desc a description for the parameter
   */
  public ColorParameter(String name,String value,String desc)
  {
    // Loaded on first construction only.
    if (logo == null)
        logo = GC.loadIcon("images/plugincont2.gif");

    this.name = name;
    this.desc = desc;

    text.setText(value);

    // Only a valid "#rrggbb" replaces the white default. Anything else keeps white, and the
    // update() at the end then overwrites the text with "#ffffff".
    setParameter(value);

    panelConfig.setLayout(new BorderLayout());
    panelConfig.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));

    JPanel panelBottom = new JPanel();
    panelBottom.setLayout(new BorderLayout());

    if (desc != null)
    {
      JLabel labelDesc = new JLabel(desc);
      panelConfig.add(labelDesc, BorderLayout.NORTH);
    }

    panelConfig.add(panelBottom,BorderLayout.CENTER);


    panelBottom.add(new JLabel("Color : "), BorderLayout.WEST);
    panelBottom.add(text, BorderLayout.CENTER);
    panelBottom.add(choose, BorderLayout.EAST);

    choose.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event)
      {
        // Cancel returns null and keeps the old color. update() refreshes the field in both cases.
        Color col = JColorChooser.showDialog(null,"Choose a color",color);
        if (col != null)
          color = col;
        update();
      }
    });

    // Typed text is read on each change. setParameter is not used here, as its update() would
    // write the field while the field is reporting its own change.
    text.getDocument().addDocumentListener(new DocumentListener(){
      public void insertUpdate(DocumentEvent event) { typed(); }
      public void removeUpdate(DocumentEvent event) { typed(); }
      public void changedUpdate(DocumentEvent event) { }
    });

    fullPanel.add(panelConfig, BorderLayout.CENTER);

    fullPanel.add(topPanel, BorderLayout.NORTH);

    // name is set above, so the header shows it.
    JLabel topic = new JLabel(getParameterName());

    topic.setForeground(Color.WHITE);
    topic.setOpaque(false);
    Font topFont = topic.getFont();

    topFont = new Font(topFont.getName(), Font.BOLD, topFont.getSize());
    topic.setFont(topFont);

    topic.setBorder(BorderFactory.createEmptyBorder(0,4,0,0));

    topPanel.add(topic, BorderLayout.WEST);

    topPanel.setOpaque(false);

    // The description label adds 14 pixels: 57 without it, 71 with it.
    int height = 57;
    if (desc != null)
      height = 71;
    fullPanel.setMinimumSize(new Dimension(300,height));
    fullPanel.setMaximumSize(new Dimension(1000,height));
    fullPanel.setPreferredSize(new Dimension(300,height));

    // Fixed at 20 pixels high. The width of 1 is ignored, as BorderLayout stretches the north
    // panel across.
    topPanel.setMinimumSize(new Dimension(1,20));
    topPanel.setPreferredSize(new Dimension(1,20));
    topPanel.setMaximumSize(new Dimension(1,20));

    fullPanel.setBorder(BorderFactory.createCompoundBorder(
    BorderFactory.createEmptyBorder(5,5,5,5),
    BorderFactory.createRaisedBevelBorder()
    ));

    update();
  }

  /**
   * Takes a whole "#rrggbb" from the field as the color, as setParameter reads it. Anything else,
   * such as a half-typed value, keeps the color as it was.
   */
  private void typed()
  {
    String value = text.getText();
    try {
        if ((value.length() == 7) && (value.charAt(0) == '#'))
        {
            color = new Color(Integer.parseInt(value.substring(1,3),16), Integer.parseInt(value.substring(3,5),16), Integer.parseInt(value.substring(5,7),16));
            text.setBackground(color);
        }
    }
    catch (NumberFormatException e) {}
  }

  /**
   * Updates the component
   */
  public void update()
  {
    // The field background previews the color itself.
    text.setBackground(color);
    text.setText((String)getParameter());
  }

  /**
   * Returns the parameter value.
   * This parameter value must be cast back to a proper class type (String
   * in most cases) in order to be used.
   * @return the parameter value
   */
  public Object getParameter()
  {
    // toHexString neither pads nor upper-cases, so each channel is padded to two digits:
    // Color(10,255,0) gives "#0aff00".
    String r = Integer.toHexString(color.getRed());
    String g = Integer.toHexString(color.getGreen());
    String b = Integer.toHexString(color.getBlue());
    if (r.length() == 1)
        r = "0" + r;
    if (g.length() == 1)
        g = "0" + g;
    if (b.length() == 1)
        b = "0" + b;
    return "#" + r + g + b;
  }

  /**
   * Return the parameter name.
   * @return the parameter name
   */
  public String getParameterName()
  {
    return name;
  }

  /**
   * Tells if the parameter value is OK.
   * @return true if the parameter has no problem, false otherwise
   */
  public boolean isOK()
  {
    // Only checks that the field is not empty, not its format.
    if (text.getText().length() != 0)
      return true;
    return false;
  }

  /**
   * Gets the parameter GUI configuration panel.
   * @return the GUI configuration panel
   */
  public JPanel getGUIPanel()
  {
    return fullPanel;
  }

  /**
   * Sets the parameter from a color in the #rrggbb format.
   * @param val the new color
   */
  public void setParameter(Object val)
  {
    // A non-String value throws ClassCastException here, outside the try.
    String value = (String)val;
    try {
        // Anything but '#' followed by six characters is ignored, and the color stays as it was.
        if ((value != null) && (value.length() == 7) && (value.charAt(0) == '#'))
        {
            // Each pair is read in base 16, either case: "#FF8000" gives 255, 128, 0. A bad pair
            // throws, is printed, and leaves the color unchanged.
            int r = Integer.parseInt(value.substring(1,3),16);
            int g = Integer.parseInt(value.substring(3,5),16);
            int b = Integer.parseInt(value.substring(5,7),16);
            color = new Color(r,g,b);
            update();
        }
    }
    catch (Exception e){e.printStackTrace();}
  }
}

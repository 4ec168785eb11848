/*
 * Enlarges an image by the configured width and paints it over a blurred rectangle of the shadow
 * color on a background color, so a soft shadow shows along the right and bottom edges. The
 * constructor builds a Swing panel whose two spinners and two color buttons hold the settings.
 * doTransform reads the spinners only when it runs, while the colors live in fields that the
 * buttons and setParameter replace. getParameters and setParameter turn these settings into
 * strings and back so they can be saved and restored.
 */
package net.obnelin.gc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;

/**
 * Adds a soft drop shadow to the image.
 */
public class ImageTransform_DropShadow implements ImageTransform
  {
  private JPanel panelConfig = new JPanel();
  private JButton buttonColor = new JButton("Select");
  private JButton buttonBackColor = new JButton("Select");
  private JLabel labelColor = new JLabel("Drop shadow color");
  private JLabel labelBackColor = new JLabel("Background color");
  private JLabel labelSoftness = new JLabel("Softness :");
  private JLabel labelWidth = new JLabel("Width :");
  private JLabel sampleColor = new JLabel("     ");
  private JLabel sampleBackColor = new JLabel("     ");
  private JSpinner width = new JSpinner();
  private JSpinner soft = new JSpinner();

  /**
   * Defaults that the constructor copies into the spinners; doTransform overwrites both fields
   * from the spinners on each run, so the spinners hold the live values.
   */
  private int borderWidth = 14;
  private int softness = 8;
  private Color borderColor = new Color(160, 160, 160);
  private Color backColor = Color.WHITE;

  /**
   * Constructs the plugin and its configuration panel.
   */
  public ImageTransform_DropShadow()
    {
    panelConfig.setLayout(new BoxLayout(panelConfig, BoxLayout.Y_AXIS));

    width.setValue(new Integer(borderWidth));
    soft.setValue(new Integer(softness));

    labelWidth.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
    labelSoftness.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));

    JPanel panel1 = new JPanel();
    JPanel panel2 = new JPanel();
    JPanel panel3 = new JPanel();
    JPanel panel4 = new JPanel();

    panel1.setLayout(new BorderLayout());
    panel2.setLayout(new BorderLayout());
    panel3.setLayout(new BorderLayout());
    panel4.setLayout(new BorderLayout());

    panel1.add(labelWidth, BorderLayout.WEST);
    panel1.add(width, BorderLayout.CENTER);

    panel2.add(labelSoftness, BorderLayout.WEST);
    panel2.add(soft, BorderLayout.CENTER);

    labelColor.setOpaque(true);
    panel3.add(sampleColor, BorderLayout.WEST);
    panel3.add(labelColor, BorderLayout.CENTER);
    panel3.add(buttonColor, BorderLayout.EAST);

    panel4.add(sampleBackColor, BorderLayout.WEST);
    panel4.add(labelBackColor, BorderLayout.CENTER);
    panel4.add(buttonBackColor, BorderLayout.EAST);

    panelConfig.add(panel1);
    panelConfig.add(panel2);
    panelConfig.add(panel3);
    panelConfig.add(panel4);

    // A JLabel paints its background only when opaque, so these blank labels can act as color
    // swatches with a black outline.
    sampleColor.setOpaque(true);
    labelColor.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
    sampleColor.setBorder(BorderFactory.createLineBorder(Color.BLACK));

    sampleBackColor.setOpaque(true);
    labelBackColor.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
    sampleBackColor.setBorder(BorderFactory.createLineBorder(Color.BLACK));

    sampleColor.setBackground(borderColor);
    sampleBackColor.setBackground(backColor);

    buttonColor.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        Color chosen = JColorChooser.showDialog(null, "Select border color", borderColor);
        // A cancelled dialog returns null; keep the previous color then
        if (chosen != null)
          {
          borderColor = chosen;
          sampleColor.setBackground(borderColor);
          }
        }
      });

    buttonBackColor.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        Color chosen = JColorChooser.showDialog(null, "Select background color", backColor);
        // Same null check as the shadow button: cancelling leaves backColor and its swatch
        // unchanged.
        if (chosen != null)
          {
          backColor = chosen;
          sampleBackColor.setBackground(backColor);
          }
        }
      });
    }

  /**
   * Draws the image over a softened drop shadow.
   *
   * @param data  Original image.
   *
   * @return Image with the shadow.
   */
  public TransformImage doTransform(TransformImage data)
    {
    // The spinners are read at the start of every run, so edits made in the panel or through
    // setParameter take effect; the casts rely on the spinners holding Integer values, which the
    // constructor sets up.
    softness = ((Integer) soft.getValue()).intValue();
    borderWidth = ((Integer) width.getValue()).intValue();
    
    TransformImage result = null;
    // The canvas grows only to the right and bottom, since the original is later drawn at 0,0; a
    // 100x80 image with width 14 gives a 114x94 canvas.
    result = new TransformImage(data.getWidth() + borderWidth, data.getHeight() + borderWidth, TransformImage.TYPE_INT_RGB);

    Graphics graph = result.createGraphics();
    graph.setColor(backColor);
    graph.fillRect(0, 0, result.getWidth(), result.getHeight());

    int spacer = softness;
    graph.setColor(borderColor);


    // The shadow rectangle is inset by softness on every side: with softness 8 on a 114x94 canvas
    // it covers x 8 to 105 and y 8 to 85, so once the image covers x 0 to 99 and y 0 to 79, a
    // six-pixel band of shadow remains. With softness 0 there are no blur passes, and the
    // rectangle reaches the canvas edges.
    graph.fillRect(spacer, spacer, result.getWidth() - 2 * spacer, result.getHeight() - 2 * spacer);

    // Blur the shadow area with a 3x3 box filter, once per softness step
    int pos;
    // Each pass averages in place, so the pixels to the left and above already hold this pass's
    // values; more passes spread the edge further. The loops skip the outer ring so the 3x3 window
    // never leaves the canvas.
    for (int count = 0; count < softness; count++)
      for (int x = 1; x < result.getWidth() - 1; x++)
        {
        for (int y = 1; y < result.getHeight() - 1; y++)
          {
          // Only pixels outside the area the image will cover are blurred; for a 100x80 image that
          // means x above 98 or y above 78, and the one-pixel overlap at the image's right and
          // bottom edges is drawn over afterwards.
          if (x > data.getWidth() - 2 || y > data.getHeight() - 2)
            {
            pos = 0;

            double red = 0;
            double green = 0;
            double blue = 0;

            for (int xx = x - 1; xx < x + 2; xx++)
              for (int yy = y - 1; yy < y + 2; yy++)
                {
                Color color = new Color(result.getRGB(xx, yy));
                red += color.getRed();
                green += color.getGreen();
                blue += color.getBlue();
                }

            // Dividing by 9 and then casting to int rounds down; for example, a red sum of 2000
            // gives 222.
            red /= 9.0;
            green /= 9.0;
            blue /= 9.0;

            result.setRGB(x, y, new Color((int) red, (int) green, (int) blue).getRGB());
            }
          }
        }

    // Drawing the original last keeps it sharp on top of the blurred shadow.
    graph.drawImage(data, 0, 0, null);
    graph.dispose();
    // Metadata is carried over so later transforms can still read the source's values.
    result.setMetadata(data.getMetadata());
    
    return result;
    }

  /**
   * Returns the transform type. Static.
   *
   * @return   0
   */
  public int getTransformType()
    {
    return 0;
    }

  /**
   * Returns the plugins priority. Static.
   *
   * @return   0
   */
  public int getPriority()
    {
    return 0;
    }

  /**
   * Returns the plugin name.
   *
   * @return   Name.
   */
  public String getPluginName()
    {
    return "Image Transform : Drop Shadow";
    }

  /**
   * Returns the plugins author name.
   *
   * @return   Name.
   */
  public String getAuthorName()
    {
    return "Pat Doe";
    }

  /**
   * Returns the plugins version.
   *
   * @return   Version string.
   */
  public String getVersion()
    {
    return "alpha";
    }

  /**
   * Returns the GUI panel for global constructor.
   *
   * @return   JPanel.
   */
  public JPanel getGUIPanel()
    {
    return panelConfig;
    }

  /**
   * Returns the GUI panel height.
   *
   * @return   Height.
   */
  public int getGUIHeight()
    {
    // The height comes from the panel's preferred size, which follows from the four rows built in
    // the constructor.
    return (int) panelConfig.getPreferredSize().getHeight();
    }

  /**
   * Returns all saveable parameters as pairs.
   *
   * @return   HashMap of parameters.
   */
  public HashMap getParameters()
    {
    HashMap hashMap = new HashMap();

    // Colors are saved as the signed packed ARGB integer, so white becomes "-1"; setParameter
    // reads it back with new Color(int), which keeps the low 24 bits and sets alpha to 255.
    hashMap.put("BackColor", String.valueOf(backColor.getRGB()));
    hashMap.put("BorderColor", String.valueOf(borderColor.getRGB()));
    // Width and softness come from the spinners, so panel edits are included even before
    // doTransform has run.
    hashMap.put("Width", Integer.toString(((Integer) width.getValue()).intValue()));
    hashMap.put("Softness", Integer.toString(((Integer) soft.getValue()).intValue()));

    return hashMap;
    }

  /**
   * Sets the current plugins parameters.
   *
   * @param   Pair name.
   *
   * @param   Pair value.
   *
   * @return  True if success.
   */
  public boolean setParameter(String name, String value)
    {
    // Names are matched exactly and are case-sensitive, and unknown names return false. A value
    // that is not an integer makes new Integer throw NumberFormatException to the caller.
    if (name.compareTo("BackColor") == 0)
      {
      backColor = new Color((new Integer(value)).intValue());
      sampleBackColor.setBackground(backColor);
      return true;
      }

    if (name.compareTo("BorderColor") == 0)
      {
      borderColor = new Color((new Integer(value)).intValue());
      sampleColor.setBackground(borderColor);
      return true;
      }

    if (name.compareTo("Width") == 0)
      {
      // Width and softness go into the spinners rather than the fields; doTransform copies them
      // over on its next run.
      width.setValue(new Integer(value));
      return true;
      }

    if (name.compareTo("Softness") == 0)
      {
      soft.setValue(new Integer(value));
      return true;
      }

    return false;
    }

  /**
   * Short description of plugin.
   *
   * @return   Description.
   */
  public String getPluginDesc()
    {
    return null;
    }
  }

/*
 * Draws one piece of image metadata, chosen in a combo box, as text onto the image at one of nine
 * positions, with an optional contrasting shade behind it. The constructor builds the settings
 * panel. Clicking the position label cycles the position, and the font and position buttons open
 * chooser dialogs; each change ends with update, which refreshes the label texts and the grid
 * icon. doTransform reads the combo, checkbox, font, color and position as they stand, draws onto
 * the given image itself and returns it. getParameters and setParameter save and restore these
 * settings as strings.
 */
package net.obnelin.gc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.obnelin.gc.exception.BuildException;
import net.obnelin.gc.exception.BuildWarning;

/**
 * Stamps exif information as text onto the image.
 */
public class ImageTransform_ExifStamper implements ImageTransform
  {
  private JPanel panelConfig;
  JLabel fontState = new JLabel("Font :");
  JButton buttonFont = new JButton("Change");
  JLabel positionState = new JLabel("Position :");
  JButton buttonPosition = new JButton("Change");
  JLabel exifState = new JLabel("Exif :");
  JComboBox comboExif = new JComboBox();
  JCheckBox border = new JCheckBox("Border shading");

  /**
   * Both arrays are indexed by position, so they must keep the same nine-entry order as the
   * constants below, from 0 top-left to 8 bottom-right.
   */
  String[] positionStr =
  {
    "Top-left corner",
    "Top middle",
    "Top-right corner",
    "Left middle",
    "Center",
    "Right middle",
    "Bottom-left corner",
    "Bottom middle",
    "Bottom-right corner"
  };
  /**
   * Each icon name gives column then row in the 3x3 grid, such as "31" for the top-right corner;
   * update loads images/3x3grid/ plus this name plus .gif.
   */
  String[] positionIcon =
  {
    "11", "21", "31",
    "12", "22", "32",
    "13", "23", "33"
  };

  private static final int topleft = 0;
  private static final int top = 1;
  private static final int topright = 2;
  private static final int left = 3;
  private static final int center = 4;
  private static final int right = 5;
  private static final int bottomleft = 6;
  private static final int bottom = 7;
  private static final int bottomright = 8;

  int position = bottomright;

  /**
   * The stamp starts with the label's own font; the default text color is white.
   */
  Font font = fontState.getFont();
  Color color = Color.WHITE;

  /**
   * Constructor. Sets UI components.
   */
  public ImageTransform_ExifStamper()
    {
    panelConfig = new JPanel();
    panelConfig.setLayout(new BoxLayout(panelConfig, BoxLayout.Y_AXIS));

    JPanel panel1 = new JPanel();
    JPanel panel2 = new JPanel();
    JPanel panel3 = new JPanel();
    JPanel panel4 = new JPanel();

    panel1.setLayout(new BorderLayout());
    panel2.setLayout(new BorderLayout());
    panel3.setLayout(new BorderLayout());
    panel4.setLayout(new BorderLayout());

    panel1.add(fontState, BorderLayout.CENTER);
    panel1.add(buttonFont, BorderLayout.EAST);

    positionState.setVerticalTextPosition(JLabel.CENTER);
    positionState.setHorizontalTextPosition(JLabel.RIGHT);
    positionState.addMouseListener(new MouseListener()
      {
      public void mouseClicked(MouseEvent e)
        {
        // Each click moves to the next position and wraps from 8 (bottom-right) back to 0
        // (top-left); update then shows the new choice.
        position++;
        if (position > bottomright)
          position = topleft;
        update();
        }

      public void mousePressed(MouseEvent e)
        {
        }

      public void mouseReleased(MouseEvent e)
        {
        }

      public void mouseEntered(MouseEvent e)
        {
        }

      public void mouseExited(MouseEvent e)
        {
        }
      });

    buttonFont.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        // The dialog starts from the current font and color, and the values read back from it
        // afterwards replace both before update refreshes the font label.
        PluginFontChooser dialog = new PluginFontChooser(font, color);
        dialog.showDialog(true);
        font = dialog.getSelectedFont();
        color = dialog.getSelectedColor();
        update();
        }
      });

    panel2.add(positionState, BorderLayout.CENTER);
    panel2.add(buttonPosition, BorderLayout.EAST);

    buttonPosition.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        // Position follows the same pattern: the chooser starts at the current index, and its
        // result becomes the index that update looks up in both arrays.
        PluginPositionChooser dialog = new PluginPositionChooser(position);
        dialog.showDialog(true);
        position = dialog.getSelected();
        update();
        }
      });

    exifState.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
    panel3.add(exifState, BorderLayout.WEST);
    panel3.add(comboExif, BorderLayout.CENTER);

    panel4.add(border, BorderLayout.CENTER);

    // The position row is added before the font row, so the on-screen order differs from the panel
    // numbering.
    panelConfig.add(panel2);
    panelConfig.add(panel1);
    panelConfig.add(panel3);
    panelConfig.add(panel4);

    // This item order fixes the indices that doTransform tests (0 date, 1 shutter and aperture, 2
    // shutter, 3 aperture) and that the Type parameter stores.
    comboExif.addItem("Date & time");
    comboExif.addItem("Shutter & aperture");
    comboExif.addItem("Shutter only");
    comboExif.addItem("Aperture only");

    // This first call fills in the full label texts and the grid icon.
    update();
    }

  /**
   * Must run after any change to position or font; if position lies outside 0 to 8, the array
   * lookups throw ArrayIndexOutOfBoundsException.
   */
  private void update()
    {
    positionState.setText("Position : " + positionStr[position]);
    positionState.setIcon(GC.loadIcon("images/3x3grid/" + positionIcon[position] + ".gif"));

    fontState.setText("Font : " + font.getName() + ". Size : " + font.getSize());
    }

  /**
   * Stamps the selected exif text onto the image.
   *
   * @param data    Image to be stamped.
   *
   * @return Stamped image.
   * @exception BuildWarning If there is no text to stamp.
   */
  public TransformImage doTransform(TransformImage data) throws BuildException, BuildWarning
    {
    String text = "";

    // The four tests compare the same index, so at most one of them sets the text; metadata values
    // are cast to String, so they must be stored as strings.
    if (comboExif.getSelectedIndex() == 0)
      text = (String) data.getMetadataValue("Date/Time");

    // The combined text needs both values; if either is missing, the text stays empty and the
    // check below throws the warning.
    if (comboExif.getSelectedIndex() == 1 && data.getMetadataValue("Shutter Speed Value") != null && data.getMetadataValue("Aperture Value") != null)
      text = (String) data.getMetadataValue("Shutter Speed Value") + " @ " + (String) data.getMetadataValue("Aperture Value");

    if (comboExif.getSelectedIndex() == 2)
      text = (String) data.getMetadataValue("Shutter Speed Value");

    if (comboExif.getSelectedIndex() == 3)
      text = (String) data.getMetadataValue("Aperture Value");

    // A null or empty text stops the run before anything is drawn, so the image is left untouched.
    if (text == null || text.length() == 0)
      throw new BuildWarning("Exif stamper plugin has no text to stamp. Maybe no exif in files?");

    Graphics2D graph = data.createGraphics();

    Color back;

    // Shading contrasts with the brightness of the text color
    if (Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null)[2] > .5)
      back = Color.BLACK;
    else
      back = Color.WHITE;

    // Only the shading image's size drives the placement below; the foreground is drawn at the
    // same spot shifted by one pixel.
    Image shading = PluginUtils.drawText(text, font, back, 4, 3);
    Image foreground = PluginUtils.drawText(text, font, color, 1, 3);

    int x = 0;
    int y = 0;

    // Positions keep a 2-pixel margin from the left edge, the right edge and the top. On a
    // 640-wide image with text 200 wide, the centered x is (640 - 200) / 2 = 220 and the
    // right-aligned x is 640 - 200 - 2 = 438.
    if (position == topleft)
      {
      x = 2;
      y = 2;
      }

    if (position == top)
      {
      x = (data.getWidth() - shading.getWidth(null)) / 2;
      y = 2;
      }

    if (position == topright)
      {
      x = data.getWidth() - shading.getWidth(null) - 2;
      y = 2;
      }

    if (position == left)
      {
      x = 2;
      // In the middle row, y is half the image height, so the top edge of the text, not its
      // middle, sits on the center line.
      y = data.getHeight() / 2;
      }

    if (position == center)
      {
      x = (data.getWidth() - shading.getWidth(null)) / 2;
      y = data.getHeight() / 2;
      }

    if (position == right)
      {
      x = data.getWidth() - shading.getWidth(null) - 2;
      y = data.getHeight() / 2;
      }

    if (position == bottomleft)
      {
      x = 2;
      // Bottom rows place the text flush with the bottom edge, without the 2-pixel margin used at
      // the top.
      y = data.getHeight() - shading.getHeight(null);
      }

    if (position == bottom)
      {
      x = (data.getWidth() - shading.getWidth(null)) / 2;
      y = data.getHeight() - shading.getHeight(null);
      }

    if (position == bottomright)
      {
      x = data.getWidth() - shading.getWidth(null) - 2;
      y = data.getHeight() - shading.getHeight(null);
      }

    // The shading is drawn first, so the foreground, offset one pixel right and down, paints over
    // it.
    if (border.isSelected())
      graph.drawImage(shading, x, y, null);

    graph.drawImage(foreground, x + 1, y + 1, null);

    // The input image itself is returned after being drawn on; no copy is made.
    return data;
    }

  /**
   * Returns the transform type. Static.
   *
   * @return   2
   */
  public int getTransformType()
    {
    return 2;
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
    return "Image Transform : Exif Stamper";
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

    // The color is saved as the packed ARGB integer and read back with new Color(int), which keeps
    // red, green and blue and makes the color opaque.
    hashMap.put("Color", String.valueOf(color.getRGB()));
    // Type stores the combo index, so reordering the combo items changes what saved values mean.
    hashMap.put("Type", String.valueOf(comboExif.getSelectedIndex()));
    // Name, style and size, as setParameter's Font.decode reads them back.
    hashMap.put("Font", PluginUtils.fontParameter(font));
    hashMap.put("Position", String.valueOf(position));

    // The checkbox state is saved as the literal TRUE or FALSE, the only two values setParameter
    // recognizes.
    if (border.isSelected())
      hashMap.put("Border", "TRUE");
    else
      hashMap.put("Border", "FALSE");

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
    // Values outside -1 to 3 make setSelectedIndex throw IllegalArgumentException, and -1 clears
    // the selection.
    if (name.compareTo("Type") == 0)
      {
      comboExif.setSelectedIndex(new Integer(value).intValue());
      return true;
      }

    if (name.compareTo("Color") == 0)
      {
      // No update call follows here, because no label shows the color.
      color = new Color((new Integer(value)).intValue());
      return true;
      }

    if (name.compareTo("Position") == 0)
      {
      // The value must lie between 0 and 8, because the following update uses it as an array
      // index.
      position = new Integer(value).intValue();
      update();
      return true;
      }

    if (name.compareTo("Font") == 0)
      {
      font = Font.decode(value);
      update();
      return true;
      }

    // Any value other than TRUE or FALSE leaves the checkbox unchanged, yet the call still returns
    // true.
    if (name.compareTo("Border") == 0)
      {
      if (value.compareTo("TRUE") == 0)
        border.setSelected(true);

      if (value.compareTo("FALSE") == 0)
        border.setSelected(false);

      update();

      return true;
      }

    // Names are compared case-sensitively, and unknown names return false.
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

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
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.obnelin.gc.exception.BuildWarning;

/**
 * This plugin stamps text on images; the text can be given or
 * taken from the photo name or description.
 */
public class ImageTransform_TextStamp extends AbstractTransform implements ImageTransform
{
	private JPanel      panelConfig;
	private JTextField  textStamp = new JTextField();
	JLabel   fontState   = new JLabel("Font :");
	JButton  buttonFont  = new JButton("Change");
	JLabel   positionState  = new JLabel("Position :");
	JButton  buttonPosition  = new JButton("Change");
	JLabel   textState   = new JLabel("Text :");
	JCheckBox   border   = new JCheckBox("Border shading");
	JComboBox what = new JComboBox();

	/**
	 * Indexed by the position constants below, so the order must stay 0 to 8.
	 */
	String positionStr[] = 
	{
		"Top-left corner",    // 0, topleft
		"Top middle",         // 1, top
		"Top-right corner",   // 2, topright
		"Left middle",        // 3, left
		"Center",             // 4, center
		"Right middle",       // 5, right
		"Bottom-left corner", // 6, bottomleft
		"Bottom middle",      // 7, bottom
		"Bottom-right corner" // 8, bottomright
	};

	/**
	 * Two digits per entry, column then row, each 1 to 3, naming the grid icon file. For example,
	 * "31" is top-right.
	 */
	String positionIcon[] = 
	{
		"11",      // 0, topleft     --  top of icon
		"21",      // 1, top
		"31",      // 2, topright
		"12",      // 3, left
		"22",      // 4, center      -- middle of icon
		"32",      // 5, right
		"13",      // 6, bottomleft  -- bottom of icon
		"23",      // 7, bottom
		"33"       // 8, bottomright
	};

	private static final int topleft     = 0;
	private static final int top         = 1;
	private static final int topright    = 2;
	private static final int left        = 3;
	private static final int center      = 4;
	private static final int right       = 5;
	private static final int bottomleft  = 6;
	private static final int bottom      = 7;
	private static final int bottomright = 8;

	int position = bottomright; 

    /**
     * Field initializers run before the constructor, so the font starts as the label's default
     * font.
     */
    Font font = fontState.getFont();
    Color color = Color.WHITE;

	/**
     * Plugin default constructor, builds the GUI interface.
     */
    public ImageTransform_TextStamp()
    {

		panelConfig = new JPanel();

		panelConfig.setLayout(new BoxLayout(panelConfig, BoxLayout.Y_AXIS));
	
		JPanel panel1 = new JPanel();
		JPanel panel2 = new JPanel();
		JPanel panel3 = new JPanel();
		JPanel panel4 = new JPanel();
		JPanel panel5 = new JPanel();

		panel1.setLayout(new BorderLayout());
		panel2.setLayout(new BorderLayout());
		panel3.setLayout(new BorderLayout());
		panel4.setLayout(new BorderLayout());
		panel5.setLayout(new BorderLayout());


        panel1.add(fontState, BorderLayout.CENTER);
        panel1.add(buttonFont, BorderLayout.EAST);

		positionState.setVerticalTextPosition(SwingConstants.CENTER);
		positionState.setHorizontalTextPosition(SwingConstants.RIGHT);

		positionState.addMouseListener
		(
			new MouseListener()
			{
				public void mouseClicked(MouseEvent event)
				{
					// Clicking the label cycles through all nine positions and wraps from
					// bottomright back to topleft.
					position++;
					if(position > bottomright) position = topleft;
					update();
				}

				public void mousePressed(MouseEvent event){}

				public void mouseReleased(MouseEvent event){}

				public void mouseEntered(MouseEvent event){}

				public void mouseExited(MouseEvent event){}

			}
		);


        buttonFont.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					PluginFontChooser dialog = new PluginFontChooser(font, color);
					dialog.showDialog(true);
					font = dialog.getSelectedFont();
					color = dialog.getSelectedColor();
					update();
				}
			}
		);

		panel2.add(positionState, BorderLayout.CENTER);
        panel2.add(buttonPosition, BorderLayout.EAST);

		buttonPosition.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					PluginPositionChooser dialog = new PluginPositionChooser(position);
					dialog.showDialog(true);
					position = dialog.getSelected();
					update();
				}
			}
		);

		what.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					update();
				}
			}
		);



		panel3.add(textState, BorderLayout.WEST);
        panel3.add(textStamp, BorderLayout.CENTER);
		
		textState.setBorder(BorderFactory.createEmptyBorder(0,0,0,5));

		panel4.add(border, BorderLayout.CENTER);
		panel5.add(what, BorderLayout.CENTER);

        what.addItem( "Given text");
        what.addItem( "Photo name");
        what.addItem( "Photo description");

		// The position row (panel2) is added before the font row (panel1), so it shows first.
		panelConfig.add(panel2);
		panelConfig.add(panel1);
		panelConfig.add(panel3);
		panelConfig.add(panel4);
		panelConfig.add(panel5);

        // Sets the initial label texts, the grid icon and the enabled state of the text field.
        update();

    }

	private void update()
	{
		fontState.setText("Font : " + font.getName() + ". Size : " + font.getSize());

		// position must be 0 to 8; both arrays are indexed with it.
		positionState.setText("Position : " + positionStr[position]);

		positionState.setIcon(GC.loadIcon("images/3x3grid/" + positionIcon[position] + ".gif"));

		// Only the "Given text" choice uses the text field, so it is disabled for the metadata
		// choices.
		if(what.getSelectedIndex() == 0)
		{
			textStamp.setEnabled(true);
		}
		else
		{
			textStamp.setEnabled(false);
		}
	}

	/**
     * Throws a warning if the plugin can not get the specified text string.
     * @param data Input image data.
     */
	public TransformImage doTransform(TransformImage data) throws BuildWarning
	{
		Graphics2D graph = data.createGraphics();

		String text = "";

		// Use the manually entered text
		if(what.getSelectedIndex() == 0)
		{
			text = textStamp.getText();
		}

		// Get photo name from metadata
		if((what.getSelectedIndex() == 1) && data.getMetadata().containsKey("Photo_name"))
		{
			text = (String) data.getMetadata().get("Photo_name");
		}

		// Get photo desc from metadata
		if((what.getSelectedIndex() == 2) && data.getMetadata().containsKey("Photo_description"))
		{
			text = (String) data.getMetadata().get("Photo_description");
		}

		// Covers an empty field, a missing metadata key and a null value; nothing is drawn in that
		// case.
		if((text == null) || (text.length() == 0))
		{
			throw new BuildWarning("Text stamper plugin has no text to stamp.");
		}

		Color back;
		float[] colorHSB = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		
		// Use black shading if color is light, otherwise use white.
		if(colorHSB[2] > 0.5f)
		{
			back = Color.BLACK;
		}
		else
		{
			back = Color.WHITE;
		}

		// The shading image and the foreground image are both placed using the size of the shading
		// image.
		Image shading    = PluginUtils.drawText(text,font, back, 4, 3);
		Image foreground = PluginUtils.drawText(text,font, color, 1, 3);

		int x = 0, y = 0;

		// Topleft
		if(position == topleft)
		{
			x = +2;
			y = +2;
		}

		// Topcenter
		if(position == top)
		{
			// Centred horizontally. For example, an 800 px wide image and a 200 px stamp give x =
			// 300.
			x = (data.getWidth() - shading.getWidth(null)) / 2;
			y = +2;
		}

		// Topright
		if(position == topright)
		{
			x = data.getWidth() - shading.getWidth(null) - 2;
			y = +2;
		}

		// Left
		if(position == left)
		{
			x = +2;
			// The middle rows put the top edge of the stamp at half the image height.
			y = data.getHeight() / 2;
		}

		// Center
		if(position == center)
		{
			x = (data.getWidth() - shading.getWidth(null)) / 2;
			y = data.getHeight() / 2;
		}

		// Right
		if(position == right)
		{
			x = data.getWidth() - shading.getWidth(null) - 2;
			y = data.getHeight() / 2;
		}

		// Bottom-left
		if(position == bottomleft)
		{
			x = +2;
			// The bottom rows sit flush with the bottom edge, with no 2 px margin.
			y = data.getHeight() - shading.getHeight(null);
		}

		// Bottom-center
		if(position == bottom)
		{
			x = (data.getWidth() - shading.getWidth(null)) / 2;
			y = data.getHeight() - shading.getHeight(null);
		}

		// Bottom-right
		if(position == bottomright)
		{
			x = data.getWidth() - shading.getWidth(null) - 2;
			y = data.getHeight() - shading.getHeight(null);
		}

		// The shading is drawn first so the foreground is painted over it.
		if(border.isSelected())
		{
			graph.drawImage(shading, x, y, null);
		}

		// The foreground is always drawn one pixel right and down of the shading origin.
		graph.drawImage(foreground, x+1, y+1, null);

		return data;
	}

	/**
     * This a image transform.
     */
	public int getTransformType()
	{
		return 2;
	}

    /**
     * Returns 'Image Transform : Text Stamper'.
     */
    public String getPluginName()
	{
		return "Image Transform : Text Stamper";
	}

	public String getAuthorName()
	{
		return "Alex Rowan";
	}

	public String getVersion()
	{
		return "alpha";
	}

	/** Returns plugin configuration user interface. */
	public JPanel getGUIPanel()
	{
		return panelConfig;
	}

	/** Returns GUI height in pixels. */
	public int getGUIHeight()
	{
		return (int) panelConfig.getPreferredSize().getHeight();
	}

	/** Text stamper plugin has a priority of 200. */
	public int getPriority()
	{
		return 200;
	}

	/**
	 * Returns plugin parameters in HashMap. Used to save settings.
	 */
	public HashMap getParameters()
	{
		HashMap hashMap = new HashMap();

		// The color is stored as a packed int, and new Color(int) restores it as opaque.
		hashMap.put("Color", String.valueOf(color.getRGB()));
		// Name, style and size, as setParameter's Font.decode reads them back.
		hashMap.put("Font", PluginUtils.fontParameter(font));
		hashMap.put("Position", String.valueOf(position));
		hashMap.put("Text", textStamp.getText());
		// The text source: given text, photo name or photo description.
		hashMap.put("Type", String.valueOf(what.getSelectedIndex()));

		if(border.isSelected())
		{
			hashMap.put("Border", "TRUE");
		}
		else
		{
			hashMap.put("Border", "FALSE");
		}

		return hashMap;
	}

	/**
	 * Sets the plugin parameters to specified values. If the value
	 * is already set in the GUI configure panel, they will be updated
	 * right away.
	 *
	 * @return True if setting parameter is successful, false if not.
	 */
	public boolean setParameter(String name, String value)
	{
		if(name.compareTo("Color") == 0)
		{
			color = new Color(new Integer(value).intValue());
			return true;
		}

		if(name.compareTo("Position") == 0)
		{
			// Not range-checked here; a value outside 0 to 8 makes update() fail on the array
			// lookup.
			position = new Integer(value).intValue();
			update();
			return true;
		}

		if(name.compareTo("Font") == 0)
		{
			font = Font.decode(value);
			update();
			return true;
		}

		if(name.compareTo("Text") == 0)
		{
			textStamp.setText(value);
			update();
			return true;
		}

		if(name.compareTo("Type") == 0)
		{
			what.setSelectedIndex(new Integer(value).intValue());
			update();
			return true;
		}

		if(name.compareTo("Border") == 0)
		{
			// Values other than "TRUE" or "FALSE" leave the checkbox unchanged but still return
			// true.
			if(value.compareTo("TRUE") == 0) border.setSelected(true);
			if(value.compareTo("FALSE") == 0) border.setSelected(false);
			update();
			return true;
		}

		return false;
	}

	/** No description. */
	public String getPluginDesc()
	{
		return null;
	}

}

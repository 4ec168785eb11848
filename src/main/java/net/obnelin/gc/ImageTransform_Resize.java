/*
 * Scales an image down to fit inside a width and height box typed into the configuration panel,
 * keeping its aspect ratio, with one of three methods chosen in a combo box. The constructor
 * builds the panel. doTransform reads the live text fields and combo selection on each call, so
 * the panel itself holds the settings. getParameters and setParameter save and restore those same
 * values under the keys Width, Height and Type.
 */
package net.obnelin.gc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.obnelin.gc.exception.BuildException;
import net.obnelin.gc.exception.BuildWarning;

/**
 * This plugin scales images to given width/height, it can be used to resize
 * the image on-the-fly.
 */
public class ImageTransform_Resize extends AbstractTransform implements ImageTransform
{
	private JPanel      panelConfig;
	private JComboBox   typeSelection;
	private JTextField  textWidth           = new JTextField("640");
	private JTextField  textHeight          = new JTextField("480");
	/**
	 * Combo box entries; their positions 0, 1 and 2 are the indexes that doTransform and update
	 * test.
	 */
	private String[]    types               =
	{
		"Nearest neighbor - fastest",
		"Bilinear rescaling - slowest, high quality",
		"Bilinear rescaling - fast, low quality",
	};

	/**
	 * Shows the speed icon set by update, placed to the right of the combo box.
	 */
	JLabel type = new JLabel();

	/**
	 * Plugin default constructor, builds the GUI interface.
	 */
	public ImageTransform_Resize()
	{
		panelConfig =     new JPanel();
		typeSelection =   new JComboBox(types);

		JLabel labelType = new JLabel("Scaling method :");

		JPanel panelBottom = new JPanel();
		GridLayout panelLayout = new GridLayout(1,4);
		panelLayout.setHgap(10);
		panelBottom.setLayout(panelLayout);
		JLabel labelWidth = new JLabel("Width :");
		JLabel labelHeight = new JLabel("Height :");
		panelBottom.add(labelWidth);
		panelBottom.add(textWidth);
		panelBottom.add(labelHeight);
		panelBottom.add(textHeight);

		JPanel panel1 = new JPanel(new BorderLayout());
		panel1.add(typeSelection, BorderLayout.CENTER);
		panel1.add(type, BorderLayout.EAST);

		panelConfig.setLayout(new BorderLayout(0, 3));
		panelConfig.add(labelType, BorderLayout.NORTH);
		panelConfig.add(panel1, BorderLayout.CENTER);
		panelConfig.add(panelBottom, BorderLayout.SOUTH);

		type.setBorder(BorderFactory.createLineBorder(Color.BLACK));


		// Selected before the listener is attached, so this choice never reaches update; the
		// explicit update call at the end of the constructor sets the first icon.
		typeSelection.setSelectedIndex(1);

		typeSelection.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					update();
				}
			}
		)
		;




		update();
	}

	public void update()
	{
		// Index 0 and 2 show the fast icon and index 1 the slow one; any other index leaves the
		// icon unchanged.
		if(typeSelection.getSelectedIndex() == 0 || typeSelection.getSelectedIndex() == 2)
		{
			type.setIcon(GC.loadIcon("images/quality/fast.gif"));
		}

		if(typeSelection.getSelectedIndex() == 1)
		{
			type.setIcon(GC.loadIcon("images/quality/slow.gif"));
		}

	}

	/**
	 * Resize the image.
	 *
	 * @param data Input image data.
	 */
	public TransformImage doTransform(TransformImage data) throws BuildException,net.obnelin.gc.exception.BuildWarning
	{
		// Width and height are parsed from the text fields on every call; non-numeric text raises
		// NumberFormatException, which is not caught here and leaves this method.
		try
		{
			if(typeSelection.getSelectedIndex() == 1)
			{
				// An image already inside the box is returned as is, so images are never enlarged.
				if((data.getWidth() <= new Integer(textWidth.getText()).intValue())
				&& (data.getHeight() <= new Integer(textHeight.getText()).intValue()))
				{
					return data;
				}

				int SCALE_TYPE = Image.SCALE_SMOOTH;

				double aspect_src = 1.0 * new Integer(textWidth.getText()).intValue() / new Integer(textHeight.getText()).intValue();
				double aspect_dst = 1.0 * data.getWidth() / data.getHeight();

				Image image;
				// A -1 passed to getScaledInstance keeps the source ratio. For a 640x480 box and a
				// 1600x900 image, 1.33 <= 1.78, so the width is fixed at 640 and the height
				// becomes 360.
				if(aspect_src <= aspect_dst)
				{
					image = data.getScaledInstance(new Integer(textWidth.getText()), -1, SCALE_TYPE);
				}
				else
				{
					image = data.getScaledInstance(-1, new Integer(textHeight.getText()), SCALE_TYPE);
				}

				// ImageIcon waits for the scaled image to load, so its width and height are known
				// before the RGB copy is made.
				ImageIcon imageIcon = new ImageIcon(image);

				TransformImage bufferedImage = new TransformImage(imageIcon.getIconWidth(), imageIcon.getIconHeight(), TransformImage.TYPE_INT_RGB);
				Graphics2D graphics = bufferedImage.createGraphics();

				graphics.drawImage(imageIcon.getImage(), 0, 0, null);

				// The returned image keeps the input's metadata.
				bufferedImage.setMetadata(data.getMetadata());
				data = null;
				return bufferedImage;

			}
			else
			{
	
				if((data.getWidth() <= new Integer(textWidth.getText()).intValue())
				&& (data.getHeight() <= new Integer(textHeight.getText()).intValue()))
				{
					return data;
				}
				double scalex = 1.0 * new Integer(textWidth.getText()).intValue() / data.getWidth();
				double scaley = 1.0 * new Integer(textHeight.getText()).intValue() / data.getHeight();
		
				// The smaller factor makes both sides fit. A 1600x900 image in a 640x480 box gives
				// 0.4 and 0.533, so 0.4 is used and the result is 640x360; the int cast drops
				// fractions.
				scalex = Math.min(scalex, scaley); 
				scaley = scalex;
		
				TransformImage bufferedImage = new TransformImage((int)(scalex * data.getWidth()), (int)(scaley * data.getHeight()), TransformImage.TYPE_INT_RGB);
				Graphics2D gr = bufferedImage.createGraphics();
		
				// Index 0 uses nearest neighbor; index 2 reaches the else branch and draws with
				// bicubic interpolation and antialiasing.
				if(typeSelection.getSelectedIndex() == 0)
				{
					gr.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
				}
				else
				{
					gr.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
					gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				}
		
				gr.drawImage(data, 0, 0, (int)(scalex * data.getWidth()), (int)(scaley * data.getHeight()), null);
		
				bufferedImage.setMetadata(data.getMetadata());
				data = null;
				return bufferedImage;
			
			}

		}
		catch(OutOfMemoryError e)
		{
			// An OutOfMemoryError raised while scaling is turned into a BuildException with this
			// message.
			throw new BuildException("Out of memory in 'Resize Filters' plugin!.", true);
		}

	}

	/**
	 * Returns transform type 1, this one is a resize transform.
	 */
	public int getTransformType()
	{
		return ImageTransform.TTYPE_RESIZE;
	}


	/**
	 * Returns 'Image Transform : Basic resizer'.
	 */
	public String getPluginName()
	{
		return "Image Transform : Basic resizer";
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
		// Taken from the panel's preferred size, so it follows the layout built in the
		// constructor.
		return (int) panelConfig.getPreferredSize().getHeight();
	}

	/** Resize plugin has a priority of 100. */
	public int getPriority()
	{
		return 100;
	}

	/**
	 * Returns plugin parameters in HashMap. Used to save settings.
	 */
	public HashMap getParameters()
	{
		HashMap hashMap = new HashMap();

		hashMap.put("Width",	textWidth.getText());
		hashMap.put("Height",	textHeight.getText());
		// Type is stored as the combo index, which setParameter passes back to setSelectedIndex.
		hashMap.put("Type",		String.valueOf(typeSelection.getSelectedIndex()));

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
		if(name.compareTo("Width") == 0)
		{
			textWidth.setText(value);
			return true;
		}

		if(name.compareTo("Height") == 0)
		{
			textHeight.setText(value);
			return true;
		}

		if(name.compareTo("Type") == 0)
		{
			// setSelectedIndex notifies the combo's action listener, which calls update to refresh
			// the icon; a non-numeric or out-of-range value throws.
			typeSelection.setSelectedIndex(new Integer(value).intValue());
			return true;
		}

		// Unknown names change nothing and are reported with false.
		return false;
	}

	/** No description. */
	public String getPluginDesc()
	{
		return null;
	}

}

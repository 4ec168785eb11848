package net.obnelin.gc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JTextField;

import net.obnelin.gc.exception.BuildException;
import net.obnelin.gc.exception.BuildWarning;

/**
 * Sample plugin.
 */
public class ImageTransform_Sample extends AbstractTransform
{
	private JPanel config    = new JPanel(new BorderLayout());
	private JTextField text = new JTextField("Sample text");

	/** Default constructor. */
	public ImageTransform_Sample()
	{
		config.add(text, BorderLayout.CENTER);
	}

	/** Returns plugin name "Image Transform - Sample". */
	public String getPluginName()
	{
		return "Image Transform - Sample";
	}

	public String getAuthorName()
	{
		return "Alex Rowan";
	}

	public String getVersion()
	{
		return "Final";
	}

	/** Returns configure panel. The sample plugin has only one textfield on it. */
	public JPanel getGUIPanel()
	{
		return config;
	}

	/**
	 * Returns height of sample plugin configure panel.
	 */
	public int getGUIHeight()
	{
		return (int) config.getPreferredSize().getHeight();
	}

	/** Runs the sample plugin, draw the text in input image. */
	public TransformImage doTransform(TransformImage data) throws BuildException, BuildWarning
	{
		// Draws straight into the input image and returns that same object; no copy is made.
		Graphics2D g = data.createGraphics();
		g.setColor(Color.BLACK);
		// The y argument is the text baseline, so the text sits on the bottom edge and any
		// descenders fall outside the image.
		g.drawString(text.getText(), 0, data.getHeight());

		return data;
	}

	/** Returns 2, sample plugin is a image transform. */
	public int getTransformType()
	{
		return 2;
	}

	/**
	 * Returns '-1'.
	 */
	public int getPriority()
	{
		return -1;
	}

    public String getPluginDesc()
	{
		return "Just a sample Image Transform plugin.";
	}

    public HashMap getParameters()
	{
		HashMap hashMap = new HashMap();
		hashMap.put("Text", text.getText());

		return hashMap;
	}

    public boolean setParameter(String name, String value)
	{
		// "Text" is the only parameter accepted; any other name returns false.
		if(name.compareTo("Text") == 0)
		{
			text.setText(value);
			return true;
		}

		return false;
	}

}

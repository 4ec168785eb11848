/*
 * Turns a photo into a polaroid-style print. It crops the central square, can shift the hue and
 * lower the saturation for a 60's look, then places the square on a white card whose wider bottom
 * strip carries the photo's name. The panel holds the colour checkbox and a font chooser;
 * doTransform reads the resulting font and color fields, and getParameters saves them.
 */
package net.obnelin.gc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.obnelin.gc.exception.BuildException;
import net.obnelin.gc.exception.BuildWarning;

public class ImageTransform_Polaroider extends AbstractTransform {

	/* GUI */
	
	JPanel panel;
	
	/* Components */
	
	JCheckBox colors;
	
	JLabel fontState;
	
	JButton buttonFont;
	
	JPanel panel1;
	
	/* Variables */
	
	Font font;
	
	Color color;

	/* Methods */

	public ImageTransform_Polaroider() {
		
		/* Initialise GUI */
		
		panel = new JPanel(new BorderLayout());
		
		/* Initialise components */
		
		colors = new JCheckBox("Do 60's colors.",true);
		
		fontState = new JLabel("Font :");
				
		buttonFont = new JButton("Change");
				
		panel1 = new JPanel(new BorderLayout());
		
		// Starts from the panel's default font, so update() has a font to show before any choice
		// is made.
		font = panel.getFont();
		
		/* Add components */
		
		panel1.add(fontState,BorderLayout.CENTER); 
		
		panel1.add(buttonFont,BorderLayout.EAST);
			
		panel.add(colors,BorderLayout.NORTH);
		
		panel.add(panel1,BorderLayout.SOUTH);
		
		buttonFont.addActionListener(new ActionListener() {
			
			public void actionPerformed (ActionEvent event){
				
				// The current font and color go to the chooser, and its selection replaces both
				// once it closes.
				PluginFontChooser dialog = new PluginFontChooser(font,color);
				
				dialog.showDialog(true);
				
				font = dialog.getSelectedFont();
				
				color = dialog.getSelectedColor();
				
				update();
				
			}
			
		});
		
		update();
		
	}
	
	private void update() {
		
		fontState.setText("Font : " + font.getName() + ". Size : " + font.getSize());
		
	}
	
	/* PluginTransform */
	
	public String getPluginName() {
		
		return "Image Transform : Polaroider";
		
	}

	public String getAuthorName() {
		
		return "Alex Example";
		
	}

	public String getVersion() {
		
		return "Final";
		
	}

	
	public JPanel getGUIPanel() {
		
		return panel;
		
	}

	
	public int getGUIHeight() {
		
		return (int) panel.getPreferredSize().getHeight();
	
	}

	
	public TransformImage doTransform(TransformImage data)
			throws BuildException, BuildWarning {
		
		/* Parameters */
		
		int t = 10;
		
		int l = 10;
		
		int r = 10;
		
		int b = 30;
		
		/* Variables */
		
		int dim = Math.min(data.getWidth(),data.getHeight());
		
		TransformImage square = null;
		
		// The shorter side sets the square size and the longer side is cropped evenly at both
		// ends; an 800x600 photo gives dim 600 and a crop starting at x=100.
		if (dim==data.getWidth()) {
			
			square = PluginUtils.cropImage(data,new Rectangle(0,(data.getHeight()-dim)/2,dim,dim));
			
		}  else {
			
			square = PluginUtils.cropImage(data,new Rectangle((data.getWidth()-dim)/2,0,dim,dim));
			
		}
				
		/* Apply 60's colors */
		
		if (colors.isSelected()) {
			
			int x,y;
			
			for (y=0;y<square.getHeight();y++) {
				
				for (x=0;x<square.getWidth();x++) {
					
					Color s = new Color(square.getRGB(x,y));
					
					/* Shift the hue and reduce the saturation */
					
					float[] c = Color.RGBtoHSB(s.getRed(),s.getGreen(),s.getBlue(),null);
					
					// Hue is a fraction of a full turn, so adding 0.92 and subtracting 1 when the
					// result passes 1 wraps it; 0.5 becomes 0.42.
					c[0] = c[0] + 0.92f;
					
					if (c[0]>1) {
						
						c[0]=c[0]-1;
						
					}
					
					c[1] = c[1] * 0.6f;
					
					square.setRGB(x,y,new Color(Color.HSBtoRGB(c[0],c[1],c[2])).getRGB());
					
				}
				
			}

		}
		
		// The card is the square plus the borders, so a 600 square gives a 620x640 card.
		TransformImage result = new TransformImage(l+r+dim,t+b+dim,TransformImage.TYPE_INT_RGB);
		
		Graphics2D g = result.createGraphics();
		
		/* Draw background */
		
		g.setColor(Color.WHITE);
		
		g.fillRect(0,0,result.getWidth(),result.getHeight());
		
		/* Draw photo */
		
		g.drawImage(square,l,t,null);
		
		/* Draw text */
		
		String text = "";
		
		if (data.getMetadata().containsKey("Photo_name")) {
			
			text = (String) data.getMetadata().get("Photo_name");
			
		}
		
		// This replaces the stored font with its bold form, so later saves report the bold style.
		font = new Font(font.getName(),Font.BOLD,font.getSize());
		
		if (text.length()!=0) {
			
			Image image = PluginUtils.drawText(text,font,Color.BLACK,0,3);
			
			// The caption is centred across the card and vertically in the bottom strip, raised by
			// 2 pixels; a 20-pixel-high caption under a 600 square lands at y=10+600+5-2=613.
			g.drawImage(image,(result.getWidth()-image.getWidth(null))/2,t+dim+((b-image.getHeight(null))/2)-2,null);
			
		}
		
		g.setColor(new Color(0xeeeeee));
		
		g.drawRect(0,0,result.getWidth()-1,result.getHeight()-1);
		
		// Metadata is taken from the cropped square, not from the input photo.
		result.setMetadata(square.getMetadata());
		
		return result;
		
	}

	
	public int getTransformType() {
		
		return 0;
		
	}

	public int getPriority() {
		
		return 0;
		
	}

	
	public String getPluginDesc() {
		
		return "First crops the image to a square aspect ratio. Then adds polaroid style borders and draw the photos name into" +
				" the bottom. Drop shadow is recommended after this plugin.";
		
	}
	
	/**
	 * The font is stored with its style and size, as Font.decode reads it back.
	 */
	public HashMap getParameters() {
		
		HashMap hashMap = new HashMap();
		
		hashMap.put("Font",PluginUtils.fontParameter(font));
		
		if (colors.isSelected()) 
			
			hashMap.put("Look","TRUE");
		
		else 

			hashMap.put("Look","FALSE");
		
		return hashMap;
		
	}
	
	public boolean setParameter(String name, String value) {

				if (name.compareTo("Font") == 0) {
					
					font = Font.decode(value);
					
					update();
					
					return true;
				
				} else if (name.compareTo("Look") == 0) {
					
					// Values other than TRUE or FALSE leave the checkbox unchanged but still
					// return true.
					if (value.compareTo("TRUE") == 0) colors.setSelected(true);
					
					if (value.compareTo("FALSE") == 0) colors.setSelected(false);
					
					update();
					
					return true;
					
				}
				
		return false;
		
	}
	
}

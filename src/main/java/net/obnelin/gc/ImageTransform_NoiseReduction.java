package net.obnelin.gc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p>Noise reduction algorithm.</p>
 * 
 * <p>Engine: Tries to reduce the noise by calculating average colors from nearby pixels which differ less than threshhold. 
 * Threshhold is changed by the "Level" parameter, the size of the nearby area by the block size.</p>
 * 
 */

public class ImageTransform_NoiseReduction extends AbstractTransform implements ImageTransform {
	
	/* GUI */
	
	private JPanel panelConfig = new JPanel();
	
	/* Components */
	
	private JComboBox comboIso = new JComboBox();
	
	private JComboBox comboBlock = new JComboBox();
	
	/* Values */
	
	private String levelLow = "Sensitive";
	
	private String levelMed = "Aggressive";
	
	private String levelHigh = "Excessive";
	
	private String blockLow = "5x5 Block size - Fast";
	
	private String blockMed = "9x9 Block size - Normal";
	
	private String blockHigh = "11x11 Block size - Slow";
	
	private String blockMad = "13x13 Block size - Slooooow";
	
	/* Methods */

	/**
	 * Constructs a new <i>ImageTransform_NoiseReduction</i> and prepares it for usage.
	 */
	
	public ImageTransform_NoiseReduction() {
		
		// Initialize GUI
		
		panelConfig.setLayout(new BorderLayout( ));
		
		JLabel labelIso = new JLabel("Level : ");
		
		// Add components
		
		panelConfig.add(labelIso,BorderLayout.NORTH);
		
		panelConfig.add(comboIso,"Center");
		
		panelConfig.add(comboBlock,"South");
		
		// Init components
		
		comboIso.addItem(levelLow);
		
		comboIso.addItem(levelMed);
		
		comboIso.addItem(levelHigh);
		
		comboBlock.addItem(blockLow);
		
		comboBlock.addItem(blockMed);
		
		comboBlock.addItem(blockHigh);
		
		comboBlock.addItem(blockMad);
		
		comboBlock.setSelectedIndex(1);
		
	}

	/**
	 * Each interior pixel is replaced by the average of the pixels in its block whose red, green
	 * and blue each differ from it by less than level.
	 */
	public TransformImage doTransform(TransformImage data) {
		
		// Parameters
		
		int radius = 3; 
		
		// The block side is 2*radius+1: 2 gives 5x5, 4 gives 9x9, 5 gives
		// 11x11, 6 gives 13x13. 3 (7x7) remains if nothing is selected.
		if (comboBlock.getSelectedIndex()==0) radius = 2;
		
		if (comboBlock.getSelectedIndex()==1) radius = 4;
		
		if (comboBlock.getSelectedIndex()==2) radius = 5;
		
		if (comboBlock.getSelectedIndex()==3) radius = 6;
		
		// Variables
		
		double found = 0;
		
		boolean accept = true;
		
		TransformImage result = null;
		
		int[] pixels = new int[data.getWidth()*100];
		
		int[] pixelsDest = new int[data.getWidth()*100];
		
		int height = data.getHeight();
		
		int offset = 0;
		
		int fetch = height - offset;
		
		int whennext = 0;
		
		int howmuch = 80;

		// Execute on strips of picture on the amount of 100
		
		if (fetch > 100) fetch = 100;
		
		Image image = null;
		
		// The threshold is 8, 16 or 24 for the three levels, and the comparison is strict.
		int level = 8;
		
		if (comboIso.getSelectedIndex()==1) level = level * 2;
		
		if (comboIso.getSelectedIndex()==2) level = level * 3;		
		
		result = new TransformImage(data.getWidth(),data.getHeight(),TransformImage.TYPE_INT_RGB);
		
		result.createGraphics();

		// The cost grows with the block area: 81 reads per pixel at 9x9, 169 at 13x13.
		for (int y=0;y<data.getHeight();y++) {
			
			for (int x=0;x<data.getWidth();x++) {
			
				Color current = new Color(data.getRGB(x,y));
		
				int red = 0;
				
				int green = 0;
				
				int blue = 0;
				
				found = 0;
				
				accept = true;
				
				Color dest = null;
				
				// Pixels within radius+1 of any edge are copied unchanged, so the block never reads
				// outside the image.
				if (!(y>radius && y<data.getHeight()-radius && x>radius && x<data.getWidth()-radius)) {
					
					dest = current;
					
				} else {
					
					// Loop over the square around the pixel
					
					for (int yy=-radius;yy<=radius;yy++) {
					
						for (int xx=-radius;xx<=radius;xx++) {
							
							Color toCheck = new Color(data.getRGB(x+xx,y+yy));
							
							if (Math.abs(toCheck.getRed()-current.getRed())<level) {
							if (Math.abs(toCheck.getGreen()-current.getGreen())<level) {
							if (Math.abs(toCheck.getBlue()-current.getBlue())<level) {
								
									red = red + toCheck.getRed();
								
									green = green + toCheck.getGreen();
								
									blue = blue + toCheck.getBlue();
								
									found = found +1;
							
								
							}
							}
							}
							
						}
					}
					
					// found is at least 1, because the centre pixel always matches itself
					// (difference 0 < level).
					red = (int) (red / found);
					
					green = (int) (green / found);
					
					blue = (int) (blue / found);
				
					// Clamp colors
									
					if (red>255) red = 255;
					
					if (green>255) green = 255;
					
					if (blue>255) blue = 255;
				
					// Save step's effect
					
					dest = new Color(red,green,blue);
					
				}
				
				result.setRGB(x,y,dest.getRGB());
				
			}
			
		}
		
		// result is a fresh image, so the metadata has to be carried over explicitly.
		result.setMetadata(data.getMetadata());
		
		return result;
		
	}
	
	public int getTransformType() {
	
		return ImageTransform.TTYPE_ENHANCE;
		
	}
	
	public int getPriority() {
		
		return 0;
		
	}
	
	public String getPluginName() {
		
		return "Image Transform : Noise reduction";
		
	}
	
	public String getAuthorName() {
		
		return "Alex Example";
		
	}
	
	public String getVersion() {
		
		return "alpha";
		
	}

	public JPanel getGUIPanel() {

		return panelConfig;
		
	}
	
	public int getGUIHeight() {
	
		return 58;
	
	}

	/**
	 * The combo settings are not exported, and setParameter accepts no names.
	 */
	public HashMap getParameters() {
		
		return null;
		
	}
	
	public boolean setParameter(String name, String value) {
		
		return false;
		
	}

	public String getPluginDesc() {
		
		return "This plugin features a powerful noise reduction algorithm which requires huge amounts of CPU time and" +
				" therefore is very slow to perform." +
				" Please try it with one picture and explore with the options.";
		
	}

}

package net.obnelin.gc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

import net.obnelin.gc.gui.Gui;

/**
 * Utility methods to assist the plugin developer
 */
public class PluginUtils {
	/**
	 * Stays null until setPluginGenericLoader is called. The getter returns whatever was set last.
	 */
	private static ImageFormat genericLoader=null;
	
	/**
	 * Shared by all callers for the life of the class. Values are always strings, and ints are
	 * stored in decimal form.
	 */
	private static HashMap buildSettings=new HashMap();
	
	private static Font font=null;
	
	/**
	 * Returns an instance of an image loader that can be used
	 * to load all image formats
	 * @return the image loader
	 */
	public static ImageFormat getPluginGenericLoader() {
		return genericLoader;
	}
	
	/**
	 * Sets the generic loader
	 * @param loader the loader to set
	 */
	public static void setPluginGenericLoader(ImageFormat loader) {
		genericLoader=loader;
	}
	
	/**
	 * Rotates an image
	 * @param img the source image
	 * @param angle the angle in quarter turns (clockwise)
	 * @return the rotated image
	 */
	public static Image rotateImage(Image img, int angle) throws OutOfMemoryError {
		// Accepts -3 to 3 quarter turns. Any other non-zero value returns a blank image of the
		// original size. OutOfMemoryError reaches the caller, and any other failure yields null.
		try {
			BufferedImage bImg=null;

			// A zero-size image is returned as is. An unloaded image reports -1, which makes
			// BufferedImage throw, and the catch below returns null.
			if (img.getWidth(null)==0 || img.getHeight(null)==0)
				return img;

			// Copied into an RGB buffer so getRGB works for any Image type. Alpha is dropped.
			BufferedImage tmpImage = new BufferedImage(
					img.getWidth(null),img.getHeight(null),
					BufferedImage.TYPE_INT_RGB);
			tmpImage.createGraphics().drawImage(img,0,0,null);

			//Nothing to be done with this rotation
			if(angle==0)
				return img;

			// Odd quarter turns swap the sides: a 400x300 source gives a 300x400 result.
			if(!(Math.abs(angle)==1 || Math.abs(angle)==3))
				bImg=new BufferedImage(img.getWidth(null),
						img.getHeight(null),BufferedImage.TYPE_INT_RGB);
			else
				bImg=new BufferedImage(img.getHeight(null),
						img.getWidth(null),BufferedImage.TYPE_INT_RGB);

			//Easiest way of rotating, with high quality
			//270 degrees (or -90 degrees)
			if(angle==-1 || angle==3) {
				for(int x=0;x<tmpImage.getWidth();x++) {
					for (int y=0;y<tmpImage.getHeight();y++) {
						// Pixel (x,y) goes to (y, w-x-1), turning counter-clockwise. With w=400,
						// the source corner (0,0) lands at (0,399), the bottom left.
						bImg.setRGB(y,tmpImage.getWidth()-x-1,tmpImage.getRGB(x,y));
					}
				}
			}

			//90 degrees (or -270 degrees)
			if(angle==-3 || angle==1) {
				for(int x=0;x<tmpImage.getWidth();x++) {
					for (int y=0;y<tmpImage.getHeight();y++) {
						// Pixel (x,y) goes to (h-y-1, x), turning clockwise. With h=300, the
						// source corner (0,0) lands at (299,0), the top right.
						bImg.setRGB(tmpImage.getHeight()-y-1,x,tmpImage.getRGB(x,y));
					}
				}
			}

			// 180 degrees
			if(Math.abs(angle)==2) {
				for(int x=0;x<tmpImage.getWidth();x++) {
					for (int y=0;y<tmpImage.getHeight();y++) {
						// Mirrors both axes, so (0,0) lands at (w-1, h-1).
						bImg.setRGB(tmpImage.getWidth()-x-1,
								tmpImage.getHeight()-y-1,tmpImage.getRGB(x,y));
					}
				}
			}

			return bImg;
		}
		catch(OutOfMemoryError oe) {
			throw new OutOfMemoryError();
		}
		catch(Exception e) {
			return null;
		}
	}

	/**
	 * Rotates an image
	 * @param source the source image
	 * @param angle the angle in quarter turns (clockwise)
	 * @return the rotated image
	 */
	public static TransformImage rotateImage(TransformImage source, int angle) throws OutOfMemoryError {
		try {
			TransformImage bImg=null;

			// Same pixel mapping as the Image version, but the result is a TransformImage. An
			// angle of 0 returns the source object itself.
			BufferedImage img=new BufferedImage(source.getWidth(null),source.getHeight(null),BufferedImage.TYPE_INT_RGB);
			img.createGraphics().drawImage(source,0,0,null);
			
			//Nothing to be done with this rotation
			if(angle==0)
				return source;

			if(!(Math.abs(angle)==1 || Math.abs(angle)==3))
				bImg=new TransformImage(source.getWidth(null),
						source.getHeight(null),BufferedImage.TYPE_INT_RGB);
			else
				bImg=new TransformImage(source.getHeight(null),
						source.getWidth(null),BufferedImage.TYPE_INT_RGB);

			//Easiest way of rotating, with high quality
			//270 degrees (or -90 degrees)
			if(angle==-1 || angle==3) {
				for(int x=0;x<img.getWidth();x++) {
					for (int y=0;y<img.getHeight();y++) {
						bImg.setRGB(y,img.getWidth()-x-1,img.getRGB(x,y));
					}
				}
			}

			//90 degrees (or -270 degrees)
			if(angle==-3 || angle==1) {
				for(int x=0;x<img.getWidth();x++) {
					for (int y=0;y<img.getHeight();y++) {
						bImg.setRGB(img.getHeight()-y-1,x,img.getRGB(x,y));
					}
				}
			}

			// 180 degrees
			if(Math.abs(angle)==2) {
				for(int x=0;x<img.getWidth();x++) {
					for (int y=0;y<img.getHeight();y++) {
						bImg.setRGB(img.getWidth()-x-1,
								img.getHeight()-y-1,img.getRGB(x,y));
					}
				}
			}

			// The rotated copy carries the source metadata along.
			bImg.setMetadata(source.getMetadata());

			return bImg;
		}
		catch(OutOfMemoryError oe) {
			throw new OutOfMemoryError();
		}
		catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * Crops an image
	 * WARNING: Only use for TransformImages!!!
	 * @param source the source
	 * @param crop the crop bounds
	 * @return the cropped image
	 */
	public static TransformImage cropImage(TransformImage source, Rectangle crop) {
	    // The crop rectangle is given in source coordinates. The result is exactly crop.width x
	    // crop.height and keeps the source metadata.
	    TransformImage cropped = new TransformImage(crop.width, crop.height,BufferedImage.TYPE_INT_RGB);
	    
	    cropped.createGraphics().drawImage(source, 0, 0, crop.width, crop.height, 
	        crop.x, crop.y, crop.x + crop.width, crop.y + crop.height, null);
	    
	    cropped.setMetadata(source.getMetadata());
	    
	    return cropped;
	}
	
	/**
	 * Creates a simple outlined "splash" text image
	 * @param text the text to draw
	 * @param font the font
	 * @param color the text color
	 * @param outline the outline width
	 * @param antialias the level of AA
	 * @return the image
	 */
	public static java.awt.Image drawText(String text, Font font, Color color, int outline, int antialias) {
		// A 10x10 scratch image, used only to get font metrics before the real canvas size is
		// known.
		TransformImage tempImg=new TransformImage(10,10,TransformImage.TYPE_INT_ARGB);
		
		Graphics2D graph=tempImg.createGraphics();

		// Render at a larger size; the result is scaled back down at the end
		final Font newFont=new Font(font.getName(),font.getStyle(), font.getSize()*antialias);
		
		graph.setColor(color);
		graph.setFont(newFont);
		
		FontMetrics fontm=graph.getFontMetrics();

		// Text width plus the outline on both sides. The height also gets 6 extra pixels, which
		// matches the baseline offset used when drawing.
		TransformImage img=new TransformImage(fontm.stringWidth(text)+outline*2,
				fontm.getHeight()+outline*2+6,TransformImage.TYPE_INT_ARGB);
		
		TransformImage result=new TransformImage(fontm.stringWidth(text)+outline*2,
				fontm.getHeight()+outline*2+6,TransformImage.TYPE_INT_ARGB);

		Graphics2D g=img.createGraphics();

		g.setFont(newFont);
		
		fontm=g.getFontMetrics();

		// An opaque grey background means only the pure white glyph pixels pass the test below.
		// Blended edge pixels are not pure white and are ignored.
		g.setColor(Color.GRAY);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		
		// Draw the text
		g.setColor(Color.WHITE);

		g.drawString(text,outline,img.getHeight()-outline-6);  
		
		// Widens the glyphs by the outline. A result pixel takes the colour if any white pixel
		// lies within the square of radius outline, and stays transparent otherwise. The cost is
		// width*height*(2*outline+1)^2 lookups, and an outline of 0 keeps only the glyph pixels.
		for(int y=0;y<img.getHeight();y++) {
			for(int x=0;x<img.getWidth();x++) {
				int found=0;
				
				for(int y2=-outline;y2<=outline;y2++) {
					for(int x2=-outline;x2<=outline;x2++) {
						if(x+x2>=0 && y+y2>=0 && x+x2<img.getWidth() && y+y2<img.getHeight() && img.getRGB(x+x2,y+y2)==Color.WHITE.getRGB()) {
							found=1;
						}
					}
				}
				
				if(found==1)
					result.setRGB(x,y,color.getRGB());
			}
		}

		// Divides the width by antialias. A height of -1 keeps the aspect ratio, and the return
		// value is a plain scaled Image.
		return result.getScaledInstance(result.getWidth()/antialias,-1,BufferedImage.SCALE_SMOOTH);
	}

	/**
	 * The font as a saved parameter that Font.decode reads back whole: name, style and size, e.g.
	 * "Dialog-BOLD-24".
	 */
	public static String fontParameter(Font font) {
		String[] styles = {"PLAIN", "BOLD", "ITALIC", "BOLDITALIC"};
		return font.getName() + "-" + styles[font.getStyle()] + "-" + font.getSize();
	}

	/**
	 * Sets a build parameter
	 * @param key the parameter key
	 * @param str the parameter value
	 */
	public static void setBuildParameter(String key, String str) {
		buildSettings.put(key,str);
	}
	
	/**
	 * Sets a build parameter
	 * @param key the parameter key
	 * @param i the parameter value
	 */
	public static void setBuildParameter(String key, int i) {
		// Stored as a decimal string, so getBuildParameter returns it too.
		buildSettings.put(key,new Integer(i).toString());
	}
	
	/**
	 * Does the build have this parameter set?
	 * @param key the parameter key
	 * @return whether the parameter has been set
	 */
	public static boolean isSetBuildParameter(String key) {
		return buildSettings.containsKey(key);
	}
	
	/**
	 * Returns a build parameter string value
	 * @param key the key for the value
	 * @return the value, or null if that parameter has not been set
	 */
	public static String getBuildParameter(String key) {
		// The cast holds because only strings are ever stored.
		return (String)buildSettings.get(key);
	}
	
	/**
	 * Returns a build parameter int value
	 * @param key the key for the value
	 * @return the value
	 */
	public static int getBuildParameterInt(String key) {
		// The key must be set to a decimal value. A missing or non-numeric value throws
		// NumberFormatException.
		return new Integer((String)buildSettings.get(key)).intValue();
	}
	
	/**
	 * Clears all build parameters stored in the PluginUtils
	 */
	public static void clearBuildParameters() {
		buildSettings.clear();
	}
	
	/**
	 * Adds a switch topic (submenu) with the given name
	 * @param topic the text of the submenu shown in the GUI
	 */
	public static void addGUISwitchTopic(String topic) {
		// Find out if it exists
		JMenu menu=Gui.getInstance().getSettingsMenu();
		// Topics match by exact text, so adding an existing topic again changes nothing.
		boolean found=false;
		
		Component[] comps=menu.getMenuComponents();
		
		for(int i=0;i<comps.length;i++) {
			if(comps[i] instanceof JMenu) {
				JMenu item=(JMenu)comps[i];
				
				if(item.getText().compareTo(topic)==0)
					found=true;
			}
		}
		
		if(!found) {
			JMenu item=new JMenu(topic);
			
			menu.add(item);
		}
	}
	
	/**
	 * Adds a menu item switch with the given text
	 * @param topic the menu topic to add to - use this to group your switches
	 * @param menuText the text of the menu item shown in the GUI
	 * @param defaultState the default state
	 */
	public static void addGUISwitch(String topic, String menuText, boolean defaultState) {
		// Find out if it exists
		JMenu menu=Gui.getInstance().getSettingsMenu();
		// If the topic has not been added with addGUISwitchTopic, nothing is added. When names
		// repeat, the last matching topic wins.
		JMenu found=null;
		
		Component[] comps=menu.getMenuComponents();
		
		for(int i=0;i<comps.length;i++) {
			if(comps[i] instanceof JMenu) {
				JMenu item=(JMenu)comps[i];
				
				if(item.getText().compareTo(topic)==0)
					found=item;
			}
		}
		
		if(found!=null) {
			boolean sub=false;
			
			comps=found.getMenuComponents();
			
			for(int i=0;i<comps.length;i++) {
				if(comps[i] instanceof JCheckBoxMenuItem) {
					JCheckBoxMenuItem item=(JCheckBoxMenuItem)comps[i];
					
					if(item.getText().compareTo(menuText)==0)
						sub=true;
				}
			}
			
			// An item with the same text is kept as is, along with its current state. defaultState
			// then has no effect.
			if(!sub) {
				JCheckBoxMenuItem newItem=new JCheckBoxMenuItem(menuText, defaultState);
				
				found.add(newItem);
			}
		}
	}
	
	/**
	 * Gets a menu item switch state with the given text
	 * @param topic the topic group to search in
	 * @param menuText the menu item shown in the GUI
	 * @return the switch state
	 */
	public static boolean isGUISwitch(String topic, String menuText) {
		// Find out if it exists
		JMenu menu=Gui.getInstance().getSettingsMenu();
		JMenu found=null;
		
		Component[] comps=menu.getMenuComponents();
		
		for(int i=0;i<comps.length;i++) {
			if(comps[i] instanceof JMenu) {
				JMenu item=(JMenu)comps[i];
				
				if(item.getText().compareTo(topic)==0)
					found=item;
			}
		}
		
		if(found!=null) {
			boolean sub=false;
			
			comps=found.getMenuComponents();
			
			for(int i=0;i<comps.length;i++) {
				if(comps[i] instanceof JCheckBoxMenuItem) {
					JCheckBoxMenuItem item=(JCheckBoxMenuItem)comps[i];
					
					if(item.getText().compareTo(menuText)==0)
						return item.isSelected();
				}
			}
		}

		// A missing topic or item reads as false, the same as an unchecked switch.
		return false;
	}

}

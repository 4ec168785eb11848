/*
 * Lets the user pick an image file, an opacity style and one of nine anchor positions, then draws
 * that image over each photo passed to doTransform. The constructor builds a Swing panel that
 * holds these settings in the position field, the filename field and the style combo box, and
 * update() copies the first two into the labels. doTransform reads all three when it runs, builds
 * a translucent ARGB copy of the stamp and draws it with the photo's own graphics, so the incoming
 * image itself is changed and returned. getParameters and setParameter save and restore the same
 * three settings as strings.
 */
package net.obnelin.gc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.WritableRaster;
import java.io.File;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.obnelin.gc.exception.BuildException;
import net.obnelin.gc.exception.BuildWarning;

/**
 * <p>This transform allows the user to choose an image which is placed into current photo.</p>
 */

public class ImageTransform_ImageStamper implements ImageTransform {
	
	/* GUI */
	
	private JPanel panelConfig;
	
	/* Components */
	
	JLabel positionState = new JLabel("Position :");
	
	JButton buttonPosition = new JButton("Change");
	
	JLabel filenameState = new JLabel("Filename : no file");
	
	JButton buttonBrowse = new JButton("Browse");
	
	JLabel styleState = new JLabel("Stamp style :");
	
	JComboBox styleBox = new JComboBox();
	
	/* Values */
	
	String[] positionStr = {"Top-left","Top middle","Top-right","Left middle","Center","Right middle","Bottom-left","Bottom middle","Bottom-right"};
	
	/**
	 * Icon names give column then row in a 3x3 grid, in the same index order as positionStr and
	 * the constants 0 to 8, so update() can index both arrays with position.
	 */
	String[] positionIcon = {"11","21","31","12","22","32","13","23","33"};
	
	/**
	 * The constants run row by row from top-left (0) to bottom-right (8); the label click handler
	 * relies on this order to wrap from bottomright back to topleft.
	 */
	private static final int topleft = 0;
	
	private static final int top = 1;
	
	private static final int topright = 2;
	
	private static final int left = 3;
	
	private static final int center = 4;
	
	private static final int right = 5;
	 
	private static final int bottomleft = 6;
	
	private static final int bottom = 7;
	
	private static final int bottomright = 8;
	
	/* Parameters */
	
	int position = bottomright;
	
	/**
	 * Absolute path of the stamp image; it stays null until a file is chosen or restored, and
	 * doTransform does nothing while it is null.
	 */
	String filename = null;
	
	/* Methods */
	
	/**
	 * Constructs a new <i>ImageTransform_ImageStamper</i> and prepares it for usage.
	 */
	
	public ImageTransform_ImageStamper() {
		
		// Initialize GUI
		
		panelConfig = new JPanel();
		
		panelConfig.setLayout(new BoxLayout(panelConfig,BoxLayout.Y_AXIS));
		
		JPanel panel1 = new JPanel();
		
		JPanel panel2 = new JPanel();
		
		JPanel panel3 = new JPanel();
		
		panel1.setLayout(new BorderLayout());
		
		panel2.setLayout(new BorderLayout());
		
		panel3.setLayout(new BorderLayout());
		
		panel1.add(positionState,BorderLayout.CENTER);
		
		panel1.add(buttonPosition,BorderLayout.EAST);
		
		// Init components
		
			// position
			
		positionState.setVerticalTextPosition(SwingConstants.CENTER);
		
		positionState.setHorizontalTextPosition(SwingConstants.RIGHT);
		
		// Each click on the label moves position on by one and wraps after bottom-right, so 8
		// becomes 0, then refreshes the text and icon.
		positionState.addMouseListener(new MouseListener() {
			
			public void mouseClicked(MouseEvent e) {
				
				position = position + 1;
				
				if (position>bottomright) {
					
					position = topleft;
					
				} 
				
				update();
				
			}
			
			public void mousePressed(MouseEvent e) {
				
				
				
			}
			
			public void mouseReleased(MouseEvent e) {
				
				
				
			}
			
			public void mouseEntered(MouseEvent e) {
				
				
				
			}
			
			public void mouseExited(MouseEvent e) {
				
				
				
			}
			
		});
		
		buttonPosition.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				PluginPositionChooser dialog = new PluginPositionChooser(position);
				
				dialog.showDialog(true);
				
				position = dialog.getSelected();
				
				update();
				
			}
			
		});
		
		    // filename
		
		buttonBrowse.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				JFileChooser chooser = new JFileChooser(); 
					
				chooser.setDialogTitle("Select stamp image");
				
				int returnVal = chooser.showOpenDialog(null); 
				
				// A cancelled dialog leaves the previous filename in place.
				if(returnVal == JFileChooser.APPROVE_OPTION) { 
				
					filename = chooser.getSelectedFile().getAbsolutePath();
				 
				}
				
				update();
										
			}
			
		});
		
		filenameState.setBorder(BorderFactory.createEmptyBorder(0,0,0,5));
		
		panel2.add(filenameState,"Center");
		
		panel2.add(buttonBrowse,"East");
		
			// stamp appearance
			
		styleState.setBorder(BorderFactory.createEmptyBorder(0,0,0,5));
		
		panel3.add(styleState,"West");
		
		panel3.add(styleBox,"Center");
		
		// Item order matters: doTransform maps index 0 to full opacity, 1 to 0.75, 2 to 0.5 and 3
		// to 0.25, and Type is saved as this index.
		styleBox.addItem("Transparency by alpha");
		
		styleBox.addItem("Transparent (75%)");
		
		styleBox.addItem("Transparent (50%)");
		
		styleBox.addItem("Transparent (25%)");
		
		// Add components
		
		panelConfig.add(panel1);
				
		panelConfig.add(panel2);
		
		panelConfig.add(panel3);   
		
		update();
		
	}
	
	/**
	 * Sets the position label's text and grid icon from position, and the filename label from
	 * filename; it is called after every change to either field, including restores through
	 * setParameter.
	 */
	private void update() {
		
		positionState.setText("Position : " + positionStr[position]);
		
		positionState.setIcon(GC.loadIcon("images/3x3grid/" + positionIcon[position] + ".gif"));
		
		if (filename!=null) {	
			
			filenameState.setText("Filename : " + filename);
			
		} else {
			
			filenameState.setText("Filename : no file");
			
		}
		
	}

	public TransformImage doTransform(TransformImage data) throws BuildException, BuildWarning {		
		
		// If no file has been chosen, or the file no longer exists, the photo is returned
		// untouched.
		if (filename == null || !(new File(filename).exists())) return data;

		// Get transparent image

		TransformImage stamp = PluginUtils.getPluginGenericLoader().readImage(new File(filename));
		
		// An ARGB copy of the stamp, so per-pixel transparency survives when it is drawn.
		TransformImage dest = new TransformImage(stamp.getWidth(),stamp.getHeight(), TransformImage.TYPE_INT_ARGB);
		
		double opacity = 0.5;
		
		if (styleBox.getSelectedIndex()==0) opacity = 1;
		
		if (styleBox.getSelectedIndex()==1) opacity = 0.75;
		
		if (styleBox.getSelectedIndex()==2) opacity = 0.5;
		
		if (styleBox.getSelectedIndex()==3) opacity = 0.25;
		
		boolean alpha = true;
		
		WritableRaster alphaRaster = stamp.getAlphaRaster();	    	    	
		
	    // The stamp's alpha is used only when it has a single-band alpha raster; otherwise every
	    // pixel gets the flat value.
	    if (alphaRaster==null || alphaRaster.getNumBands()!=1) alpha = false;
		
		int x,y;
		
		for (y=0;y<stamp.getHeight();y++) {
			
			for (x=0;x<stamp.getWidth();x++) {
					
				// Color(int) drops the alpha byte, so the alpha written to dest comes only from alphaRaster
				// or the flat value.
				Color c = new Color(stamp.getRGB(x,y));
				
				Color d = null; 
				
				if (alpha) {
					
				    // The stamp's own alpha is scaled by opacity, which is 1 for Transparency by
				    // alpha, so that style keeps it unchanged; at 75% a sample of 200 becomes 150.
				    d = new Color(c.getRed(),c.getGreen(),c.getBlue(),(int) (alphaRaster.getSample(x,y,0)*opacity ));
				    
				} else {
					
					// Flat alpha: 255*0.5 = 127.5 truncates to 127.
					d = new Color(c.getRed(),c.getGreen(),c.getBlue(),(int) (255*opacity));
					
				}
					
				dest.setRGB(x,y,d.getRGB());
					
			}
					    
		}
		
		// Draw it
				
		Graphics2D graph = data.createGraphics();

		// Offsets are the gap between the photo and the stamp, halved for the middle positions.
		// For an 800x600 photo and a 200x100 stamp, center gives x=300, y=250 and bottom-right
		// gives x=600, y=500. A stamp larger than the photo gives negative offsets and is drawn
		// clipped.
		x=0;
		
		y=0;
		
		if (position==topleft) {
			
			x=0;
			
			y=0;
			
		} 
		
		if (position==top) {
			
			x=(data.getWidth()-stamp.getWidth())/2;
			
			y=0;
			
		}
		
		if (position==topright) {
			
			x=(data.getWidth()-stamp.getWidth());
			
			y=0;
			
		}
		
		if (position==left) {
			
			x=0;
			
			y=(data.getHeight()-stamp.getHeight())/2;
			
		}
		
		if (position==center) {
			
			x=(data.getWidth()-stamp.getWidth())/2;
			
			y=(data.getHeight()-stamp.getHeight())/2;
			
		}
		
		if (position==right) {
			
			x=(data.getWidth()-stamp.getWidth());
			
			y=(data.getHeight()-stamp.getHeight())/2;
			
		}
	
		if (position==bottomleft) {
			
			x=0;
			
			y=(data.getHeight()-stamp.getHeight());
			
		}
		
		if (position==bottom) {
			
			x=(data.getWidth()-stamp.getWidth())/2;
			
			y=(data.getHeight()-stamp.getHeight());
			
		}
		
		if (position==bottomright) {
			
			x=(data.getWidth()-stamp.getWidth());
			
			y=(data.getHeight()-stamp.getHeight());
			
		}
		
		// Draw stamp

		graph.drawImage(dest,x,y,null);
		
		return data;
		
	}

	public int getTransformType() {
	
		return 2;
		
	}
	
	public int getPriority() {
		
		return 0;
		
	}
	
	public String getPluginName() {
		
		return "Image Transform : Image Stamper";
		
	}
	
	public String getAuthorName() {
		
		return "Alex Example";
		
	}
	
	public String getVersion() {
		
		return null;
		
	}

	public JPanel getGUIPanel() {

		return panelConfig;
		
	}
	
	public int getGUIHeight() {
	
		return (int) panelConfig.getPreferredSize().getHeight();
	
	}

	/**
	 * Filename is stored only once it is set. Type is the style combo index and Position is the
	 * 0-8 constant, both as decimal strings, under the names setParameter reads.
	 */
	public HashMap getParameters() {
		
		HashMap hashMap = new HashMap();
		
		if (filename!=null) {
		
			hashMap.put("Filename",filename);
			
		}
		
		hashMap.put("Type",String.valueOf(styleBox.getSelectedIndex()));
		
		hashMap.put("Position",String.valueOf(position));
		
		return hashMap;
		
	}
	
	/**
	 * Names must match exactly, and any other name returns false. Type and Position are parsed as
	 * integers, so a non-numeric value throws NumberFormatException.
	 */
	public boolean setParameter(String name, String value) {

				if (name.compareTo("Type") == 0) {
					
					styleBox.setSelectedIndex(new Integer(value).intValue());
					
					return true;
					
				} else if (name.compareTo("Filename") == 0) {
		
					filename = value;
					
					update();					
					
					return true;
					
				} else if (name.compareTo("Position") == 0) {
					
					position = new Integer(value).intValue();
					
					update();
					
					return true;
				}
		
		return false;
		
	}

	public String getPluginDesc() {
	
		return null;
		
	}

}

/*
 * Builds a decorated border around an image in one of five styles picked from a combo box: tiled
 * frame images tinted with two colors, a stretched grayscale copy of the picture behind it, or a
 * white mat with a Gaussian-blurred drop shadow in three variants. The frame or strip color
 * (backColor) and the outside color (outerColor) are set through color-chooser buttons or
 * setParameter. doTransform reads both colors together with the combo index on each call. Each
 * style allocates a new, larger canvas, draws the original into it and receives the input's
 * metadata.
 */
package net.obnelin.gc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.obnelin.gc.exception.BuildException;
import net.obnelin.gc.exception.BuildWarning;

/**
*
* Complex Borders: framing, grayscale strip and shadow borders
*
*/

public class ImageTransform_ComplexBorders extends AbstractTransform implements ImageTransform {

  JPanel panelConfig = new JPanel(new BorderLayout());

  /**
   * Per-side margin for the grayscale strip style and for the fallback canvas.
   */
  int borderWidth = 20;
  /**
   * Tints the frame in the framing style and fills the shadow shape in the shadow styles.
   */
  Color backColor = new Color(240,240,240);
  Color outerColor = Color.WHITE;
  JComboBox type = new JComboBox();

  public ImageTransform_ComplexBorders() {

    type.addItem("Smooth framing");
    type.addItem("Grayscale strip");
    type.addItem("Shadows");
    type.addItem("Shadows - Wide (and slower)");
    type.addItem("Shadows - old version from 1.0.5");

    panelConfig.add(type,BorderLayout.NORTH );

    JPanel panel1 = new JPanel();
    panel1.setLayout(new BorderLayout());

    panel1.add(sampleColor, BorderLayout.WEST);
    panel1.add(labelColor, BorderLayout.CENTER);
    panel1.add(buttonColor, BorderLayout.EAST);
    labelColor.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));
    sampleColor.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    sampleColor.setOpaque(true); sampleColor.setBackground(backColor);

    panelConfig.add(panel1,BorderLayout.CENTER);

    buttonColor.addActionListener(new ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent event) {
        Color chosen = JColorChooser.showDialog(null, "Select frame color", ImageTransform_ComplexBorders.this.backColor);
        // keep the previous color when the dialog is cancelled
        if (chosen != null) {
          ImageTransform_ComplexBorders.this.backColor = chosen;
          ImageTransform_ComplexBorders.this.sampleColor.setBackground(backColor);
        }
      }
    });

    type.addActionListener(new ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent event) {
        ImageTransform_ComplexBorders.this.update();
      }
    });

    JPanel panel2 = new JPanel();
    panel2.setLayout(new BorderLayout());

    panel2.add(sampleColor2, BorderLayout.WEST);
    panel2.add(labelColor2, BorderLayout.CENTER);
    panel2.add(buttonColor2, BorderLayout.EAST);
    labelColor2.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));
    sampleColor2.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    sampleColor2.setOpaque(true); sampleColor2.setBackground(outerColor);

    panelConfig.add(panel2,BorderLayout.SOUTH);

    buttonColor2.addActionListener(new ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent event) {
        Color chosen = JColorChooser.showDialog(null, "Select background color", ImageTransform_ComplexBorders.this.outerColor);
        // keep the previous color when the dialog is cancelled
        if (chosen != null) {
          ImageTransform_ComplexBorders.this.outerColor = chosen;
          ImageTransform_ComplexBorders.this.sampleColor2.setBackground(outerColor);
        }
      }
    });

  }

  public String getPluginName() { return "Image Transform : Complex Borders"; }
  public String getAuthorName() { return "Mikko Laine"; }
  public String getVersion() { return "alpha"; }
  public JPanel getGUIPanel() { return panelConfig; }
  public int getGUIHeight() { return (int)panelConfig.getPreferredSize().getHeight(); }

  public TransformImage doTransform(TransformImage data) throws BuildException, BuildWarning {

    // Fallback canvas of the image plus borderWidth on each side; each of the five styles replaces
    // it with its own.
    TransformImage result = new TransformImage(data.getWidth()+borderWidth*2, data.getHeight()+borderWidth*2, TransformImage.TYPE_INT_RGB);

    if ( type.getSelectedIndex()==0 ) {
      int padding = 20; // space between the frame and the image
      int dubbel = padding*2; // used many times

      // Adds a 30-pixel frame band and 20 pixels of padding on each side, so 100x80 becomes
      // 200x180, with the image drawn later at (50,50).
      result = new TransformImage(data.getWidth() + 60 + dubbel, data.getHeight() + 60 + dubbel ,TransformImage.TYPE_INT_RGB);
      Graphics gr = result.createGraphics();

      gr.setColor(Color.WHITE);
      gr.fillRect(0,0,result.getWidth(),result.getHeight());

      // Edge tiles are stretched across the span between the corners. Corner tiles keep their own
      // size, with the right and bottom ones anchored 40 pixels in from the far edges.
      gr.drawImage(GC.loadIcon("images/border2/2x1.gif").getImage(), 30, 0 , data.getWidth()+dubbel, 30, null);
      gr.drawImage(GC.loadIcon("images/border2/1x2.gif").getImage(), 0, 30, 30, data.getHeight()+dubbel, null);
      gr.drawImage(GC.loadIcon("images/border2/3x2.gif").getImage(), result.getWidth()-30, 30, 30, data.getHeight()+dubbel, null);
      gr.drawImage(GC.loadIcon("images/border2/2x3.gif").getImage(), 30, result.getHeight()-30, data.getWidth()+dubbel, 30, null);
      gr.drawImage(GC.loadIcon("images/border2/1x1.gif").getImage(), 0, 0, null);
      gr.drawImage(GC.loadIcon("images/border2/1x3.gif").getImage(), result.getWidth()-40, 0, null);
      gr.drawImage(GC.loadIcon("images/border2/3x1.gif").getImage(), 0, result.getHeight()-40, null);
      gr.drawImage(GC.loadIcon("images/border2/3x3.gif").getImage(), result.getWidth()-40, result.getHeight()-40, null);

      /**
      *
      * Tint the frame with backColor and the area outside it with outerColor
      *
      */

      for ( int y=0; y<result.getHeight(); y++) {
        for ( int x=0; x<result.getWidth(); x++) {
          // Pixels from 20 in at the top and bottom and 21 in at the sides are multiplied by
          // backColor, and the rest by outerColor. Each channel becomes tile/255 times the color
          // channel, so a tile value of 128 under a channel of 240 becomes 120 (120.47 truncated).
          if ( y>=20 && y < result.getHeight()-19 && x>=21 && x<result.getWidth()-21 ) {

            // frame area
            Color c = new Color(result.getRGB(x,y));
            float r = ( c.getRed()/255f)*backColor.getRed();
            float g = ( c.getGreen()/255f)*backColor.getGreen();
            float b = ( c.getBlue()/255f)*backColor.getBlue();
            if ( r>255 ) r=255;
            if ( g>255 ) g=255;
            if ( b>255 ) b=255;
            result.setRGB(x,y,new Color((int)r,(int)g,(int)b).getRGB());

          } else {

            // outer area
            Color c = new Color(result.getRGB(x,y));
            float r = (c.getRed()/255f)*outerColor.getRed();
            float g = (c.getGreen()/255f)*outerColor.getGreen();
            float b = (c.getBlue()/255f)*outerColor.getBlue();
            if ( r>255 ) r=255;
            if ( g>255 ) g=255;
            if ( b>255 ) b=255;
            result.setRGB(x,y,new Color((int)r,(int)g,(int)b).getRGB());
          }
        }
      }

      // The outlines are drawn after the tint loop, so their colors are not scaled again. Factors
      // 0.4, 0.6 and 0.8 of backColor step outward from dark to light.
      gr.setColor(new Color( (int)(backColor.getRed()*0.4), (int)(backColor.getGreen()*0.4), (int)(backColor.getBlue()*0.4) ) );
      // drawRect covers width+1 pixels, so starting at 49 with width data.width+1 it spans columns
      // 49 to 50+data.width, one pixel outside the image drawn at 50.
      gr.drawRect( 30+padding-1,30+padding-1,data.getWidth()+1,data.getHeight()+1);

      gr.setColor(new Color( (int)(backColor.getRed()*0.6), (int)(backColor.getGreen()*0.6), (int)(backColor.getBlue()*0.6) ) );
      gr.drawRect( 30+padding-2,30+padding-2,data.getWidth()+3,data.getHeight()+3);

      gr.setColor(new Color( (int)(backColor.getRed()*0.8), (int)(backColor.getGreen()*0.8), (int)(backColor.getBlue()*0.8) ) );
      gr.drawRect( 30+padding-3,30+padding-3,data.getWidth()+5,data.getHeight()+5);

      gr.drawImage(data,30+padding,30+padding,null);
    }

    if (type.getSelectedIndex()==1) {

      float[] comp = new float[3];
      float work = 0;

      result = new TransformImage(data.getWidth()+borderWidth*2, data.getHeight()+borderWidth*2, TransformImage.TYPE_INT_RGB);
      // The whole picture is smoothly stretched to the canvas size, so its own edges fill the
      // strip around the original.
      Image image = data.getScaledInstance(data.getWidth()+borderWidth*2, data.getHeight()+borderWidth*2,Image.SCALE_SMOOTH);
      Graphics g = result.createGraphics();
      g.drawImage( image, 0, 0, null);

      // color to grayscale
      for ( int y=0; y<result.getHeight(); y++ ) {
          for ( int x=0; x<result.getWidth(); x++) {
            int temp = result.getRGB(x,y);
            Color color = new Color(temp);
            comp = Color.RGBtoHSB(color.getRed(),color.getGreen(),color.getBlue(),null);
            // Zero saturation with the same hue and brightness gives a gray of equal brightness.
            temp = Color.HSBtoRGB( comp[0], 0, comp[2]);
            result.setRGB(x, y, temp);
          }
      }

      g.drawImage(data, borderWidth, borderWidth, null);
      g.setColor(Color.BLACK);
      // The outline starts on the image's first row and column, and because drawRect covers
      // width+1 pixels it ends one pixel past the right and bottom edges.
      g.drawRect(borderWidth,borderWidth,data.getWidth(), data.getHeight());
    }

    if ( type.getSelectedIndex()==2 || type.getSelectedIndex()==3 ) {

      int whiteBorder = 5;
      int size = 11;
      // size is both the blur kernel side and the shadow margin; style 3 uses a 66x66 kernel
      // instead of 11x11 per pixel.
      if ( type.getSelectedIndex()==3 ) size = 66;

      result = new TransformImage(data.getWidth()+size*2+whiteBorder*2, data.getHeight()+size*2+whiteBorder*2, TransformImage.TYPE_INT_RGB);
      // The working canvas ret is size pixels larger on every side than result, so the unfiltered
      // band that EDGE_NO_OP leaves along ret's edges can be cropped away. For size 11 and a
      // 100x80 image, result is 132x112 and ret is 154x134; the later drawImage copies the
      // result-sized window starting at (size,size).
      TransformImage ret = new TransformImage(data.getWidth()+size*4+whiteBorder*2, data.getHeight()+size*4+whiteBorder*2, TransformImage.TYPE_INT_RGB);
      Graphics g = ret.createGraphics();
      g.setColor(outerColor);
      g.fillRect(0,0,ret.getWidth(),ret.getHeight());

      g.setColor(backColor);
      // The shadow shape is the image plus 2*whiteBorder in size, placed at 2*size+1: 23 in ret
      // and 12 after cropping, one pixel right of and below the white card at 11.
      g.fillRect(size*2+1,size*2+1,ret.getWidth()-size*4,ret.getHeight()-size*4);

      float[] matrix = new float[ size*size ];
      float val = 0f,sum=0f;
      for ( int y=0; y<size; y++ ) {
        for ( int x=0; x<size; x++ ) {       
          // Gaussian weight exp(-(dx²+dy²)/0.5), with dx and dy scaled by size/2 and measured from
          // size/2.0, which for size 11 is 5.5, between two taps.
          val = (float)(Math.exp(-(Math.pow( (x-(size/2.0f))/(size/2.0f),2) + Math.pow( (y-(size/2.0f))/(size/2.0f),2))/.5f));
          if ( val < 0 ) val = 0;
          matrix[y*size + x] = val;
          sum+=val;
        }
      }

      for ( int y=0; y<size; y++) {
        for ( int x=0; x<size; x++ ) {
          // After division the weights sum to 1, so flat areas keep their color through the
          // convolution.
          matrix[y*size+x] = matrix[y*size+x]/sum;
        }
      }

      Kernel kernel = new Kernel((int)Math.sqrt(matrix.length), (int)Math.sqrt(matrix.length), matrix);
      BufferedImageOp op = new ConvolveOp(kernel,ConvolveOp.EDGE_NO_OP,null);

      BufferedImage blurred = op.filter(ret,null);

      Graphics gr = result.createGraphics();
      gr.drawImage( blurred, 0, 0, result.getWidth(), result.getHeight(), size, size, result.getWidth()+size, result.getHeight()+size, null );

      gr.setColor(Color.WHITE);
      // White card of the image plus 2*whiteBorder; the blurred shadow shows around it and reaches
      // one pixel further to the right and bottom. The picture sits 5 pixels inside the card.
      gr.fillRect( size, size, result.getWidth()-size*2, result.getHeight()-size*2); 

      gr.drawImage(data, size+whiteBorder, size+whiteBorder, null);

      gr = null;
      g = null;
      kernel = null;
      op = null;
      ret = null;
      blurred = null;

      // Drops references to the large temporaries; System.gc only asks the JVM to collect them.
      System.gc();
    }

    if ( type.getSelectedIndex()==4 ) {

      int whiteBorder = 5;
      int size = 11;

      // No crop here: result equals ret in size, so for size 11 a 100x80 image becomes 154x134,
      // and the EDGE_NO_OP band stays but holds only the uniform outerColor fill.
      result = new TransformImage(data.getWidth()+size*4+whiteBorder*2, data.getHeight()+size*4+whiteBorder*2, TransformImage.TYPE_INT_RGB);
      TransformImage ret = new TransformImage(data.getWidth()+size*4+whiteBorder*2, data.getHeight()+size*4+whiteBorder*2, TransformImage.TYPE_INT_RGB);
      Graphics g = ret.createGraphics();
      g.setColor(outerColor);
      g.fillRect(0,0,ret.getWidth(),ret.getHeight());

      g.setColor(backColor);
      g.fillRect(size*2+1,size*2+1,ret.getWidth()-size*4,ret.getHeight()-size*4);

      float[] matrix = new float[ size*size ];
      float val = 0f, sum=0f;
      for ( int y=0; y<size; y++ ) {
        for ( int x=0; x<size; x++ ) {       
          val = (float)(Math.exp(-(Math.pow( (x-(size/2.0f))/(size/2.0f),2) + Math.pow( (y-(size/2.0f))/(size/2.0f),2))/.5f));
          if ( val < 0 ) val = 0;
          matrix[y*size + x] = val;
          sum+=val;
        }
      }

      for ( int y=0; y<size; y++) {
        for ( int x=0; x<size; x++ ) {
          matrix[y*size+x] = matrix[y*size+x]/sum;
        }
      }

      Kernel kernel = new Kernel((int)Math.sqrt(matrix.length), (int)Math.sqrt(matrix.length), matrix);
      BufferedImageOp op = new ConvolveOp(kernel,ConvolveOp.EDGE_NO_OP,null);

      BufferedImage blurred = op.filter(ret,null);

      Graphics gr = result.createGraphics();
      gr.drawImage( blurred, 0, 0, null);
      gr.setColor(Color.WHITE);
      // The card at 2*size against the shadow rect at 2*size+1 again gives a one-pixel shadow
      // offset.
      gr.fillRect( size*2, size*2, result.getWidth()-size*4, result.getHeight()-size*4); 

      gr.drawImage(data, size*2+whiteBorder, size*2+whiteBorder, null);

      gr = null;
      g = null;
      kernel = null;
      op = null;
      ret = null;
      blurred = null;

      System.gc();
    }    

    if (result!=null) result.setMetadata(data.getMetadata());

    data = null;

    return result;
  }

  public int getTransformType() { return 0; }
  public int getPriority() { return 0; }

  public String getPluginDesc(){
    return null;
  }

  public HashMap getParameters() {
    HashMap hashMap = new HashMap();
    // Colors are saved as signed packed ARGB ints and rebuilt with the one-int Color constructor,
    // which treats them as opaque.
    hashMap.put("BackColor", String.valueOf(backColor.getRGB()));
    hashMap.put("OuterColor", String.valueOf(outerColor.getRGB()));
    hashMap.put("Type", String.valueOf(type.getSelectedIndex()));
    return hashMap;
  }

  public boolean setParameter(String name,String value) {

    if (name.compareTo("BackColor")==0) {
      backColor = new Color(Integer.valueOf(value).intValue());
      sampleColor.setBackground(this.backColor);
      return true;
    }

    if (name.compareTo("OuterColor")==0) {
      outerColor = new Color(Integer.valueOf(value).intValue());
      sampleColor2.setBackground(this.outerColor);
      return true;
    }

    if (name.compareTo("Type")==0) {
      // setSelectedIndex throws IllegalArgumentException for an index outside the five items;
      // non-numeric text throws NumberFormatException.
      type.setSelectedIndex(new Integer(value));
      return true;
    }

    return false;
  }

  private JButton buttonColor = new JButton("Select");
  private JLabel labelColor = new JLabel("Frame color");
  private JLabel sampleColor = new JLabel("     ");

  private JButton buttonColor2 = new JButton("Select");
  private JLabel labelColor2 = new JLabel("Back color");
  private JLabel sampleColor2 = new JLabel("     ");

  /**
   * Only the first two styles rename the first color label; the shadow styles keep whatever text
   * it last had, although that color fills the shadow there.
   */
  public void update() {
    if ( type.getSelectedIndex()==0 ) {
      labelColor.setText("Frame color");
    }
    if ( type.getSelectedIndex()==1 ) {
      labelColor.setText("Strip color");
    }
  }

}

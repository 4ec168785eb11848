/*
 * Bevels an image in place by raising HSB brightness in a band along the top and left edges and
 * lowering it along the bottom and right edges. doTransform reads the band width from the spinner
 * on every call, and getParameters and setParameter use that same spinner, so a stored "Width"
 * applies to the next transform.
 */
package net.obnelin.gc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;

import net.obnelin.gc.exception.BuildException;
import net.obnelin.gc.exception.BuildWarning;

public class ImageTransform_Bevel extends AbstractTransform implements ImageTransform {

  JPanel panelConfig;

  JSpinner width = new JSpinner();
  JLabel label = new JLabel("Width of the bevel : ");

  public ImageTransform_Bevel() {
    panelConfig = new JPanel(new BorderLayout());
    panelConfig.add(label, BorderLayout.WEST);
    panelConfig.add(width, BorderLayout.CENTER);
    // Field initializers run before this body, so bwidth is already 4 and the spinner starts at 4.
    width.setValue(new Integer(bwidth));
  }

  public String getPluginName() { return "Image Transform : Bevel"; }
  public String getAuthorName() { return "Mikko Laine"; }
  public String getVersion() { return "1.0"; }

  public JPanel getGUIPanel() {
    return null;
  }

  public int getGUIHeight() { return 0; }

  public TransformImage doTransform(TransformImage data ) throws BuildException, BuildWarning {
    float[] comp = new float[3];
    float work = 0;

    bwidth = ((Integer)width.getValue()).intValue();

    // lighten the top and left edges, darken the bottom and right edges
    for ( int y=0; y<data.getHeight(); y++ ) {
        for ( int x=0; x<data.getWidth(); x++) {
          // Light band: within bwidth of the top or left edge, with the bottom-left and top-right
          // corners split along a diagonal. With height 100 and bwidth 4, pixel (2,97) has
          // height-y=3 >= 2 and is lightened, while (3,98) has 2 < 3 and 2 <= 4 and is left to the
          // dark pass. Brightness moves by 0.15 and is clamped, and hue and saturation are kept.
          if ( ( x<bwidth || y<bwidth ) && ( data.getHeight()-y >= x || data.getHeight()-y > bwidth ) && ( data.getWidth()-x >= y || data.getWidth()-x > bwidth ) ) {
            int temp = data.getRGB(x,y);
            Color color = new Color(temp);
            comp = Color.RGBtoHSB(color.getRed(),color.getGreen(),color.getBlue(),null);

            work = comp[2];
            work += .15f;
            if ( work > 1 ) work = 1;

            temp = Color.HSBtoRGB( comp[0], comp[1], work);

            data.setRGB(x, y, temp);
          }

          // Dark band: x > width-bwidth-1 selects the last bwidth columns (width 100 and bwidth 4
          // give x = 96..99), and likewise the last bwidth rows, with matching diagonal tests on
          // the shared corners.
          if ( ( x > data.getWidth()-bwidth-1 || y > data.getHeight()-bwidth-1 ) && ( data.getWidth()-x <=y || y>bwidth ) && ( data.getHeight()-y <= x || x > bwidth ) ) {
        
            int temp = data.getRGB(x,y);
            Color color = new Color(temp);
            comp = Color.RGBtoHSB(color.getRed(),color.getGreen(),color.getBlue(),null);

            work = comp[2];
            work-=.15f;
            if ( work < 0 ) work = 0;

            temp = Color.HSBtoRGB( comp[0], comp[1], work);

            data.setRGB(x,y,temp);
          }
        }
    }

    return data;
  }

  public int getTransformType() { return 0; }
  public int getPriority() { return 0; }
  public String getPluginDesc() { return ""; }

  int bwidth = 4;

  public HashMap getParameters() {
    HashMap hashMap = new HashMap();
    hashMap.put("Width", Integer.toString(((Integer)width.getValue()).intValue()) );
    return hashMap;
  }

  public boolean setParameter(String name,String value) {

    if (name.compareTo("Width")==0) {
      // Non-numeric text throws NumberFormatException, and any other name returns false.
      width.setValue(new Integer(value));
      return true;
    }

    return false;
  }
}

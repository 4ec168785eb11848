/*
 * Wraps an image in a new, larger canvas with either a one-pixel black frame or a solid colored
 * border, chosen by a two-item combo box. The combo index and the border color live in the
 * dialog's components and fields, which doTransform, getParameters and setParameter all read or
 * write, so the transform uses the current UI state. A preview icon follows the selection. The
 * input's metadata is copied to the returned image.
 */
package net.obnelin.gc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
*
*  Border Factory
*
*/

public class ImageTransform_BorderFactory implements ImageTransform {

  private JPanel panelConfig;

  private JComboBox comboType = new JComboBox();
  private JButton buttonColor = new JButton("Select");
  private JLabel labelColor = new JLabel("Border color");
  private JLabel sampleColor = new JLabel("     ");

  /**
   * Thickness in pixels on each side for the solid style; getParameters does not expose it.
   */
  private int borderWidth = 30;
  private Color borderColor = new Color(254,255,233);
  /**
   * When true, the solid style leaves the outermost one-pixel ring unpainted.
   */
  private boolean borderLine = true;

  private String TEXT_1 = "Thin color line border";
  private String TEXT_2 = "Solid color border";

  public ImageTransform_BorderFactory() {

    panelConfig = new JPanel();
 
    panelConfig.setLayout(new BoxLayout(panelConfig, BoxLayout.Y_AXIS));

    JPanel panel1 = new JPanel();
    JPanel panel2 = new JPanel();
    panel1.setLayout(new BorderLayout());
    panel2.setLayout(new BorderLayout());

    comboType.addItem(TEXT_1);
    comboType.addItem(TEXT_2);

    panel1.add(comboType, BorderLayout.CENTER);
    panel1.add(type, BorderLayout.EAST);

    type.setBorder(BorderFactory.createLineBorder(Color.BLACK));

    panel2.add(sampleColor, BorderLayout.WEST);
    panel2.add(labelColor, BorderLayout.CENTER);
    panel2.add(buttonColor, BorderLayout.EAST);
    labelColor.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));
    sampleColor.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    sampleColor.setOpaque(true); sampleColor.setBackground(borderColor);

    panelConfig.add(panel1);
    panelConfig.add(panel2);

    buttonColor.addActionListener(new ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent event) {
        Color chosen = JColorChooser.showDialog(null, "Select border color", ImageTransform_BorderFactory.this.borderColor);
        // keep the previous color when the dialog is cancelled
        if (chosen != null) {
          ImageTransform_BorderFactory.this.borderColor = chosen;
          ImageTransform_BorderFactory.this.sampleColor.setBackground(borderColor);
        }
      }
    });

    // Called once before the combo listener is attached, so the preview icon matches the initial
    // selection.
    update();
    
    comboType.addActionListener(new ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent event) {
        ImageTransform_BorderFactory.this.update();
      }
    });
  }

  /**
   * Chooses the preview icon for the selected index; any other index leaves the current icon.
   */
  public void update() {
    if ( comboType.getSelectedIndex()==0 ) type.setIcon(GC.loadIcon("images/border/thin.gif"));
    if ( comboType.getSelectedIndex()==1 ) type.setIcon(GC.loadIcon("images/border/thick.gif"));
  }

  /**
   * Declared after the constructor but initialized before its body runs, so the constructor can
   * already lay it out.
   */
  JLabel type = new JLabel();

  public TransformImage doTransform(TransformImage data ) {

    TransformImage result = null;
    
    if ( comboType.getSelectedIndex()==0 ) {

      // Thin border
      result = new TransformImage(data.getWidth()+2,data.getHeight()+2,TransformImage.TYPE_INT_RGB);
      Graphics g = result.createGraphics();
      g.setColor(Color.BLACK);
      // Thin style: a 100x80 image becomes 102x82, and the black fill shows only in the one-pixel
      // ring around the image drawn at (1,1).
      g.fillRect(0,0,result.getWidth(),result.getHeight());
      g.drawImage( data, 1, 1, null );

    }

    if ( comboType.getSelectedIndex()==1 ) {

      // Solid color border
      result = new TransformImage(data.getWidth()+borderWidth*2, data.getHeight()+borderWidth*2,TransformImage.TYPE_INT_RGB);
      Graphics g = result.createGraphics();
      g.setColor(borderColor);

      if ( !borderLine ) {
        g.fillRect(0,0,result.getWidth(),result.getHeight());
      } else {
        // Insetting the fill by one pixel keeps the new canvas's initial content in the outer
        // ring. With borderWidth 30, a 100x80 image becomes 160x140 and is drawn at (30,30).
        g.fillRect(1,1,result.getWidth()-2,result.getHeight()-2);
      }

      g.drawImage( data, borderWidth, borderWidth, null );
    }

    // The pixels go into a fresh canvas, so the source metadata is carried over explicitly.
    result.setMetadata(data.getMetadata());
    data = null;

    return result;

  }

  public int getTransformType() { return 0; }
  public int getPriority() { return 0; }
  public String getPluginName() { return "Image Transform : Border Factory"; }
  public String getAuthorName() { return "Mikko Laine"; }
  public String getVersion() { return "alpha"; }
  public JPanel getGUIPanel() { return panelConfig; }
  public int getGUIHeight() { return (int)panelConfig.getPreferredSize().getHeight(); }

  public HashMap getParameters() {
    HashMap hashMap = new HashMap();
    // Stored as the signed packed ARGB int, for example "-1" for opaque white. setParameter
    // rebuilds the color with the one-int Color constructor, which ignores the alpha byte, so the
    // color comes back opaque.
    hashMap.put("BorderColor", String.valueOf(borderColor.getRGB()));
    hashMap.put("Type", String.valueOf(comboType.getSelectedIndex()));
    return hashMap;
  }

  public boolean setParameter(String name,String value) {

    if (name.compareTo("Type")==0) {
      comboType.setSelectedIndex(new Integer(value));
      return true;
    }

    if (name.compareTo("BorderColor")==0) {
      borderColor = new Color(Integer.valueOf(value).intValue());
      sampleColor.setBackground(this.borderColor);
      return true;
    }

    // Names other than Type and BorderColor are reported as not handled.
    return false;
  }

  public String getPluginDesc(){
    return null;
  }

}

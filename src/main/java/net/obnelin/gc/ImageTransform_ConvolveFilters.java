/*
 * Lets the user pick a convolution filter and applies it to one image at a time with
 * java.awt.image.ConvolveOp. The combo box chooses the filter, update() copies a preset kernel
 * into the shared 3x3 matrix or asks for unsharp settings, and doTransform builds the kernel from
 * that state. getParameters and setParameter save and restore the type, radius, amount and matrix
 * as strings, so a workflow can be stored and reloaded.
 */
package net.obnelin.gc;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;

import net.obnelin.gc.exception.BuildException;
import net.obnelin.gc.exception.BuildWarning;

/**
 * Convolve Filters: blur, sharpen, edge detection, emboss, unsharp mask or a 3x3 matrix of the
 * user's own, applied with java.awt.image.ConvolveOp.
 */
public class ImageTransform_ConvolveFilters extends AbstractTransform implements ImageTransform {

  /**
   * Combo indexes with no entry in presets; for these two, update leaves matrix as it is.
   */
  private static final int UNSHARP = 4;
  private static final int CUSTOM = 5;

  private JPanel panelConfig = new JPanel(new BorderLayout(0, 3));
  private JComboBox typeSelection = new JComboBox(new String[] {
    "Blur", "Sharpen", "Edge detection", "Emboss", "Unsharp mask", "Custom matrix" });
  /**
   * Kernels for indexes 0 to 3 in row order; the blur weights of 1/9 add up to 1.
   */
  private float[][] presets = {
    { 1/9f, 1/9f, 1/9f, 1/9f, 1/9f, 1/9f, 1/9f, 1/9f, 1/9f },
    { 0, -1, 0, -1, 5, -1, 0, -1, 0 },
    { -1, -1, -1, -1, 8, -1, -1, -1, -1 },
    { -2, -1, 0, -1, 1, 1, 0, 1, 2 } };
  /**
   * Shared with matrixModel, so edits made in the table land here; the constructor's update()
   * replaces this identity kernel with the blur preset.
   */
  private float[] matrix = { 0, 0, 0, 0, 1, 0, 0, 0, 0 };
  private MatrixTableModel matrixModel = new MatrixTableModel(matrix, 3);
  private JTable tableMatrix = new JTable(matrixModel);
  private int radius = 1;
  private int amount = 50;
  // set while setParameter selects the type, so loading a workflow opens no dialog
  private boolean loading = false;

  public ImageTransform_ConvolveFilters() {
    panelConfig.add(typeSelection, BorderLayout.NORTH);
    panelConfig.add(tableMatrix, BorderLayout.CENTER);
    typeSelection.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        update();
      }
    });
    // Runs once with index 0 selected, so the blur kernel is loaded and the table starts disabled.
    update();
  }

  /** Shows the kernel of the chosen preset; the matrix is editable only for "Custom matrix". */
  void update() {
    int index = typeSelection.getSelectedIndex();
    // Only indexes 0 to 3 overwrite the matrix, so a custom matrix survives switching to the
    // unsharp entry and back.
    if (index < presets.length) {
      System.arraycopy(presets[index], 0, matrix, 0, matrix.length);
    }
    // The dialog opens only when the user picks the entry, reading radius and amount back from it.
    if (index == UNSHARP && !loading) {
      UnsharpDialog dialog = new UnsharpDialog(radius, amount);
      radius = dialog.getRadius();
      amount = dialog.getAmount();
      dialog.dispose();
    }
    tableMatrix.setEnabled(index == CUSTOM);
    matrixModel.fireTableDataChanged();
  }

  /**
   * Unsharp mask as one kernel: the image plus amount percent of its difference from a
   * (2*radius+1) square box blur.
   */
  float[] unsharpKernel() {
    int size = radius * 2 + 1;
    float[] kernel = new float[size * size];
    // weights in steps of 1/65536 add up to exactly 1, so flat areas keep their value
    float edge = -Math.round(amount / 100f / kernel.length * 65536) / 65536f;
    for (int i = 0; i < kernel.length; i++) {
      kernel[i] = edge;
    }
    // The centre makes the sum exactly 1: with the example above it is 1 + 8 * 3641/65536.
    kernel[kernel.length / 2] = 1 - (kernel.length - 1) * edge;
    return kernel;
  }

  public TransformImage doTransform(TransformImage data) throws BuildException, BuildWarning {
    // The matrix is copied so the Kernel does not share the array the table edits.
    float[] kernel = typeSelection.getSelectedIndex() == UNSHARP ? unsharpKernel() : matrix.clone();
    // Every kernel here is square, so the root of its length is its side: 9 gives 3, 25 gives 5.
    int size = (int) Math.sqrt(kernel.length);
    TransformImage result = new TransformImage(data.getWidth(), data.getHeight(), TransformImage.TYPE_INT_RGB);
    try {
      // EDGE_NO_OP copies the border pixels that the kernel cannot cover unchanged into the
      // result.
      new ConvolveOp(new Kernel(size, size, kernel), ConvolveOp.EDGE_NO_OP, null).filter(data, result);
    }
    catch (OutOfMemoryError e) {
      throw new BuildException("Out of memory in 'Convolve Filters' plugin!.", true);
    }
    // The result is a new image, so the source metadata is carried across by hand.
    result.setMetadata(data.getMetadata());
    return result;
  }

  public int getTransformType() { return ImageTransform.TTYPE_ENHANCE; }
  public int getPriority() { return 0; }
  public String getPluginName() { return "Image Transform : Convolve Filters"; }
  public String getAuthorName() { return "Pat Doe"; }
  public String getVersion() { return "alpha"; }
  public String getPluginDesc() { return null; }
  public JPanel getGUIPanel() { return panelConfig; }
  public int getGUIHeight() { return (int) panelConfig.getPreferredSize().getHeight(); }

  public HashMap getParameters() {
    HashMap hashMap = new HashMap();
    hashMap.put("Type", String.valueOf(typeSelection.getSelectedIndex()));
    hashMap.put("Radius", String.valueOf(radius));
    hashMap.put("Amount", String.valueOf(amount));
    // the 3x3 matrix row by row, comma separated
    StringBuffer values = new StringBuffer();
    for (int i = 0; i < matrix.length; i++) {
      values.append(i == 0 ? "" : ",").append(matrix[i]);
    }
    hashMap.put("Matrix", values.toString());
    return hashMap;
  }

  public boolean setParameter(String name, String value) {
    if (name.compareTo("Type") == 0) {
      loading = true;
      // For types 0 to 3 the update triggered here copies the preset over the matrix, so a Matrix
      // value loaded before Type is replaced.
      typeSelection.setSelectedIndex(new Integer(value).intValue());
      loading = false;
      return true;
    }
    if (name.compareTo("Radius") == 0) {
      radius = new Integer(value).intValue();
      return true;
    }
    if (name.compareTo("Amount") == 0) {
      amount = new Integer(value).intValue();
      return true;
    }
    if (name.compareTo("Matrix") == 0) {
      // The value needs at least nine comma-separated numbers, in the form getParameters writes.
      String[] values = value.split(",");
      for (int i = 0; i < matrix.length; i++) {
        matrix[i] = new Float(values[i]).floatValue();
      }
      matrixModel.fireTableDataChanged();
      return true;
    }
    return false;
  }
}

/*
 * Presents a square float matrix, stored row-major in a flat array, as editable text cells,
 * writing edits into the caller's array.
 */
package net.obnelin.gc;

import javax.swing.table.DefaultTableModel;

class MatrixTableModel extends DefaultTableModel{

    float[] matrix = null;

    int size = 0;

    public MatrixTableModel(float[] matrix, int size) {
        super(size, size);

        this.matrix = matrix;
        this.size = size;
    } // constructor

    public float[] getMatrix() {
        return matrix;
    } // getMatrix

    public Object getValueAt(int row, int col) {
        // Cell (row, col) maps to index row * size + col; with size 3, row 1, column 2 reads index
        // 5.
        return String.valueOf(matrix[row * size + col]);
    } // getValueAt

    public void setValueAt(Object value, int row, int col) {
        try {
            matrix[row*size + col] = new Double((String) value).floatValue();
        } catch(Exception e) {
            // do not write anything when inserted value is not valid
        }
    } // setValueAt

}

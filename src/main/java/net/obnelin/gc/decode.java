/*
 * Plain holder of a two-slot Object array and an int field.
 */
package net.obnelin.gc;

 class decode {
    public Object branch[] = new Object[2];

    public int leaf;
}

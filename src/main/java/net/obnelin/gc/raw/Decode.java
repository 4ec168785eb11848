/*
 * Binary tree node with two child slots and an integer leaf.
 */
package net.obnelin.gc.raw;

public class Decode {
  public Object []branch=null;
  public int leaf;
  
  public Decode ()
  {
    branch = new Object[2];
    branch[0]=null;
    branch[1]=null;
  }
  
  
}

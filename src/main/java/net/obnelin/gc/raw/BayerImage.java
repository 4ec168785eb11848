package net.obnelin.gc.raw;

/**
 * Holds raw sensor samples row-major, one int per pixel, so pixel (x,y) sits at data[y*width+x].
 */
public class BayerImage
{
   /**
    * Packs a 2-bit colour code for each of 16 positions: row y mod 8 times column x mod 2.
    */
   int filter=0;
   int data[]=null;
   int width=0;
   int height=0;

   public BayerImage (int w, int h) 
   {
      data=new int[w*h];
      width=w;
      height=h;
   }
   
   public int getXY(int x, int y) {  return data[y*width+x];   }  
   public void setXY(int x, int y, int val) { data[y*width+x]=val;   }  
   public void set(int pos, int val) { data[pos]=val;   }  

   public void setFilter(int x)
   {
      filter=x;
   }
  
   /**
    * Reads neighbours at x±1 and y±1, so x and y must lie at least one pixel inside every edge.
    */
   public int getColor(int x, int y, int color)
   {
      
      // If the color we ask for is present in current position return it
      if (((filter >> (( ((y << 1) & 14) + (x & 1)) << 1 ) & 3) == color))
         return data[width*y+x];
      // Special condition for green pixels as we have two of those
      if (color == 1)
      {
	 int delta1 = 0, delta2 = 0;
         // Compare horizontal and vertical gradients
	 delta1 = Math.abs(data[width*y+x-1]-data[width*y+x+1]);
	 delta2 = Math.abs(data[width*(y-1)+x]-data[width*(y+1)+x]);
	 // Averages along the smoother direction; equal gradients fall back to all four neighbours.
	 if (delta1 < delta2) {
            return (data[width*y+x-1] + data[width*y+x+1]) / 2;
         } else if (delta1 > delta2) {
            return (data[width*(y-1)+x] + data[width*(y+1)+x]) / 2;
         } else {
            return (data[width*y+x-1] + data[width*y+x+1] + data[width*(y-1)+x] + data[width*(y+1)+x] ) /4 ;
         }
      }
      // For other colors we try horizontal first
      if (((filter >> (( ((y << 1) & 14) + ((x+1) & 1)) << 1 ) & 3) == color))
         return (data[width*y+x-1] + data[width*y+x+1]) / 2;
      // Then vertical
      if (((filter >> (( ((y+1 << 1) & 14) + (x & 1)) << 1 ) & 3) == color))
          return (data[width*(y-1)+x] + data[width*(y+1)+x]) / 2;
      // Resort to diagonals
      return (data[width*(y-1)+x-1] + data[width*(y-1)+x+1] + data[width*(y+1)+x-1] + data[width*(y+1)+x+1]) / 4;
   }

   public int getHeight()
   {
      return height;
   }
   public int getWidth()
   {
      return width;
   }
   /**
    * After this every get or set throws until a new image is built.
    */
   public void flush()
   {
      data=null;
      System.gc();
   }
}

/*
 * Reads integers and byte-valued character buffers from a FileInputStream, and sets or reports its
 * channel position. The shared static order field must be set before fget2 and fget4 are called:
 * 0x4d4d selects big-endian, any other value little-endian.
 */
package net.obnelin.gc.raw;

import java.io.FileInputStream;
import java.io.IOException;

public class FileOp
{
  public static int order=0; /* Byte order of file */
  

   public static int fget2(FileInputStream file) throws IOException
        {
            int hbyte, lbyte;
            hbyte = file.read();
            lbyte = file.read();
            // Bytes 0x12 then 0x34 give 0x1234 when order is 0x4d4d, otherwise 0x3412.
            if (order == 0x4d4d)
                return hbyte * 256 + lbyte;
            else
                return lbyte * 256 + hbyte;
        }   
  
  
  
   public static int fget4(FileInputStream file) throws IOException
        {
            int a, c, b = 0;
            // Big-endian shifts the running value left per byte; little-endian places byte a at
            // bit 8*a, so bytes 01 02 03 04 give 0x04030201.
            for (a = 0; a < 4; a++) {
                c = file.read();
                if (order == 0x4d4d)
                    b = (b << 8) + c;
                else
                    b += c << (8 * a);
            }
            return b;
        }

      int SEEK_SET=0;

    public static void fseek(FileInputStream file, int pos, int anchor)
        {
            try {
                // The position is set from the start of the file; errors are printed, not thrown.
                file.getChannel().position( pos);
            } catch (Exception e) {
                    e.printStackTrace();
            }
        }

    public static int ftell(FileInputStream file)
        {
            try {
                return (int )file.getChannel().position();
            } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
            }
        }

    public static int size(FileInputStream file) throws IOException
        {
            return (int )file.getChannel().size();
        }

    public static char[] readChars(FileInputStream input, char[] buf) throws Exception
        {
    	    int amount=buf.length;
    	    int r=0;
    	    for (int c=0;c<amount;c++)
    	    {
    	       r=input.read() & 0xff;
    	       buf[c]=(char)r;
    	    }
            return buf;
        }
    // special reader that reads until a NUL character for text data
    public static char[] readCharsText(FileInputStream input, char[] buf) throws Exception
        {
    	    int amount=buf.length;
    	    int r=1;
    	    // Prefilling with spaces leaves every slot after the NUL as a space; the NUL itself is
    	    // stored.
    	    for (int c=0;c<amount;c++) buf[c]=' ';
    	    for (int c=0;c<amount && r!=0;c++)
    	    {
    	       r=input.read() & 0xff;
    	       buf[c]=(char)r;
                
    	       if ((char)r==0) break;
    	    }
            return buf;
        }

}

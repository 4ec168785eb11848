/*
 * Reads a camera raw file's header to learn its byte order and format, pulls maker and model
 * strings, image size, white-balance figures and the pixel data offset out of TIFF-style or
 * CIFF-style directories, and for the MINOLTA_RAW type unpacks 16-bit samples into a per-pixel
 * RAWImage array while counting a histogram. The constructor does all header parsing through
 * fget2, fget4 and seek on one shared FileInputStream, whose byte order lives in the order field.
 * readImage must run after construction and before interpolate, analyzeWB, balanceHistogram and
 * the getRGB variants, which all index the image array as row*width+col. histogram_max is shared
 * state: readImage sets it to a 98% level, balanceHistogram can only raise it, and the balanced
 * getters scale by it.
 */
package net.obnelin.gc;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Keeps all parse results in package-private fields that the constructor fills and the later
 * public methods read, so one instance describes one file.
 */
public class RAWLoader {

	/**
	 * Filled with the maker text by TIFF tag 271 or CIFF record 0x080a; unused bytes stay zero and
	 * survive into byte2String's result.
	 */
	byte []make = new byte[64];
	
	/**
	 * Filled by TIFF tag 272 or from the 64 bytes after the maker text in CIFF record 0x080a;
	 * parse_ciff searches it for a model name, so record 0x080a must come before record 0x0032 in
	 * a directory for that check to match.
	 */
	byte []model = new byte[64];
	
	/**
	 * Filled by TIFF tag 33405 in parse_tiff.
	 */
	byte []model2 = new byte[64];
	
	 /**
	  * One RAWImage per pixel at index row*width+col, allocated by rawMinolta with 10000 spare
	  * slots; stays null until readImage decodes a MINOLTA_RAW file.
	  */
	 RAWImage image[];
	/**
	 * ByteOrder : 0x4d4d -> Motorola (Big endian). 0x49 0x49 -> Intel(Little Endian).
	 */
	int order = 0;
	/**
	 * The file's first four bytes, read in the byte order taken from its first two bytes; a match
	 * on one constant selects the second branch of the constructor.
	 */
	int magic = 0;
	/**
	 * Set from CIFF record 0x1031 or, in the second constructor branch, from bytes 24 to 27 of the
	 * file.
	 */
	int raw_height = 0;
	int raw_width = 0;
	/**
	 * Dimensions used for decoding and for every pixel index; the first branch sets fixed values,
	 * the second copies raw_height and raw_width.
	 */
	int height = 0;
	int width = 0;
	/**
	 * Packs a 2-bit colour code for each cell of an 8-row by 2-column repeating pattern;
	 * rawMinolta picks the code for each pixel by bit shifting.
	 */
	int filters = 0;
	/**
	 * Set by the constructor only after parse_tiff, because parse_tiff resets it to zero on entry.
	 */
	int tiff_data_offset = 0;
	int tiff_data_compression = 0;
	int nef_curve_offset = 0;
	/**
	 * Stays 0 when neither constructor branch recognises the file, and then readImage decodes no
	 * pixels.
	 */
	int raw_type = 0;
	/**
	 * Brightness that getBalancedRGB maps to 255; raised to the brightest sample while decoding,
	 * then replaced by the 98% level in readImage.
	 */
	int histogram_max = 0;
	/**
	 * The histogram of the image
	 */
	int histogram[] = new int[0x10000];
	/**
	 * Set by several CIFF records; depending on the record it holds either a raw 16-bit reading or
	 * a ratio of two readings.
	 */
	double camera_red = 0;
	double camera_blue = 0;
	int timestamp;
	/**
	 * 32 and 512 nodes, all created by the constructor before parse_ciff can reach init_tables,
	 * which writes links and leaf values into them.
	 */
	decode[] first_decode = new decode[32];
	decode []second_decode = new decode[512];
	double[]pre_mul = new double[3];
	int black = 0;
	/**
	 * How many colors there are?
	 */
	int colors = 0;
	
	boolean is_canon = false;
	/**
	 * Red/green and blue/green ratios from analyzeWB; 1.0 until then, and getWBBalancedRGB divides
	 * by them.
	 */
	double rg = 1.0;
	double bg = 1.0;
	
	/**
	 * Values stored in raw_type so readImage can pick a decoder.
	 */
	private static int MINOLTA_RAW =	1;
	
	private static int CANON_RAW = 2;
	
	
	/**
	 * Opened by the constructor; every read helper, seek, tell and pos work on this one stream, so
	 * a seek changes where the next read starts.
	 */
	FileInputStream file = null;
	
	/**
	 * Reads two bytes and combines them according to
	 * the byte order specified in the header.
	 */
	int fget2( FileInputStream file )
	{
		// On an IOException both bytes stay 0 and the trace is printed; at end of stream read()
		// returns -1, which flows into the sum unchanged.
		int c1 = 0, c2 = 0;

		try{
		c1 = file.read();
		c2 = file.read();
		}catch( IOException e )
		{
			e.printStackTrace();
		}

		// Example: bytes 0x12 0x34 give 0x3412 when order is 0x4949 and 0x1234 for any other
		// order, including the 0 held before the header is read; both byte-order markers read the
		// same either way, so that first read still yields the right marker.
		if (order == 0x4949)
			return ( c1 + (c2<<8) );
		else
			return ( (c1<<8) + c2 );
	}

	/**
	 * Reads four bytes and combines them according to
	 * the byte order specified in the header.
	 */
	int fget4( FileInputStream file )
	{
		// Example: bytes 01 02 03 04 give 0x04030201 in little-endian order and 0x01020304
		// otherwise; a first byte of 0x80 or more in big-endian order gives a negative int.
		int c1 = 0, c2 = 0, c3 = 0, c4 = 0;
		
		try{
			c1 = file.read();
			c2 = file.read();
			c3 = file.read();
			c4 = file.read();
			}catch( IOException e )
			{
				e.printStackTrace();
			}
		if (order == 0x4949)
			return ( c1 + (c2<<8) + (c3<<16) + (c4<<24) );
		else
			return ( (c1<<24) + (c2<<16) + (c3<<8) + c4 );
		
		
	}
	
	/**
	 * Moves the stream's channel to an absolute byte position; because a FileInputStream shares
	 * its position with its channel, the next read() starts there. Does nothing while file is
	 * null.
	 */
	private void seek( int pos ) throws IOException
	{
		if( file != null )
		{
			file.getChannel().position(pos);
		}
	}
	
	/**
	 * Returns the total file size, not the current position (pos gives that); the constructor and
	 * rawMinolta's size check rely on this.
	 */
	private int tell() throws IOException
	{
		if( file!= null )
		{
			return (int)file.getChannel().size();
		}
		return 0;
	}
	
	/**
	 * Lets the directory parsers remember where the next entry starts before jumping to an entry's
	 * data, and return there with seek.
	 */
	private int pos() throws IOException
	{
		if( file != null )
		{
			return (int)file.getChannel().position();
		}
		return 0;
	}
	
	/**
	 * Decodes with the platform default charset and keeps trailing zero bytes, which the indexOf
	 * searches elsewhere tolerate.
	 */
	private String byte2String( byte[] in )
	{
		return new String( in );
	}

	/**
	 * Walks a chain of directories starting at base: a byte-order marker and one more 2-byte
	 * value, then a 4-byte offset per directory until an offset of 0. Each entry is 12 bytes of
	 * tag, type, count and value; after the last entry the stream sits on the next directory
	 * offset, which the outer loop reads.
	 */
	private void parse_tiff( int base )throws IOException
	{ 
		int doff;
		byte []software = new byte[64];
		
		
		// Cleared on each call, so the constructor sets tiff_data_offset only after calling this.
		tiff_data_offset = 0;
		tiff_data_compression = 0;
		nef_curve_offset = 0;
		
		// The block at base carries its own byte-order marker, which replaces the one read from
		// the file start.
		seek (base);
		order = fget2 (file);
		int val = fget2(file);
		
		System.out.println("** : "+val);
		
		while ((doff = fget4(file)) != 0)
		{ 
			System.out.println("a");
			// Directory offsets are relative to base, so with base 48 an offset of 8 means file
			// byte 56.
			seek (doff+base);
			int entries = fget2 (file);
			while (entries-- > 0)
			{
				int tag = fget2 (file);
				// Type and count are read only to advance past them; the value field is always
				// treated as an offset.
				fget2 (file);
				fget4 (file);
				val = fget4 (file);
				// Every entry jumps to its value offset, even for tags it ignores; restoring save
				// afterwards keeps the next entry aligned.
				int save = pos();
				seek (val+base);
				System.out.println("tag :"+tag);
				switch (tag)
				{ 
					// file.read fills at most the 64 bytes of each buffer.
					case 271: file.read (make); System.out.println(make); break;
					case 272: file.read (model); System.out.println(model); break;
					case 33405:file.read (model2); break;
				}
				seek (save);
			}
		}
	}
	
	
	/**
	 * Builds a decoding tree in dest from source, whose first 16 entries are treated as counts and
	 * whose entries from 16 on are leaf values. The loop counts how many counts must be summed to
	 * exceed leaf; while level is below that number the node links both branches and recurses one
	 * level deeper, otherwise it stores source[16+leaf]. Each call works on its own copies of leaf
	 * and desc_index, so changes are not passed back to the caller.
	 */
	void make_decoder(decode[] dest, int[]source, int level, decode free_a, int leaf_a, int desc_index_a )
	{ decode free = free_a;
	  int leaf = leaf_a;
	  // A top-level call starts at node 0 and leaf 0 whatever values the caller passed.
	  if (level==0) {
	    free = dest[0];
	    leaf = 0;
	    desc_index_a = -1;
	  }
	 
	  int desc_index = desc_index_a;
	  desc_index ++;
	  free = dest[desc_index];
	 
	  
	  int next = 0;
	  // Example with first_tree1 at leaf 0: i stays 0 after adding source[0]=0, becomes 1 after
	  // source[1]=1, so next is 2; levels 0 and 1 recurse and level 2 stores source[16], which is
	  // 4.
	  for (int i=0; i <=leaf && next < 16; i+=source[next++]);
	  if (level < next) {
	    dest[desc_index].branch[0] = dest[desc_index];
	    make_decoder( dest, source, level+1, free, leaf, desc_index);
	    dest[desc_index].branch[1] = dest[desc_index];
	    make_decoder( dest, source, level+1, free, leaf, desc_index);
	  } else
	    dest[desc_index].leaf = source[16 + leaf++];
	}
	
	/**
	 * Builds three candidate table pairs, each array holding 16 counts followed by its values (29
	 * entries for the first trees, 180 for the second), and passes the pair chosen by table to
	 * make_decoder.
	 */
	void init_tables( int table )
	{
	  int first_tree1[] = new int[29];
	  first_tree1 [1] = 1;                   first_tree1 [2] = 4;
	  first_tree1 [3] = 2;                   first_tree1 [4] = 3;
	  first_tree1 [5] = 1;                   first_tree1 [6] = 2;
	  first_tree1 [16] = 4;                   first_tree1 [17] = 3;
	  first_tree1 [18] = 5;                   first_tree1 [19] = 6;
	  first_tree1 [20] = 2;                   first_tree1 [21] = 7;
	  first_tree1 [22] = 1;                 first_tree1 [23] = 8;
	  first_tree1 [24] = 9;                   first_tree1 [26] =10;
	  first_tree1 [27] =11;                   first_tree1 [28] =0xff;
	 
	  int first_tree2[] = new int[29];
	  first_tree2 [1] = 2;                   first_tree2 [2] = 2;    
	  first_tree2 [3] = 3;                   first_tree2 [4] = 1;
	  first_tree2 [5] = 1;                   first_tree2 [6] = 1;  
	  first_tree2 [7] = 1;                   first_tree2 [8] = 2;
	 
	  first_tree2 [16] = 3;                   first_tree2 [17] = 2;
	  first_tree2 [18] = 4;                   first_tree2 [19] = 1;
	  first_tree2 [20] = 5;                   first_tree2 [22] = 6;
	  first_tree2 [23] = 7;                   first_tree2 [24] = 9;
	  first_tree2 [25] = 8;                   first_tree2 [26] =10;
	  first_tree2 [27] =11;                   first_tree2 [28] =0xff;
	 
	  int first_tree3 [] = new int[29];
	  first_tree3 [2] = 6;                   first_tree3 [3] = 3; 
	  first_tree3 [4] = 1;                   first_tree3 [5] = 1;  
	  first_tree3 [6] = 2;
	 
	  first_tree3 [16] = 6;                   first_tree3 [17] = 5;
	  first_tree3 [18] = 7;                   first_tree3 [19] = 4; 
	  first_tree3 [20] = 8;                   first_tree3 [21] = 3;
	  first_tree3 [22] = 9;                   first_tree3 [23] = 2;    
	  first_tree3 [25] =10;                   first_tree3 [26] = 1;
	  first_tree3 [27] =11;                   first_tree3 [28] =0xff;  
	 
	  
	 
	  int second_tree1[] = new int[180];
	  second_tree1 [1] = 2;                   second_tree1 [2] = 2;
	  second_tree1 [3] = 2;                   second_tree1 [4] = 1;
	  second_tree1 [5] = 4;                   second_tree1 [6] = 2;
	  second_tree1 [7] = 1;                   second_tree1 [8] = 2;
	  second_tree1 [9] = 5;                   second_tree1 [10]= 1;
	  second_tree1 [11]= 1;    
	  second_tree1 [15]= 0x8b;
	  second_tree1 [16]= 3;                   second_tree1 [17]= 4;     
	  second_tree1 [18]= 2;                   second_tree1 [19]= 5;     
	  second_tree1 [20]= 1;                   second_tree1 [21]= 6;     
	  second_tree1 [22]= 7;                   second_tree1 [23]= 8;     
	  second_tree1 [24]= 0x12;                second_tree1 [25]= 0x13;  
	  second_tree1 [26]= 0x11;                second_tree1 [27]= 0x14;  
	  second_tree1 [28]= 9;                   second_tree1 [29]= 0x15;
	  second_tree1 [30]= 0x22;                   
	  second_tree1 [32]= 0x21;                second_tree1 [33]= 0x16;  
	  second_tree1 [34]= 0xa;                 second_tree1 [35]= 0xf0;   
	  second_tree1 [36]= 0x23;                second_tree1 [37]= 0x17; 
	  second_tree1 [38]= 0x24;                second_tree1 [39]= 0x31;   
	  second_tree1 [40]= 0x32;                second_tree1 [41]= 0x18;  
	  second_tree1 [42]= 0x19;                second_tree1 [43]= 0x33;  
	  second_tree1 [44]= 0x25;  
	  second_tree1 [45]= 0x41;                second_tree1 [46]= 0x34;  
	  second_tree1 [47]= 0x42;                second_tree1 [48]= 0x35;  
	  second_tree1 [49]= 0x51;                second_tree1 [50]= 0x36;  
	  second_tree1 [51]= 0x37;                second_tree1 [52]= 0x38;  
	  second_tree1 [53]= 0x29;                second_tree1 [54]= 0x79;  
	  second_tree1 [55]= 0x26;                second_tree1 [56]= 0x1a; 
	  second_tree1 [57]= 0x39;                second_tree1 [58]= 0x56;
	  second_tree1 [59]= 0x57;                second_tree1 [60]= 0x28; 
	  second_tree1 [61]= 0x27;                second_tree1 [62]= 0x52;
	  second_tree1 [63]= 0x55;                second_tree1 [64]= 0x58;  
	  second_tree1 [65]= 0x43;                second_tree1 [66]= 0x76;
	  second_tree1 [67]= 0x59;                second_tree1 [68]= 0x77;  
	  second_tree1 [69]= 0x54;                second_tree1 [70]= 0x61;
	  second_tree1 [71]= 0xf9;                second_tree1 [72]= 0x71;  
	  second_tree1 [73]= 0x78;                second_tree1 [74]= 0x75;  
	  second_tree1 [75]= 0x96;                second_tree1 [76]= 0x97;  
	  second_tree1 [77]= 0x49;                second_tree1 [78]= 0xb7; 
	  second_tree1 [79]= 0x53;                second_tree1 [80]= 0xd7;
	  second_tree1 [81]= 0x74;                second_tree1 [82]= 0xb6;  
	  second_tree1 [83]= 0x98;                second_tree1 [84]= 0x47;    
	  second_tree1 [85]= 0x48;                second_tree1 [86]= 0x95;  
	  second_tree1 [87]= 0x69;                second_tree1 [88]= 0x99;  
	  second_tree1 [89]= 0x91;                second_tree1 [90]= 0xfa;   
	  second_tree1 [91]= 0xb8;                second_tree1 [92]= 0x68;
	  second_tree1 [93]= 0xb5;                second_tree1 [94]= 0xb9;  
	  second_tree1 [95]= 0xd6;                second_tree1 [96]= 0xf7;   
	  second_tree1 [97]= 0xd8;                second_tree1 [98]= 0x67;
	  second_tree1 [99]= 0x46;                second_tree1 [100]= 0x45; 
	  second_tree1 [101]= 0x94;                second_tree1 [102]= 0x89; 
	  second_tree1 [103]= 0xf8;                second_tree1 [104]= 0x81; 
	  second_tree1 [105]= 0xd5;                second_tree1 [106]= 0xf6; 
	  second_tree1 [107]= 0xb4;                second_tree1 [108]= 0x88; 
	  second_tree1 [109]= 0xb1;                second_tree1 [110]= 0x2a; 
	  second_tree1 [111]= 0x44;                second_tree1 [112]= 0x72; 
	  second_tree1 [113]= 0xd9;                second_tree1 [114]= 0x87; 
	  second_tree1 [115]= 0x66;                second_tree1 [116]= 0xd4; 
	  second_tree1 [117]= 0xf5;                second_tree1 [118]= 0x3a; 
	  second_tree1 [119]= 0xa7;                second_tree1 [120]= 0x73; 
	  second_tree1 [121]= 0xa9;                second_tree1 [122]= 0xa8; 
	  second_tree1 [123]= 0x86;                second_tree1 [124]= 0x62; 
	  second_tree1 [125]= 0xc7;                second_tree1 [126]= 0x65; 
	  second_tree1 [127]= 0xc8;                second_tree1 [128]= 0xc9; 
	  second_tree1 [129]= 0xa1;                second_tree1 [130]= 0xf4; 
	  second_tree1 [131]= 0xd1;                second_tree1 [132]= 0xe9; 
	  second_tree1 [133]= 0x5a;                second_tree1 [134]= 0x92; 
	  second_tree1 [135]= 0x85;                second_tree1 [136]= 0xa6; 
	  second_tree1 [137]= 0xe7;                second_tree1 [138]= 0x93; 
	  second_tree1 [139]= 0xe8;                second_tree1 [140]= 0xc1; 
	  second_tree1 [141]= 0xc6;                second_tree1 [142]= 0x7a; 
	  second_tree1 [143]= 0x64;                second_tree1 [144]= 0xe1; 
	  second_tree1 [145]= 0x4a;                second_tree1 [146]= 0x6a; 
	  second_tree1 [147]= 0xe6;                second_tree1 [148]= 0xb3; 
	  second_tree1 [149]= 0xf1;                second_tree1 [150]= 0xd3; 
	  second_tree1 [151]= 0xa5;                second_tree1 [152]= 0x8a; 
	  second_tree1 [153]= 0xb2;                second_tree1 [154]= 0x9a; 
	  second_tree1 [155]= 0xba;                second_tree1 [156]= 0x84; 
	  second_tree1 [157]= 0xa4;                second_tree1 [158]= 0x63; 
	  second_tree1 [159]= 0xe5;                second_tree1 [160]= 0xc5; 
	  second_tree1 [161]= 0xf3;                second_tree1 [162]= 0xd2; 
	  second_tree1 [163]= 0xc4;                second_tree1 [164]= 0x82; 
	  second_tree1 [165]= 0xaa;                second_tree1 [166]= 0xda; 
	  second_tree1 [167]= 0xe4;                second_tree1 [168]= 0xf2; 
	  second_tree1 [169]= 0xca;                second_tree1 [170]= 0x83; 
	  second_tree1 [171]= 0xa3;                second_tree1 [172]= 0xa2; 
	  second_tree1 [173]= 0xc3;                second_tree1 [174]= 0xea; 
	  second_tree1 [175]= 0xc2;                second_tree1 [176]= 0xe2; 
	  second_tree1 [177]= 0xe3;                second_tree1 [178]= 0xff; 
	  second_tree1 [179]= 0xff; 
	 
	  int second_tree2 [] = new int[180];
	  second_tree2 [1] = 2;                   second_tree2 [2] = 2;   
	  second_tree2 [3] = 1;                   second_tree2 [4] = 4;   
	  second_tree2 [5] = 1;                   second_tree2 [6] = 4;   
	  second_tree2 [7] = 1;                   second_tree2 [8] = 3;   
	  second_tree2 [9] = 3;                   second_tree2 [10] = 1;                                     
	  second_tree2 [15] = 0x8c; 
	  second_tree2 [16] = 2;                   second_tree2 [17] = 3;    
	  second_tree2 [18] = 1;                   second_tree2 [19] = 4;    
	  second_tree2 [20] = 5;                   second_tree2 [21] = 0x12; 
	  second_tree2 [22] = 0x11;                second_tree2 [23] = 6;    
	  second_tree2 [24] = 0x13;                second_tree2 [25] = 7;    
	  second_tree2 [26] = 8;                   second_tree2 [27] = 0x14; 
	  second_tree2 [28] = 0x22;                second_tree2 [29] = 9;    
	  second_tree2 [30] = 0x21;  
	  second_tree2 [32] = 0x23;                second_tree2 [33] = 0x15; 
	  second_tree2 [34] = 0x31;                second_tree2 [35] = 0x32; 
	  second_tree2 [36] = 0xa;                 second_tree2 [37] = 0x16; 
	  second_tree2 [38] = 0xf0;                second_tree2 [39] = 0x24; 
	  second_tree2 [40] = 0x33;                second_tree2 [41] = 0x41; 
	  second_tree2 [42] = 0x42;                second_tree2 [43] = 0x19; 
	  second_tree2 [44] = 0x17;                second_tree2 [45] = 0x25; 
	  second_tree2 [46] = 0x18;                second_tree2 [47] = 0x51; 
	  second_tree2 [48] = 0x34;                second_tree2 [49] = 0x43; 
	  second_tree2 [50] = 0x52;                second_tree2 [51] = 0x29; 
	  second_tree2 [52] = 0x35;                second_tree2 [53] = 0x61; 
	  second_tree2 [54] = 0x39;                second_tree2 [55] = 0x71; 
	  second_tree2 [56] = 0x62;                second_tree2 [57] = 0x36; 
	  second_tree2 [58] = 0x53;                second_tree2 [59] = 0x26; 
	  second_tree2 [60] = 0x38;                second_tree2 [61] = 0x1a; 
	  second_tree2 [62] = 0x37;                second_tree2 [63] = 0x81; 
	  second_tree2 [64] = 0x27;                second_tree2 [65] = 0x91; 
	  second_tree2 [66] = 0x79;                second_tree2 [67] = 0x55;
	  second_tree2 [68] = 0x45;                second_tree2 [69] = 0x28; 
	  second_tree2 [70] = 0x72;                second_tree2 [71] = 0x59; 
	  second_tree2 [72] = 0xa1;                second_tree2 [73] = 0xb1; 
	  second_tree2 [74] = 0x44;                second_tree2 [75] = 0x69; 
	  second_tree2 [76] = 0x54;                second_tree2 [77] = 0x58; 
	  second_tree2 [78] = 0xd1;                second_tree2 [79] = 0xfa; 
	  second_tree2 [80] = 0x57;                second_tree2 [81] = 0xe1; 
	  second_tree2 [82] = 0xf1;                second_tree2 [83] = 0xb9; 
	  second_tree2 [84] = 0x49;                second_tree2 [85] = 0x47; 
	  second_tree2 [86] = 0x63;                second_tree2 [87] = 0x6a; 
	  second_tree2 [88] = 0xf9;                second_tree2 [89] = 0x56; 
	  second_tree2 [90] = 0x46;                second_tree2 [91] = 0xa8; 
	  second_tree2 [92] = 0x2a;                second_tree2 [93] = 0x4a; 
	  second_tree2 [94] = 0x78;                second_tree2 [95] = 0x99; 
	  second_tree2 [96] = 0x3a;                second_tree2 [97] = 0x75; 
	  second_tree2 [98] = 0x74;                second_tree2 [99] = 0x86; 
	  second_tree2 [100] = 0x65;               second_tree2 [101] = 0xc1; 
	  second_tree2 [102] = 0x76;               second_tree2 [103] = 0xb6; 
	  second_tree2 [104] = 0x96;               second_tree2 [105] = 0xd6; 
	  second_tree2 [106] = 0x89;               second_tree2 [107] = 0x85; 
	  second_tree2 [108] = 0xc9;               second_tree2 [109] = 0xf5; 
	  second_tree2 [110] = 0x95;               second_tree2 [111] = 0xb4; 
	  second_tree2 [112] = 0xc7;               second_tree2 [113] = 0xf7; 
	  second_tree2 [114] = 0x8a;               second_tree2 [115] = 0x97; 
	  second_tree2 [116] = 0xb8;               second_tree2 [117] = 0x73; 
	  second_tree2 [118] = 0xb7;               second_tree2 [119] = 0xd8; 
	  second_tree2 [120] = 0xd9;               second_tree2 [121] = 0x87; 
	  second_tree2 [122] = 0xa7;               second_tree2 [123] = 0x7a; 
	  second_tree2 [124] = 0x48;               second_tree2 [125] = 0x82; 
	  second_tree2 [126] = 0x84;               second_tree2 [127] = 0xea; 
	  second_tree2 [128] = 0xf4;               second_tree2 [129] = 0xa6; 
	  second_tree2 [130] = 0xc5;               second_tree2 [131] = 0x5a; 
	  second_tree2 [132] = 0x94;               second_tree2 [133] = 0xa4; 
	  second_tree2 [134] = 0xc6;               second_tree2 [135] = 0x92; 
	  second_tree2 [136] = 0xc3;               second_tree2 [137] = 0x68; 
	  second_tree2 [138] = 0xb5;               second_tree2 [139] = 0xc8; 
	  second_tree2 [140] = 0xe4;               second_tree2 [141] = 0xe5; 
	  second_tree2 [142] = 0xe6;               second_tree2 [143] = 0xe9; 
	  second_tree2 [144] = 0xa2;               second_tree2 [145] = 0xa3; 
	  second_tree2 [146] = 0xe3;               second_tree2 [147] = 0xc2; 
	  second_tree2 [148] = 0x66;               second_tree2 [149] = 0x67; 
	  second_tree2 [150] = 0x93;               second_tree2 [151] = 0xaa; 
	  second_tree2 [152] = 0xd4;               second_tree2 [153] = 0xd5; 
	  second_tree2 [154] = 0xe7;               second_tree2 [155] = 0xf8; 
	  second_tree2 [156] = 0x88;               second_tree2 [157] = 0x9a; 
	  second_tree2 [158] = 0xd7;               second_tree2 [159] = 0x77; 
	  second_tree2 [160] = 0xc4;               second_tree2 [161] = 0x64; 
	  second_tree2 [162] = 0xe2;               second_tree2 [163] = 0x98; 
	  second_tree2 [164] = 0xa5;               second_tree2 [165] = 0xca; 
	  second_tree2 [166] = 0xda;               second_tree2 [167] = 0xe8; 
	  second_tree2 [168] = 0xf3;               second_tree2 [169] = 0xf6; 
	  second_tree2 [170] = 0xa9;               second_tree2 [171] = 0xb2; 
	  second_tree2 [172] = 0xb3;               second_tree2 [173] = 0xf2; 
	  second_tree2 [174] = 0xd2;               second_tree2 [175] = 0x83; 
	  second_tree2 [176] = 0xba;               second_tree2 [177] = 0xd3; 
	  second_tree2 [178] = 0xff; 
	  second_tree2 [179] = 0xff;

	  
	  int second_tree3 [] = new int[180];
	  second_tree3 [2] = 6;                   second_tree3 [3] = 2;   
	  second_tree3 [4] = 1;                   second_tree3 [5] = 3;    
	  second_tree3 [6] = 3;                   second_tree3 [7] = 2;    
	  second_tree3 [8] = 5;                   second_tree3 [9] = 1;    
	  second_tree3 [10] = 2;                  second_tree3 [11] = 2;   
	  second_tree3 [12] = 8;                  second_tree3 [13] = 10;  
	 
	  second_tree3 [15] = 0x75; 
	  second_tree3 [16] = 4;                   second_tree3 [17] = 5;    
	  second_tree3 [18] = 3;                   second_tree3 [19] = 6;    
	  second_tree3 [20] = 2;                   second_tree3 [21] = 7;    
	  second_tree3 [22] = 1;                   second_tree3 [23] = 8;    
	  second_tree3 [24] = 9;                   second_tree3 [25] = 0x12; 
	  second_tree3 [26] = 0x13;                second_tree3 [27] = 0x14; 
	  second_tree3 [28] = 0x11;                second_tree3 [29] = 0x15; 
	  second_tree3 [30] = 10;                  second_tree3 [31] = 0x16; 
	  second_tree3 [32] = 0x17;                second_tree3 [33] = 0xf0; 
	 
	  second_tree3 [35] = 0x22;                second_tree3 [36] = 0x21; 
	  second_tree3 [37] = 0x18;                second_tree3 [38] = 0x23; 
	  second_tree3 [39] = 0x19;                second_tree3 [40] = 0x24; 
	 
	  second_tree3 [41] = 0x32;                second_tree3 [42] = 0x31; 
	  second_tree3 [43] = 0x25;                second_tree3 [44] = 0x33; 
	 
	  second_tree3 [45] = 0x38;                second_tree3 [46] = 0x37; 
	  second_tree3 [47] = 0x34;                second_tree3 [48] = 0x35; 
	  second_tree3 [49] = 0x36;                second_tree3 [50] = 0x39; 
	  second_tree3 [51] = 0x79;                second_tree3 [52] = 0x57; 
	  second_tree3 [53] = 0x58;                second_tree3 [54] = 0x59; 
	  second_tree3 [55] = 0x28;                second_tree3 [56] = 0x56; 
	  second_tree3 [57] = 0x78;                second_tree3 [58] = 0x27; 
	  second_tree3 [59] = 0x41;                second_tree3 [60] = 0x29; 
	  second_tree3 [61] = 0x77;                second_tree3 [62] = 0x26;
	  second_tree3 [63] = 0x42;                second_tree3 [64] = 0x76;  
	  second_tree3 [65] = 0x99;                second_tree3 [66] = 0x1a; 
	  second_tree3 [67] = 0x55;                second_tree3 [68] = 0x98; 
	  second_tree3 [69] = 0x97;                second_tree3 [70] = 0xf9; 
	  second_tree3 [71] = 0x48;                second_tree3 [72] = 0x54;
	  second_tree3 [73] = 0x96;                second_tree3 [74] = 0x89;  
	  second_tree3 [75] = 0x47;                second_tree3 [76] = 0xb7; 
	  second_tree3 [77] = 0x49;                second_tree3 [78] = 0xfa; 
	  second_tree3 [79] = 0x75;                second_tree3 [80] = 0x68;
	  second_tree3 [81] = 0xb6;                second_tree3 [82] = 0x67;  
	  second_tree3 [83] = 0x69;                second_tree3 [84] = 0xb9; 
	  second_tree3 [85] = 0xb8;                second_tree3 [86] = 0xd8; 
	  second_tree3 [87] = 0x52;                second_tree3 [88] = 0xd7;
	  second_tree3 [89] = 0x88;                second_tree3 [90] = 0xb5;  
	  second_tree3 [91] = 0x74;                second_tree3 [92] = 0x51;
	  second_tree3 [93] = 0x46;                second_tree3 [94] = 0xd9;  
	  second_tree3 [95] = 0xf8;                second_tree3 [96] = 0x3a;  
	  second_tree3 [97] = 0xd6;                second_tree3 [98] = 0x87; 
	  second_tree3 [99] = 0x45;                second_tree3 [100] = 0x7a; 
	  second_tree3 [101] = 0x95;               second_tree3 [102] = 0xd5; 
	  second_tree3 [103] = 0xf6;               second_tree3 [104] = 0x86; 
	  second_tree3 [105] = 0xb4;               second_tree3 [106] = 0xa9; 
	  second_tree3 [107] = 0x94;               second_tree3 [108] = 0x53; 
	  second_tree3 [109] = 0x2a;               second_tree3 [110] = 0xa8; 
	  second_tree3 [111] = 0x43;               second_tree3 [112] = 0xf5; 
	  second_tree3 [113] = 0xf7;               second_tree3 [114] = 0xd4; 
	  second_tree3 [115] = 0x66;               second_tree3 [116] = 0xa7; 
	  second_tree3 [117] = 0x5a;               second_tree3 [118] = 0x44; 
	  second_tree3 [119] = 0x8a;               second_tree3 [120] = 0xc9; 
	  second_tree3 [121] = 0xe8;               second_tree3 [122] = 0xc8; 
	  second_tree3 [123] = 0xe7;               second_tree3 [124] = 0x9a; 
	  second_tree3 [125] = 0x6a;               second_tree3 [126] = 0x73; 
	  second_tree3 [127] = 0x4a;               second_tree3 [128] = 0x61; 
	  second_tree3 [129] = 0xc7;               second_tree3 [130] = 0xf4; 
	  second_tree3 [131] = 0xc6;               second_tree3 [132] = 0x65; 
	  second_tree3 [133] = 0xe9;               second_tree3 [134] = 0x72; 
	  second_tree3 [135] = 0xe6;               second_tree3 [136] = 0x71; 
	  second_tree3 [137] = 0x91;               second_tree3 [138] = 0x93; 
	  second_tree3 [139] = 0xa6;               second_tree3 [140] = 0xda; 
	  second_tree3 [141] = 0x92;               second_tree3 [142] = 0x85; 
	  second_tree3 [143] = 0x62;               second_tree3 [144] = 0xf3; 
	  second_tree3 [145] = 0xc5;               second_tree3 [146] = 0xb2; 
	  second_tree3 [147] = 0xa4;               second_tree3 [148] = 0x84; 
	  second_tree3 [149] = 0xba;               second_tree3 [150] = 0x64; 
	  second_tree3 [151] = 0xa5;               second_tree3 [152] = 0xb3; 
	  second_tree3 [153] = 0xd2;               second_tree3 [154] = 0x81; 
	  second_tree3 [155] = 0xe5;               second_tree3 [156] = 0xd3; 
	  second_tree3 [157] = 0xaa;               second_tree3 [158] = 0xc4; 
	  second_tree3 [159] = 0xca;               second_tree3 [160] = 0xf2; 
	  second_tree3 [161] = 0xb1;               second_tree3 [162] = 0xe4; 
	  second_tree3 [163] = 0xd1;               second_tree3 [164] = 0x83; 
	  second_tree3 [165] = 0x63;               second_tree3 [166] = 0xea; 
	  second_tree3 [167] = 0xc3;               second_tree3 [168] = 0xe2; 
	  second_tree3 [169] = 0x82;               second_tree3 [170] = 0xf1; 
	  second_tree3 [171] = 0xa3;               second_tree3 [172] = 0xc2; 
	  second_tree3 [173] = 0xa1;               second_tree3 [174] = 0xc1; 
	  second_tree3 [175] = 0xe3;               second_tree3 [176] = 0xa2; 
	  second_tree3 [177] = 0xe1;               second_tree3 [178] = 0xff; 
	  second_tree3 [179] = 0xff; 
	 
	  // Values above 2 fall back to the last pair, so table 5 uses the third trees; a negative
	  // table matches no branch and builds nothing.
	  if (table > 2)
	    table = 2;
	  
	  if(table == 0)
	  {
		  make_decoder(first_decode, first_tree1, 0, null, 0, 0);
		  make_decoder(second_decode, second_tree1, 0, null, 0, 0);
	  }
	  
	  if(table == 1)
	  {
		  make_decoder(first_decode, first_tree2, 0, null, 0, 0);
		  make_decoder(second_decode, second_tree2, 0, null, 0, 0);
	  }
	  
	  if(table == 2)
	  {
		  make_decoder(first_decode, first_tree3, 0, null, 0, 0);
		  make_decoder(second_decode, second_tree3, 0, null, 0, 0);
	  }
	 
	  
	}
	
	/**
	 * Parses a CIFF (camera image file format) block.
	 * @param offset
	 * @param length
	 * @throws IOException
	 */
	void parse_ciff( int offset, int length ) throws IOException
	{
		// wbi keeps the index read by record 0x102a for use by records 0x0032 and 0x10a9 later in
		// the same directory, so record order matters.
		int tboff, nrecs, i, type, len, roff, aoff;
		int save, wbi = 0;
		
		// The last 4 bytes of a block give the offset of its record table, relative to the block
		// start. Example: offset 26 and length 1000 read at byte 1022, and a value of 900 puts the
		// table at byte 926.
		seek(((offset+length-4)));
		tboff = (fget4(file) + offset);
		seek((tboff));
		// A 2-byte record count is followed by 10-byte records of type, data length and data
		// offset.
		nrecs = fget2(file);
		for (i=0; i < nrecs; i++) 
		{
			type = fget2(file);
			len = fget4(file);
			roff = fget4(file);
			aoff = offset + roff;
			save = pos();
			if (type == 0x080a)
			{
				seek( (aoff));
				file.read(make);
				// model always starts 64 bytes after the maker text, whatever length that text
				// has.
				seek( (aoff+make.length));
				file.read(model);
			}
			
			if (type == 0x102a)
			{
				seek((aoff + 14));
				wbi = fget2(file);
			}
			if (type == 0x102c)
			{
				seek((aoff + 100));
				// Raw readings at bytes 100 and 104 of the record; the 2-byte values after each
				// are skipped.
				camera_red = fget2(file);
				fget2(file);
				camera_blue = fget2(file);
				fget2(file);
			}
			if (type == 0x0032)
			{
				if (byte2String(model).indexOf("Canon EOS D30") != -1)
				{
				seek((aoff + 72));
				camera_red = fget2(file);
		    	// Red becomes second/first and blue becomes first/second; example readings 500
		    	// then 1000 give a red ratio of 2.0.
		    	camera_red = (fget2(file)/camera_red);
			  	camera_blue = fget2(file);
		    	camera_blue /= fget2(file);
			  	// A white-balance index of zero clears both values.
			  	if (wbi == 0) camera_blue = camera_red = 0;
				}
			}
			if (type == 0x10a9)
			{
				// Each index selects an 8-byte group, so wbi 3 reads from aoff+26; red is
				// first/second and blue is second/first.
				seek((aoff + 2 + wbi*8));
				camera_red = fget2(file);
		    	camera_red /= fget2(file);
			  	camera_blue = fget2(file);
		    	camera_blue = fget2(file)/camera_blue;
			}
			if (type == 0x1031)		/* Get the image size */
			{
				seek((aoff+2));
				raw_width = fget2(file);
		    	raw_height = fget2(file);
			}
			if (type == 0x180e)
			{
				seek((aoff));
				timestamp = fget4(file);
			}
			if (type == 0x1835)	/* Get the decoder table */
			{
				seek((aoff));
				System.out.println("INIT TABLES!!");
				init_tables( fget4(file) );
			}
			// Records whose type has high byte 0x28 or 0x30 hold nested blocks with their own
			// record table; the seek(save) after recursion puts the stream back on this table.
			if (type >> 8 == 0x28 || type >> 8 == 0x30)
				parse_ciff ((aoff), len);
			seek(save);
		}
	   
	}
	
	private void rawMinolta() throws IOException
	{
		try{
		int pixel = 0;
		int r = 0, g = 0, b = 0;
		// Computed as long so a large width*height cannot overflow int before the size check.
		long pixels = (long)height * width;
		// Each pixel needs two bytes after the data offset. Example: 2088x1550 is 3,236,400
		// pixels, needing 6,472,800 bytes beyond tiff_data_offset.
		if( height < 0 || width < 0 || tiff_data_offset < 0
				|| pixels * 2 > (long)tell() - tiff_data_offset )
		{
			throw new IOException("Image dimensions exceed file data: " + width + "x" + height);
		}
		// The check above keeps pixels below 2^30, so the int cast and the 10000 extra slots fit.
		image = new RAWImage[(int)pixels + 10000];
		// Cleared first so a second readImage call does not add to the earlier counts.
		for( int h = 0 ; h < 65536 ; h++ )
		{
			histogram[h] = 0;
		}
		seek(tiff_data_offset);
		System.out.println("IMAGE OFFSET : "+tiff_data_offset );
		for(int row = 0 ; row < height ; row++ )
		{
			for( int col = 0 ; col < width ; col ++ )
			{
				
				// Samples are 16-bit in the file's byte order and stored row after row.
				pixel = this.fget2(file);
				if( pixel < histogram.length )
				{
					histogram[pixel]++;
				}
				if( pixel > histogram_max )
				{ 
					histogram_max = pixel;
				}
				// (row << 1 & 14) is twice row mod 8, plus col & 1, giving a cell 0..15; doubling
				// it gives a shift of 0..30. Example: row 3, col 1 gives cell 7, shift 14, code
				// (filters >> 14) & 3. Code 0 fills the red slot, 1 and 3 green, 2 blue.
				if (((filters >> (((row << 1 & 14) + (col & 1)) << 1)) & 3) == 0)
					image[row*width + col] = new RAWImage( pixel, 0, 0);
				
				
				if (((filters >> (((row << 1 & 14) + (col & 1)) << 1)) & 3) == 1)
					image[row*width + col] = new RAWImage( 0, pixel, 0);
				
				
				if (((filters >> (((row << 1 & 14) + (col & 1)) << 1)) & 3) == 2)
					image[row*width + col] = new RAWImage( 0, 0, pixel);
				
				
				if (((filters >> (((row << 1 & 14) + (col & 1)) << 1)) & 3) == 3)
					image[row*width + col] = new RAWImage( 0, pixel, 0);
				
			}
		}
		}catch(Exception e)
		{
			// Any failure is printed and decoding stops, so image keeps whatever pixels were
			// filled and readImage still runs its histogram scan.
			e.printStackTrace();
			
		}
		System.out.println("RAW LOADED");
		
	}
	
	private void rawCanon() throws IOException
	{
		
	}
	
	public RAWLoader( String filename )
	{
		int hlen = 0, fsize = 0;
		byte[] header = new byte[26];
		
		// All decode nodes must exist before parse_ciff can reach init_tables, which writes into
		// them.
		for( int i = 0 ; i < 32 ; i++ )
		{
			first_decode[i] = new decode();
		}

		for( int i = 0 ; i < 512 ; i++ )
		{
			second_decode[i] = new decode();
		}
		
		try {
			file = new FileInputStream(filename);
			// order is still 0 here, so this reads big-endian; both valid markers read the same in
			// either order.
			order = fget2( file );
			// Bytes 2 to 5 give the header length and bytes 6 to 31 the header text checked below.
			hlen = fget4( file );
			file.read(header);
			// Rewind so magic holds the first four bytes; fsize is the file size from tell.
			seek(0);
			fsize = tell();
			magic = fget4(file);
			if(order == 0x4949 || order== 0x4d4d)
			{
				// Only a header containing "HEAPCCDR" is parsed as CIFF, covering the file from
				// hlen to its end.
				if(byte2String(header).indexOf("HEAPCCDR") != -1 )
				{
					parse_ciff(hlen, fsize - hlen);
					seek(hlen);
					raw_type = CANON_RAW;
				}else
				{
					parse_tiff(0);
				}
				// These values are set for every file with a valid byte-order marker, CIFF or not;
				// the raw size read from the file is only printed.
				height = 1550;
				width = 2088;
				colors = 4;
				filters = 0xb4b4b4b4;
				pre_mul[0] = 1.446;
				pre_mul[1] = 1.405;
				pre_mul[2] = 1.016;
				is_canon = true;
				System.out.println("Canon RAW : Width = "+ raw_width + ". Height = "+ raw_height );
				System.out.println("Make = "+ byte2String(make) + ". Model = "+ byte2String(model) );

			}
			 
			// Checked separately from the marker test, so a file could pass both blocks and take
			// the second block's settings.
			if(magic==0x004d524d)
			{
				parse_tiff(48);
				raw_type = MINOLTA_RAW;
				seek(4);
				// The data offset is stored at byte 4, plus 8; it is set after parse_tiff because
				// that call zeroes it.
				tiff_data_offset = this.fget4(file)+8;
				System.out.println("Data begins at : "+tiff_data_offset);
				seek(24);
				raw_height = fget2( file );
				raw_width = fget2( file );
				System.out.println("Minolta RAW : Width = "+ raw_width + ". Height = "+ raw_height );
				System.out.println("Make = "+ byte2String(make) + ". Model = "+ byte2String(model) );
				height = raw_height;
				width = raw_width;
				filters = 0x94949494;
			}
			
			
		} catch (FileNotFoundException e) { 
			// Errors are printed and the constructor returns with whatever fields were already
			// set.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public void readImage()
	{
		// Only MINOLTA_RAW fills image; for other types image stays null.
		if( raw_type == MINOLTA_RAW )
		{
			try{
			rawMinolta();
			}catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		
		if( raw_type == CANON_RAW )
		{
			try{
			rawCanon();
			}catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		
		int count = 0;
		int level = 0;
		// Finds the 98th-percentile level: bins are added until their total reaches 98% of
		// width*height. Example: 100 pixels with 10 in each bin 0..9 passes 98 when bin 9 is
		// added, leaving level and histogram_max at 10. With an empty histogram the loop ends at
		// 65536.
		while( count < 0.980*width*height && level < histogram.length )
		{
			
			count += histogram[level];
			level++;
		}
		
		histogram_max = level;
		
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public RAWImage[] getImage() {
		return image;
	}

	/**
	 * Only parses the header of a fixed path; no pixels are decoded.
	 */
	public static void main(String[] args) {
		new RAWLoader("c:\\CRW_1785.CRW");
	}
	
	/**
	 * Raises histogram_max to the brightest channel of any pixel, undoing the 98% clip so
	 * getBalancedRGB maps the brightest sample to 255; every pixel slot must be filled.
	 */
	public void balanceHistogram()
	{
		for(int row = 0 ; row < height ; row++ )
		{
			for( int col = 0 ; col < width ; col ++ )
			{
				int value = image[row*width + col].getRED();
				if( value > histogram_max )
					histogram_max = value;
				value = image[row*width + col].getGREEN();
				if( value > histogram_max )
					histogram_max = value;
				value = image[row*width + col].getBLUE();
				if( value > histogram_max )
					histogram_max = value;
				
				
				
			}
		}
		
	}

	/**
	 * Replaces each pixel's channels with the average of that channel's nonzero values in the 2x2
	 * block starting at it; zero means the channel is absent. Cells right and below are updated
	 * later in the scan, so each block still reads original mosaic values. Example: a block whose
	 * only nonzero red is 100 gives red 100. The last row and column keep their mosaic values.
	 */
	public void interpolate() {
	if( image != null )
	{
		for(int y = 0 ; y < height - 1 ; y++ )
		{
			for( int x = 0 ; x < width - 1 ; x++ )
			{
				int r = 0, g = 0, b = 0;
				int rc = 0, gc = 0, bc = 0;
				for( int yy = 0 ; yy < 2 ; yy++ )
				{
					for( int xx = 0 ; xx < 2 ; xx++ )
					{
						if( image[(y+yy)*width + (x+xx)].getRED() != 0 )
						{
							r += image[(y+yy)*width + (x+xx)].getRED();
							rc ++;
						}
						if( image[(y+yy)*width + (x+xx)].getGREEN() != 0 )
						{
							g += image[(y+yy)*width + (x+xx)].getGREEN();
							gc ++;
						}
						if( image[(y+yy)*width + (x+xx)].getBLUE() != 0 )
						{
							b += image[(y+yy)*width + (x+xx)].getBLUE();
							bc ++;
						}
					}
				}
				
				image[y*width + x].setRED( (int)(1.0*r/(rc)) );
				image[y*width + x].setGREEN( (int)(1.0*g/(gc)) );
				image[y*width + x].setBLUE( (int)(1.0*b/(bc)) );
			}
		}
	}
	}

	/**
	 * Sums channels over every 20th pixel in both directions to get red/green and blue/green
	 * ratios. All sampled columns are even, so on an uninterpolated mosaic only the colours of
	 * those pattern cells contribute.
	 */
	public void analyzeWB() {
		double gAve = 0.0;
		double bAve = 0.0;
		double rAve = 0.0;
		int count = 0;
		for(int y = 0 ; y < height - 1 ; y +=20)
		{
			for( int x = 0 ; x < width - 1 ; x += 20)
			{
				rAve += image[y*width + x].getRED();
				gAve += image[y*width + x].getGREEN();
				bAve += image[y*width + x].getBLUE();
				count++;
			}
		}
		
		rg = rAve / gAve;
		bg = bAve / gAve;
		System.out.println("r/g = "+rAve/gAve+". b/g = "+bAve/gAve);
	}

	public int getRGB(int x, int y) {
		// Color accepts only 0..255 per channel and throws IllegalArgumentException otherwise, so
		// unscaled 16-bit samples above 255 fail here.
		return new Color( image[y*width+x].getRED(), image[y*width+x].getGREEN(), image[y*width+x].getBLUE() ).getRGB();
	}

	public int getBalancedRGB(int x, int y) {
		// Maps histogram_max to 255 and clamps anything brighter. Example: histogram_max 4000 and
		// red 2000 give 127.
		int r = (int)(1.0*image[y*width+x].getRED() * 255.0 / histogram_max );
		int g = (int)(1.0*image[y*width+x].getGREEN() * 255.0 / histogram_max );
		int b = (int)(1.0*image[y*width+x].getBLUE() * 255.0 / histogram_max);
		if( r > 255 )
		{
			r = 255;
		}
		if( g > 255 )
		{
			g = 255;
		}
		if( b > 255 )
		{
			b = 255;
		}
		return new Color( r, g, b ).getRGB();
	}
	
	public int getWBBalancedRGB( int x, int y )
	{
		// Both ratios zero falls back to plain brightness scaling.
		if( rg == 0 && bg == 0)
		{
			return getBalancedRGB(x,y);
		}
		
	
		
		double lmax = this.histogram_max;

		// Dividing by the larger ratio lowers the full-scale level so the strongest-corrected
		// channel can still reach 255. Example: histogram_max 4000, rg 2.0, bg 0.5 give lmax 2000;
		// samples of 1000 yield red 63, green 127 and blue 255.
		lmax *= 1.0 / Math.max( rg, bg);
		
		int r = (int)(1.0*image[y*width+x].getRED() * 255.0 / lmax * (1.0/rg));
		int g = (int)(1.0*image[y*width+x].getGREEN() * 255.0 / lmax );
		int b = (int)(1.0*image[y*width+x].getBLUE() * 255.0 / lmax * (1.0/bg) );
		if( r > 255 )
		{
			r = 255;
		}
		if( g > 255 )
		{
			g = 255;
		}
		if( b > 255 )
		{
			b = 255;
		}
		return new Color( r, g, b ).getRGB();
	} 
	
}

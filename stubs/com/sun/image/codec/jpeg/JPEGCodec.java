/*
 * Stand-in for the JDK's removed com.sun.image.codec.jpeg.JPEGCodec: makes the encoder that
 * writes through javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return new JPEGImageEncoder(out);
	}
}

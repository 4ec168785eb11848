/*
 * Stand-in for the JDK's removed com.sun.image.codec.jpeg.JPEGEncodeParam: the quality a
 * JPEGImageEncoder writes with.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
	private float quality = 0.75f;

	public float getQuality() {
		return quality;
	}

	/**
	 * quality runs from 0 (smallest file) to 1 (best image). The baseline flag is kept by
	 * javax.imageio, which always writes baseline tables.
	 */
	public void setQuality(float quality, boolean forceBaseline) {
		this.quality = quality;
	}
}

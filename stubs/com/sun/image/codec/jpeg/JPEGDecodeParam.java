/*
 * Stand-in for the JDK's removed com.sun.image.codec.jpeg.JPEGDecodeParam. metadata-extractor
 * names it in an overload of JpegMetadataReader.readMetadata that this program never calls, so
 * it is needed to compile only and has no members.
 */
package com.sun.image.codec.jpeg;

public interface JPEGDecodeParam {
}

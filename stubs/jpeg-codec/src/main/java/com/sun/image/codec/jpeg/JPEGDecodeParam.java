/*
 * A compile-only stand-in for com.sun.image.codec.jpeg.JPEGDecodeParam of the old JDK (gone since Java 7), written
 * from its one caller: metadata-extractor 2.4.0-beta-1's JpegMetadataReader declares readMetadata(JPEGDecodeParam)
 * beside readMetadata(InputStream), and javac needs the type to choose between them. Nothing calls it at run time.
 */
package com.sun.image.codec.jpeg;

/**
 * Empty, unlike the old JDK's interface, which declared the decoding parameters' getters.
 */
public interface JPEGDecodeParam extends Cloneable {
}

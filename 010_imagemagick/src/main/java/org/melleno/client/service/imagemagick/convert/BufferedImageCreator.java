package org.melleno.client.service.imagemagick.convert;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import magick.MagickException;
import magick.MagickImage;

/**
 * Creates a BufferedImage from a MagickImage.
 */
public class BufferedImageCreator {

  /**
   * Image magick writes out byte (color) triplets so three samples.
   */
  private static final int SampleSizeThree = 3;

  /**
   * The image magick color order map BGR returns blue, green and red, in this order. The color order maps specify the
   * format of the pixel data that will be returned when you use one of the dispatchImage or dispatchImageBuffer
   * methods.
   */
  private static final String ReadMagickImageDefaultColorOrderMap = "BGR";

  /**
   * Creates a BufferedImage instance from a MagickImage.
   * 
   * @param image source MagickImage to read
   * @return a newly created BufferedImage
   * @throws MagickException if the creation of the BufferedImage fails on ImageMagick image functions
   */
  public BufferedImage createBufferedImage(MagickImage image) throws MagickException {
    Dimension dim = image.getDimension();
    int size = dim.width * dim.height;
    // We are reading one byte at a time which in the BufferedImage is 1:1 so we need 3 bytes per pixel.
    byte[] pixelBuffer = new byte[size * SampleSizeThree];

    image.dispatchImage(0, 0, dim.width, dim.height, ReadMagickImageDefaultColorOrderMap, // capture blue, green and
        // red
        pixelBuffer); // each pixel will be three bytes

    BufferedImage returnImage = createInterleavedComponentImage(dim.width, dim.height, pixelBuffer);
    return returnImage;
  }

  /**
   * Creates an 8 bit interleave component image from the captured image raw bytes.
   * 
   * @param imageWidth the pixel width of the image
   * @param imageHeight the pixel height of the image
   * @param data the captured raw bytes (always 8 bit per sample)
   * @return a newly created BufferedImage instance
   */
  private BufferedImage createInterleavedComponentImage(int imageWidth, int imageHeight, byte[] data) {

    // Components size in bits of each sample (red, green, blue)
    int[] colorModelBitsPerSample = new int[SampleSizeThree];
    for (int i = 0; i < colorModelBitsPerSample.length; ++i)
      colorModelBitsPerSample[i] = 8;

    // Offsets of the red, green and blue bands within each BGR pixel.
    int[] bandOffsets = new int[SampleSizeThree];
    bandOffsets[0] = 2;
    bandOffsets[1] = 1;
    bandOffsets[2] = 0;

    // Colour space
    ColorSpace colorSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);

    // Create a new ColorModel for the new image.
    ComponentColorModel ccm =
        new ComponentColorModel(colorSpace, colorModelBitsPerSample, false, false,
            Transparency.OPAQUE, DataBuffer.TYPE_BYTE);

    // 24-bit RGB scanlineStride is the same for scanline data.
    int scanlineStride = imageWidth * SampleSizeThree;
    PixelInterleavedSampleModel csm =
        new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, imageWidth, imageHeight, SampleSizeThree,
            scanlineStride, bandOffsets);

    // Calculate dest data buffer
    int bufSize = imageWidth * imageHeight * SampleSizeThree; // All samples must be 3bytes
    DataBuffer dataBuf = new DataBufferByte(data, bufSize);

    // Create a raster and the final image.
    WritableRaster wr = Raster.createWritableRaster(csm, dataBuf, new Point(0, 0));
    return new BufferedImage(ccm, wr, false, null);
  }
}

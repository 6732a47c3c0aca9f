package org.melleno.client.service.imagemagick.convert;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.SampleModel;

import magick.MagickException;
import magick.MagickImage;

import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.service.imagemagick.convert.ColorMapType.StorageType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates ImageMagick images.
 */
public class MagickImageCreator {
  private Logger log = LoggerFactory.getLogger(getClass());

  private MagickHelper magickHelper = new MagickHelper();

  private ColorMapToBufferedImageType colorMapToBufferedImageType = new ColorMapToBufferedImageType();

  /**
   * Checks data buffer class and throws PGException if the cast would produce a ClassCastException.
   * 
   * @param <T> the expected DataBuffer subclass
   * @param buffer the buffer to cast
   * @param dataBufferSubclass expected class for the class of the buffer parameter
   * @return buffer cast as a <code>dataBufferSubclass</code> instance
   */
  private <T> T castDataBuffer(DataBuffer buffer, Class<T> dataBufferSubclass) {
    if (!dataBufferSubclass.isAssignableFrom(buffer.getClass()))
      throw new PGException("Cannot cast DataBuffer of type: " + buffer.getClass() + " to type: "
          + dataBufferSubclass.getCanonicalName());

    return dataBufferSubclass.cast(buffer);
  }

  /**
   * Creates an ImageMagick image from the given buffered image.
   * 
   * @param bufferedImage source BufferedImage
   * @return a new ImageMagick image with the given images pixel information. It is the callers responsibility to
   *         destroy the created image.
   * @throws PGException on ImageMagick image function failure. (Any exception is caught, the ImageMagick
   *         MagickImage is cleaned up and the exception is wrapped in a PGException.)
   */
  public MagickImage createMagickImage(BufferedImage bufferedImage) {
    PGAssert.assertNotNullParameter("bufferedImage", bufferedImage);

    ColorMapType cmType = colorMapToBufferedImageType.getColorMapType(bufferedImage.getType());
    if (cmType == null)
      throw new PGException("No ImageMagick color mapping for BufferedImage of type: " + bufferedImage.getType());
    else {
      PGAssert.assertNotNull(ColorMapType.class.getSimpleName() + ".getColorMap cannot be null",
          cmType.getColorMap());
      PGAssert.assertNotNull(ColorMapType.class.getSimpleName() + ".getStorageType cannot be null",
          cmType.getStorageType());
    }

    MagickImage imageFromBytes = new MagickImage();
    try {
      constituteImage(bufferedImage, imageFromBytes, cmType);

    } catch (Exception anyException) {
      magickHelper.safeDestroyImages(imageFromBytes);
      log.error(anyException.getMessage(), anyException);
      throw new PGException("Failed to create a new ImageMagick image from a BufferedImage. Cause: " + anyException,
          anyException);
    }
    return imageFromBytes;
  }

  /**
   * Sets the BufferedImage pixels in the ImageMagick image object.
   * 
   * @param bufferedImage source BufferedImage
   * @param imageFromBytes destination ImageMagick image instance
   * @param cmType the mapping between the BufferedImage type and the pixel type that will represent the mapping
   * @throws MagickException from the ImageMagick library
   * @throws PGException if the buffer layout or storage type is not supported
   */
  private void constituteImage(BufferedImage bufferedImage, MagickImage imageFromBytes, ColorMapType cmType)
      throws MagickException {
    DataBuffer originalDataBuffer = bufferedImage.getRaster().getDataBuffer();
    if (StorageType.ByteBGR.equals(cmType.getStorageType())) {
      DataBufferByte buf = castDataBuffer(originalDataBuffer, DataBufferByte.class);
      if (buf.getNumBanks() > 1)
        throw new PGException("Expected 1 bank in the " + buf.getClass() + " but the banks were: "
            + buf.getNumBanks());

      byte[] convertedPixels = buf.getData();
      imageFromBytes.constituteImage(bufferedImage.getWidth(), bufferedImage.getHeight(), cmType.getColorMap(),
          convertedPixels);
    } else if (StorageType.IntRGB.equals(cmType.getStorageType())) {
      DataBufferInt buf = castDataBuffer(originalDataBuffer, DataBufferInt.class);
      if (buf.getNumBanks() > 1)
        throw new PGException("Expected 1 bank in the " + buf.getClass() + " but the banks were: "
            + buf.getNumBanks());

      byte[] magickPixels = convertToMagickPixels(bufferedImage, buf);
      imageFromBytes.constituteImage(bufferedImage.getWidth(), bufferedImage.getHeight(), cmType.getColorMap(),
          magickPixels);

    } else {
      throw new PGException("Unknown " + StorageType.class + ": " + cmType.getStorageType());
    }
  }

  /**
   * The ImageMagick pixel data types do not have a one to one mapping with the BufferedImage pixel data types. This
   * code supports one type: TYPE_INT_RGB.
   * 
   * @param bufferedImage source buffered image
   * @param buf the internal pixel array of packed RGB pixels (from the DataBufferInt instance of the BufferedImage)
   * @return unpacked RGB pixel array, one byte per sample, that ImageMagick can handle
   */
  private byte[] convertToMagickPixels(BufferedImage bufferedImage, DataBufferInt buf) {
    int[] convertedPixels = buf.getData();

    if (bufferedImage.getType() != BufferedImage.TYPE_INT_RGB)
      throw new PGException("Unsupported BufferedImage type: " + bufferedImage.getType());

    // TODO consider using java.awt.image.Raster.getPixels(int x, int y, int w, int h, double[] dArray) to keep this
    // part general

    SampleModel sampleModel = bufferedImage.getSampleModel();
    ColorModel colorModel = bufferedImage.getColorModel();

    if (!(colorModel instanceof DirectColorModel)) {
      throw new PGException("Unsupported color model: " + (colorModel != null ? colorModel.getClass() : null));
    }

    DirectColorModel directColorModel = (DirectColorModel) colorModel;

    int numBands = sampleModel.getNumBands();
    if (numBands != 3) {
      throw new PGException("Unsupported number of bands: " + numBands + "  for sample type: "
          + sampleModel.getDataType());
    }

    byte[] magickPixels = new byte[bufferedImage.getWidth() * bufferedImage.getHeight() * numBands];

    // next write position in the unpacked pixel array
    int magickPixelsIndex = 0;

    int redMask = directColorModel.getRedMask();
    int greenMask = directColorModel.getGreenMask();
    int blueMask = directColorModel.getBlueMask();

    int redBitShift = getBitShift(redMask);
    int greenBitShift = getBitShift(greenMask);
    int blueBitShift = getBitShift(blueMask);

    int packedPixel;

    for (int scanline = 0; scanline < bufferedImage.getHeight(); scanline++) {
      int bufferPixelsBaseIndex = scanline * sampleModel.getWidth();
      for (int column = 0; column < bufferedImage.getWidth(); column++) {

        int packedPixelIndex = bufferPixelsBaseIndex + column;
        packedPixel = convertedPixels[packedPixelIndex];

        // unpack red, green and blue into one byte each
        magickPixels[magickPixelsIndex] = (byte) ((packedPixel & redMask) >> redBitShift);
        magickPixelsIndex++;
        magickPixels[magickPixelsIndex] = (byte) ((packedPixel & greenMask) >> greenBitShift);
        magickPixelsIndex++;
        magickPixels[magickPixelsIndex] = (byte) ((packedPixel & blueMask) >> blueBitShift);
        magickPixelsIndex++;
      }
    }
    return magickPixels;
  }

  /**
   * Computes the shift that moves the masked bits down to the lowest byte.
   * 
   * @param bitMask from the packed RGB pixels in BufferedImage.
   * @return number of bits to shift to align the bit mask to byte boundaries
   */
  private int getBitShift(int bitMask) {
    int bitsShifted = 0;
    int nextMask = bitMask;
    while (nextMask > 0) {
      nextMask >>= 8;
      if (nextMask > 0) {
        bitsShifted += 8;
      }
    }
    return bitsShifted;
  }
}

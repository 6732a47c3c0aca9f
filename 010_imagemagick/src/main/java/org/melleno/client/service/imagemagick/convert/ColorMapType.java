package org.melleno.client.service.imagemagick.convert;

/**
 * The ImageMagick pixel order ("BGR", "RGB") and the packing of the samples of one BufferedImage type.
 */
public class ColorMapType {

  /**
   * How the samples of a pixel are packed in the BufferedImage's data buffer.
   */
  public enum StorageType {
    /** One byte a sample, blue, green, red (DataBufferByte). */
    ByteBGR,
    /** One int a pixel, 0xRRGGBB (DataBufferInt). */
    IntRGB
  }

  private final String colorMap;

  private final StorageType storageType;

  public ColorMapType(String colorMap, StorageType storageType) {
    this.colorMap = colorMap;
    this.storageType = storageType;
  }

  public String getColorMap() {
    return colorMap;
  }

  public StorageType getStorageType() {
    return storageType;
  }

  @Override
  public int hashCode() {
    return 31 * (colorMap == null ? 0 : colorMap.hashCode()) + (storageType == null ? 0 : storageType.hashCode());
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ColorMapType))
      return false;
    ColorMapType other = (ColorMapType) obj;
    return (colorMap == null ? other.colorMap == null : colorMap.equals(other.colorMap))
        && storageType == other.storageType;
  }
}

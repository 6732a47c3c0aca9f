package org.melleno.client.service.imagemagick.convert;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * When converting an BufferedImage type to an ImageMagick image we need to know the pixel order and package of bytes.
 * This class describes and configures the mapping.
 */
public class ColorMapToBufferedImageType {

  /**
   * Mapping of the ImageMagick pixel details to the BufferedImage type
   */
  private Map<ColorMapType, Integer> colorMapToType = new HashMap<ColorMapType, Integer>();

  private Map<Integer, ColorMapType> typeToColorMap = new HashMap<Integer, ColorMapType>();

  /**
   * Creates the mapping for the supported BufferedImage types.
   */
  public ColorMapToBufferedImageType() {
    add(new ColorMapType("BGR", ColorMapType.StorageType.ByteBGR), BufferedImage.TYPE_3BYTE_BGR);
    add(new ColorMapType("RGB", ColorMapType.StorageType.IntRGB), BufferedImage.TYPE_INT_RGB);
  }

  private void add(ColorMapType colorMap, int type) {
    colorMapToType.put(colorMap, type);
    typeToColorMap.put(type, colorMap);
  }

  public ColorMapType getColorMapType(int bufferedImageType) {
    return typeToColorMap.get(bufferedImageType);
  }
}

/*
 * XStream converter for ImageOrientation enum values. On writing it stores the constant's name as
 * the element text. On reading it accepts either a nested child element that holds the name, or
 * plain text, which it passes to XStream's own EnumConverter.
 */
package org.melleno.client.core.imaging.dao;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.enums.EnumConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.melleno.client.metadata.ImageOrientation;

public class ImageOrientationConverter implements Converter {

  @SuppressWarnings("unchecked")
  @Override
  public boolean canConvert(Class type) {
    return type.equals(ImageOrientation.class);
  }

  @Override
  public void marshal(Object object, HierarchicalStreamWriter writer,
      MarshallingContext context) {
    Enum< ? > enumValue = (Enum< ? >) object;
    writer.setValue(enumValue.name());
  }

  @SuppressWarnings("unchecked")
  @Override
  public Object unmarshal(HierarchicalStreamReader reader,
      UnmarshallingContext context) {
    Class type = context.getRequiredType();
    // The name is read from the nested child element. moveUp afterwards returns the reader to the
    // enum's own element so that parsing can continue past it.
    if (reader.hasMoreChildren()) {
      reader.moveDown();
      Enum< ? > enumValue = Enum.valueOf(type, reader.getValue());
      reader.moveUp();
      return enumValue;
    } else {
      // With no child element, the text is the name itself, so XStream's stock enum handling reads
      // it.
      return new EnumConverter().unmarshal(reader, context);
    }
  }
}

/*
 * Persistent row holding one image's spec. The four sizes are kept as separate fields, and the
 * rest of the ImageSpec is stored as XStream XML in descriptors. fromImageSpec copies the sizes
 * into the fields and serializes the remainder with those sizes and lastEdited left out.
 * toImageSpec parses the XML back and then restores the sizes from the fields. Changes to which
 * fields are omitted must therefore be matched by what toImageSpec sets afterwards.
 */
package org.melleno.client.core.imaging.dao;

import com.thoughtworks.xstream.XStream;

import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.core.imaging.ImageSpec;
import org.melleno.client.model.persistence.PersistentBase;

public class ImageSpecData extends PersistentBase {

  private long imageId;
  private int originalWidth;
  private int originalHeight;
  private int editedWidth;
  private int editedHeight;
  /**
   * XML of the ImageSpec without its four sizes and lastEdited. It is null until fromImageSpec has
   * been given a non-null spec.
   */
  private String descriptors;


  public ImageSpecData() {
  }

  public ImageSpec toImageSpec() {
    XStream xstream = new XStream();
    // The orientation converter lets enum values be read whether the XML holds them as plain text
    // or as a nested element.
    xstream.registerConverter(new ImageOrientationConverter());
    ImageSpec spec  = (ImageSpec) xstream.fromXML(descriptors);
    // The sizes are omitted from the XML when it is written, so they must be set here from the
    // fields.
    spec.setOriginalWidth(originalWidth);
    spec.setOriginalHeight(originalHeight);
    spec.setEditedWidth(editedWidth);
    spec.setEditedHeight(editedHeight);
    return spec;
  }

  public ImageSpecData fromImageSpec(IImageSpec spec) {
    // A null spec changes nothing, and the row keeps its previous sizes and XML.
    if (spec == null) {
      return this;
    }
    setOriginalWidth(spec.getOriginalWidth());
    setOriginalHeight(spec.getOriginalHeight());
    setEditedWidth(spec.getEditedWidth());
    setEditedHeight(spec.getEditedHeight());

    XStream xstream = new XStream();
    // These values are redundant to their respective column values
    xstream.omitField(ImageSpec.class, "originalWidth");
    xstream.omitField(ImageSpec.class, "originalHeight");
    xstream.omitField(ImageSpec.class, "editedWidth");
    xstream.omitField(ImageSpec.class, "editedHeight");
    // Don't persist last edited info
    xstream.omitField(ImageSpec.class, "lastEdited");
    setDescriptors(xstream.toXML(spec));
    return this;
  }


  public long getImageId() {
    return imageId;
  }


  public void setImageId(long imageId) {
    this.imageId = imageId;
  }


  public int getOriginalWidth() {
    return originalWidth;
  }


  public void setOriginalWidth(int originalWidth) {
    this.originalWidth = originalWidth;
  }


  public int getOriginalHeight() {
    return originalHeight;
  }


  public void setOriginalHeight(int originalHeight) {
    this.originalHeight = originalHeight;
  }


  public int getEditedWidth() {
    return editedWidth;
  }


  public void setEditedWidth(int editedWidth) {
    this.editedWidth = editedWidth;
  }


  public int getEditedHeight() {
    return editedHeight;
  }


  public void setEditedHeight(int editedHeight) {
    this.editedHeight = editedHeight;
  }


  public String getDescriptors() {
    return descriptors;
  }


  public void setDescriptors(String descriptors) {
    this.descriptors = descriptors;
  }
}

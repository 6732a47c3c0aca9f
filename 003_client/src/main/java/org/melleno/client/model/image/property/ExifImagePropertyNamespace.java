/*
 * Exposes the Exif part of the metadata as a property namespace: the constructor asks
 * ImagePropertyNamespaceHelper for properties restricted by ImageMetadataNamespace.EXIF and stores
 * the array once, and getProperties returns that same array.
 */
package org.melleno.client.model.image.property;

import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.metadata.ImageMetadataNamespace;

public class ExifImagePropertyNamespace implements IImagePropertyNamespace {
    public static final String ID = "Exif";

    private IImageProperty[] properties;

    public ExifImagePropertyNamespace(IImageMetadata metadata) {
        loadProperties(metadata);
    }

    private void loadProperties(IImageMetadata metadata) {
        properties = new ImagePropertyNamespaceHelper().createImageProperties(this, ImageMetadataNamespace.EXIF, metadata);
    }

    @Override
    public String getNamespaceId() {
        return ID;
    }

    @Override
    public IImageProperty[] getProperties() {
        return properties;
    }
}

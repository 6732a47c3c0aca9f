/*
 * Exposes image metadata as an "All" property namespace: the constructor asks
 * ImagePropertyNamespaceHelper for properties with a null namespace argument and stores the
 * resulting array once, and getProperties returns that same array.
 */
package org.melleno.client.model.image.property;

import org.melleno.client.metadata.IImageMetadata;

public class AllMetadataImagePropertyNamespace implements IImagePropertyNamespace {
    public static final String ID = "All";

    private IImageProperty[] properties;

    public AllMetadataImagePropertyNamespace(IImageMetadata metadata) {
        loadProperties(metadata);
    }

    private void loadProperties(IImageMetadata metadata) {
        properties = new ImagePropertyNamespaceHelper().createImageProperties(this, null, metadata);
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

/*
 * Holds the IPTC properties of one image, built once in the constructor from the metadata tags in
 * the IPTC metadata namespace. Later calls to getProperties return that same array without
 * rereading the metadata.
 */
package org.melleno.client.model.image.property;

import org.melleno.client.common.PGAssert;
import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.metadata.ImageMetadataNamespace;

/**
 * {@link IImagePropertyNamespace} implementation for IPTC image properties - these are loaded up-front.
 */
public class IptcImagePropertyNamespace implements IImagePropertyNamespace {
    
    public static final String ID = "IPTC";

    /**
     * Set during construction from the helper, which returns an array rather than null, possibly
     * an empty one.
     */
    private IImageProperty[] properties;
    
    public IptcImagePropertyNamespace(IImageMetadata metadata) {
        super();
        
        PGAssert.assertNotNullParameter("metadata", metadata);
        
        loadProperties(metadata);
    }

    private void loadProperties(IImageMetadata metadata) {
        // Passing this makes the namespace the parent of each created property.
        IImageProperty[] properties = new ImagePropertyNamespaceHelper().createImageProperties(this, ImageMetadataNamespace.IPTC, metadata);
        this.properties = properties;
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

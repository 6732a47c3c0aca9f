/*
 * Looks up property namespaces by id and turns image metadata tags into property arrays for
 * namespace implementations. createImageProperties reads every tag from the metadata, keeps those
 * in the requested metadata namespace, converts each value to display text and wraps it in a
 * DbImageProperty owned by the given parent namespace. No state is kept between calls; each call
 * builds its own value converter.
 */
package org.melleno.client.model.image.property;

import java.util.ArrayList;
import java.util.List;

import org.melleno.client.common.PGAssert;
import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.metadata.IImageMetadataNamespace;
import org.melleno.client.metadata.IImageMetadataTag;
import org.melleno.client.model.image.metadata.ImageMetadataDisplayableValueConverter;

/**
 * Provides shared functionality to {@link IImagePropertyNamespace} implementations.
 */
public class ImagePropertyNamespaceHelper {

    /**
     * Linear scan that returns the first namespace whose id equals namespaceId, so with duplicate
     * ids the earlier one wins; null entries are skipped, and a null array, null id or no match
     * yields null.
     */
    public IImagePropertyNamespace findPropertyNamespace(String namespaceId, IImagePropertyNamespace[] namespaces) {
        if (namespaces == null) {
            return null;
        }
        if (namespaceId == null) {
            // return null if namespaceId is null
            return null;
        }
        for (IImagePropertyNamespace namespace : namespaces) {
            if (namespace == null) {
                continue;
            }
            if (namespaceId.equals(namespace.getNamespaceId())) {
                return namespace;
            }
        }
        return null;
    }
    
    /**
     * Tags keep the order listTags returns them in, minus skipped nulls and tags from other
     * namespaces.
     */
    public IImageProperty[] createImageProperties(IImagePropertyNamespace parentNamespace, IImageMetadataNamespace tagNamespace, IImageMetadata metadata) {
        PGAssert.assertNotNullParameter("parentNamespace", parentNamespace);
        PGAssert.assertNotNullParameter("metadata", metadata);
        
        IImageMetadataTag[] tags = metadata.listTags();
        List<IImageProperty> propertiesList = new ArrayList<IImageProperty>();
        if (tags != null) {
            ImageMetadataDisplayableValueConverter displayableValueConverter = new ImageMetadataDisplayableValueConverter();
            for (IImageMetadataTag tag : tags) {
                if (tag == null) {
                    continue;
                }
                // A null tagNamespace disables filtering, so every non-null tag becomes a
                // property.
                if ((tagNamespace == null) || (tagNamespace.equals(tag.getNamespace()))) {
                    String displayableValue = displayableValueConverter.getDisplayableValue(metadata, tag);
                    propertiesList.add(new DbImageProperty(parentNamespace, tag.getName(), displayableValue));
                }
            }
        }
        // Returns an empty array, never null, when listTags gives null or no tag matches.
        return propertiesList.toArray(new IImageProperty[0]);
    }
}

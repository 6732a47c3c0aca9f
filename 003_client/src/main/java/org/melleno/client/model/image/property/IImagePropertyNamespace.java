/*
 * A group of image properties identified by a namespace ID string.
 */
package org.melleno.client.model.image.property;

public interface IImagePropertyNamespace {
    String getNamespaceId();

    IImageProperty[] getProperties();
}

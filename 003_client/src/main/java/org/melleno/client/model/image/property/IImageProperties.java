/*
 * Gives access to all of an image's property namespaces as an array.
 */
package org.melleno.client.model.image.property;

public interface IImageProperties {
    public abstract IImagePropertyNamespace[] getNamespaces();
}

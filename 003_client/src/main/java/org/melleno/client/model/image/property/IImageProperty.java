/*
 * A single named property value, together with the namespace it belongs to.
 */
package org.melleno.client.model.image.property;

public interface IImageProperty {
    String getName();

    String getValue();

    IImagePropertyNamespace getNamespace();
}

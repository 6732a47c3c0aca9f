/*
 * Immutable holder of one image property: the constructor fixes namespace, name and value, and the
 * three getters return them as given.
 */
package org.melleno.client.model.image.property;

/**
 * A named value of an image, shown in the namespace it belongs to.
 */
public class DbImageProperty implements IImageProperty {
    private final IImagePropertyNamespace namespace;

    private final String name;

    private final String value;

    /**
     * The values are stored without checks, so a null argument comes back as null from its getter.
     */
    public DbImageProperty(IImagePropertyNamespace namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public IImagePropertyNamespace getNamespace() {
        return namespace;
    }
}

/*
 * An add-on type whose ID constant is checked to decide whether lens properties appear.
 */
package org.melleno.client.model.image.property;

import org.melleno.client.addon.IAddOn;

public interface ILensMetadataAddOn extends IAddOn {
    public static final String ID = "org.melleno.addon.metadata.Lens";
}

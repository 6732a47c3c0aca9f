package org.melleno.client.ui.imaging.imageeditor.editmode;

import org.melleno.client.core.imaging.IImageSpec;

public interface ImageSpecApplier {
    /**
     * Applies an image operation to the given spec.
     */
    void apply(IImageSpec spec);
}

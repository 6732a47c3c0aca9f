package org.melleno.client.ui.imaging.imageeditor.editmode;

import org.melleno.client.core.imaging.IImageSpec;

/**
 * Behavior of an edit mode apart from input handling: transforming and
 *  retrieving image specs and reacting to activation.
 */
public interface EditModeHandler {

    /**
     * Customize the image specification as necessary.
     */
    IImageSpec transformSpec(IImageSpec spec);

    /**
     * Retrieve the editor's working image spec.
     */
    IImageSpec getWorkingSpec();

    /**
     * Retrieve the handler's most current image spec state.
     */
    IImageSpec getCurrentSpec();

    /**
     * Adapt the mode to the given image specification as necessary.
     */
    IImageSpec adaptToImageSpec(IImageSpec spec);
    
    /**
     * Called when the mode is activated.
     */
    void onActivate();
    
    /**
     * Called when the mode is deactivated.
     */
    void onDeactivate();
    
    /**
     * @return true if this mode is busy.
     */
    boolean isBusy();

    /**
     * @return The image spec used as input to this mode.
     */
    IImageSpec getInputSpec();
}

package org.melleno.client.ui.imaging.imageeditor.editmode;

import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneGeometry;
import org.melleno.client.ui.infrastructure.imagepane.overlays.IImagePaneOverlay;

public abstract class EditMode {
    protected ImageSpecApplier applier;
    protected EditModeHandler handler;
    protected EditModeInputHandler inputHandler;
    protected IImagePaneOverlay overlay;
    protected ImagePaneGeometry.State geometryState;

    /**
     * Applies this mode to the given base image spec.
     */
    public abstract void applySpec(IImageSpec baseImageSpec);

    /**
     * @return Returns the applier.
     */
    public ImageSpecApplier getApplier() {
        return applier;
    }

    /**
     * @return Returns the handler.
     */
    public EditModeHandler getHandler() {
        return handler;
    }

    /**
     * @return Returns the inputHandler.
     */
    public EditModeInputHandler getInputHandler() {
        return inputHandler;
    }

    /**
     * @return Returns the overlay.
     */
    public IImagePaneOverlay getOverlay() {
        return overlay;
    }

    /**
     * @return Returns the geometryState.
     */
    public ImagePaneGeometry.State getGeometryState() {
        return geometryState;
    }

    protected EditMode() {
        // Do Nothing
    }

    /**
     * @param geometryState
     *            The geometryState to set.
     */
    public void setGeometryState(ImagePaneGeometry.State geometryState) {
        this.geometryState = geometryState;
    }
}

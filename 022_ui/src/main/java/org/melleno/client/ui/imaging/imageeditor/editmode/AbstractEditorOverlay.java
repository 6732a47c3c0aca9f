/*
 * Base for editor overlays that gives subclasses the coordinate mapper of the shared
 * ImageEditorController instance.
 */
package org.melleno.client.ui.imaging.imageeditor.editmode;

import org.melleno.client.ui.imaging.imageeditor.ImageEditorController;
import org.melleno.client.ui.imaging.imageeditor.ImageEditorCoordinateMapper;
import org.melleno.client.ui.infrastructure.imagepane.overlays.IImagePaneOverlay;

/**
 * Base class for image editor overlays.
 */
public abstract class AbstractEditorOverlay implements IImagePaneOverlay {

    /**
     * Looked up on every call, so it returns whatever mapper the controller holds at that moment.
     */
    protected static ImageEditorCoordinateMapper getCoordinateMapper() {
        return ImageEditorController.getInstance().getCoordinateMapper();
    }
}

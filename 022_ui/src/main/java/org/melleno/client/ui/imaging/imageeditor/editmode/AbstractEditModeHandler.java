package org.melleno.client.ui.imaging.imageeditor.editmode;

import java.awt.geom.Point2D;

import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.ui.imaging.imageeditor.IImageEditorController;
import org.melleno.client.ui.imaging.imageeditor.ImageEditorController;
import org.melleno.client.ui.imaging.imageeditor.ImageEditorCoordinateMapper;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneController;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneGeometry;
import org.melleno.client.ui.infrastructure.imagepane.overlays.IImagePaneOverlay;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for edit mode handlers.
 */
public abstract class AbstractEditModeHandler implements EditModeHandler {
    private Logger logger = LoggerFactory.getLogger(getClass());

    protected EditMode editMode;

    public AbstractEditModeHandler(EditMode editMode) {
        this.editMode = editMode;
    }

    protected ImageSpecApplier getSpecApplier() {
        return editMode.getApplier();
    }

    public final void repaintImagePane() {
        getPaneController().getImagePaneAggregate().repaint();
    }

    protected final void repaintControls() {
        getPaneController().repaintControlsOverlay();
    }

    /**
     * @return The image pane controller
     */
    protected final ImagePaneController getPaneController() {
        ImageEditorController imageEditorController = ImageEditorController.getInstance();
        ImagePaneController imagePaneController = imageEditorController.getImagePaneController();
        return imagePaneController;
    }

    /**
     * @return The image editor's bi-directional coordinate mapper.
     */
    protected final ImageEditorCoordinateMapper getCoordinateMapper() {
        ImageEditorController ctlr = ImageEditorController.getInstance();
        return ctlr.getCoordinateMapper();
    }

    /**
     * Utility called to retrieve the 'current' image to which the specs are
     *  being applied.
     */
    protected final IImageSpec getCommittedImageSpec() {
        ImageEditorController ctlr = ImageEditorController.getInstance();
        return ctlr.getCommittedImageSpec();
    }

    /**
     * @return The editor's working image spec.
     */
    protected final IImageSpec getWorkingImageSpec() {
        ImageEditorController ctlr = ImageEditorController.getInstance();
        return ctlr.getWorkingImageSpec();
    }

    /**
     * Intended to override.
     */
    @Override
    public IImageSpec getInputSpec() {
        return getWorkingImageSpec();
    }

    /**
     * Called to push the current (stateful) image spec to the editor as its
     *  working image spec.
     */
    protected final void updateWorkingSpec(IImageSpec spec) {
        ImageEditorController ctlr = ImageEditorController.getInstance();
        ctlr.updateWorkingImageSpec(spec);
    }

    /**
     * Called anytime the actual image needs to be re-rendered.
     */
    protected final void rerenderAndRepaint() {
        ImageEditorController ctlr = ImageEditorController.getInstance();
        ctlr.rerenderAndRepaint();
    }

    /**
     * Default behavior is to fit the geometry to the spec's edited dimensions
     *  when they differ from the current image dimensions.
     */
    @Override
    public IImageSpec adaptToImageSpec(IImageSpec spec) {
        ImagePaneGeometry geometry = getImagePaneGeometry();
        Point2D imageDimensions = geometry.getImageDimensions();
        int w = spec.getEditedWidth();
        int h = spec.getEditedHeight();
        boolean resolutionChanged = imageDimensions.getX() != w || imageDimensions.getY() != h;
        if (resolutionChanged) {
            logger.trace("Adapting geometry to changed image dimensions.");
            ImagePaneGeometry adapted = new ImagePaneGeometry(geometry);
            adapted.setImageDimensions(w, h);
            adapted.zoomToFit();
            geometry.setState(adapted.getState());
        }
        return spec;
    }

    /**
     * Default behavior is not busy.
     */
    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public void onActivate() {
        // Do nothing by default.
    }

    /**
     * Do nothing by default.
     */
    @Override
    public void onDeactivate() {
        // Do nothing by default.
    }

    /**
     * Do nothing by default.
     */
    @Override
    public IImageSpec transformSpec(IImageSpec spec) {
        return spec;
    }

    /**
     * @return The image editor controller singleton
     */
    private static IImageEditorController getController() {
        ImageEditorController ctlr = ImageEditorController.getInstance();
        return ctlr;
    }

    /**
     * @return The image pane geometry managed by the image editor ctlr
     */
    protected final ImagePaneGeometry getImagePaneGeometry() {
        ImageEditorController ctlr = ImageEditorController.getInstance();
        ImagePaneGeometry geometry = ctlr.getImagePaneGeometry();
        return geometry;
    }

    /**
     * @return The current working image spec managed by the image editor
     */
    @Override
    public IImageSpec getWorkingSpec() {
        ImageEditorController editorCtlr = ImageEditorController.getInstance();
        IImageSpec workingSpec = editorCtlr.getWorkingImageSpec();
        return workingSpec;
    }

    @Override
    public IImageSpec getCurrentSpec() {
        IImageSpec currentSpec = getWorkingImageSpec();
        return currentSpec;
    }

    /**
     * @return the current overlay
     */
    private IImagePaneOverlay getOverlay() {
        return editMode.getOverlay();
    }

    public final void requestCancel() {
        ImageEditorController ctlr = ImageEditorController.getInstance();
        ctlr.requestCancelMode();
    }

    public final void requestComplete() {
        ImageEditorController ctlr = ImageEditorController.getInstance();
        ctlr.requestCompleteMode();
    }

    public final void commitSpec(IImageSpec transformedSpec, String undoEntry) {
        ImageEditorController ctlr = ImageEditorController.getInstance();
        ctlr.commitImageSpec(transformedSpec, undoEntry);
    }
}

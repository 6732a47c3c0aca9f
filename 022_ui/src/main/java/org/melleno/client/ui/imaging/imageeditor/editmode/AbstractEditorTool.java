/*
 * Base for editor tools that plug into the image pane's chainable input handling, with the editor
 * controller's parent input handler as their parent. Every collaborator except the edit mode is
 * fetched from the ImageEditorController singleton, so that instance must exist before any tool is
 * built. The applier and handler come from the EditMode passed in. Helpers turn mouse events into
 * pane or original-image points and set the pane cursor.
 */
package org.melleno.client.ui.imaging.imageeditor.editmode;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import org.melleno.client.ui.imaging.imageeditor.ImageEditorController;
import org.melleno.client.ui.imaging.imageeditor.ImageEditorCoordinateMapper;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneController;
import org.melleno.client.ui.infrastructure.imagepane.input.AbstractChainableImagePaneInputHandler;
import org.melleno.client.ui.infrastructure.imagepane.input.IImagePaneInputHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see IImagePaneInputHandler
 * @see AbstractChainableImagePaneInputHandler
 */
public abstract class AbstractEditorTool
        extends AbstractChainableImagePaneInputHandler
        implements EditModeInputHandler {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    protected EditMode editMode;

    public AbstractEditorTool(EditMode editMode) {
        // The super call must come first, so parent handler and pane controller are obtained
        // through static helpers rather than instance state.
        super(getParentInputHandler(), getPaneController());
        this.editMode = editMode;
    }

    private static IImagePaneInputHandler getParentInputHandler() {
        IImagePaneInputHandler handler = ImageEditorController.getInstance().getParentInputHandler();
        return handler;
    }

    protected static ImagePaneController getPaneController() {
        ImageEditorController editorCtlr = ImageEditorController.getInstance();
        ImagePaneController paneController = editorCtlr.getImagePaneController();
        return paneController;
    }

    protected static ImageEditorCoordinateMapper getCoordinateMapper() {
        ImageEditorController ctlr = ImageEditorController.getInstance();
        ImageEditorCoordinateMapper coordinateMapper = ctlr.getCoordinateMapper();
        return coordinateMapper;
    }

    protected final Point toOriginalPoint(MouseEvent event) {
        ImageEditorController ctlr = ImageEditorController.getInstance();
        ImageEditorCoordinateMapper mapper = ctlr.getCoordinateMapper();
        Point2D.Double point = new Point2D.Double(event.getX(), event.getY());
        point = mapper.mapPaneToOriginalImage(point);
        // The int casts truncate toward zero, so an image point of (12.7, -0.4) becomes (12, 0).
        Point seedPoint = new Point((int)point.x, (int)point.y);
        return seedPoint;
    }
    
    
    

    /**
     * Raw event coordinates, with no mapping through the coordinate mapper.
     */
    protected static Point toPanePoint(MouseEvent event) {
        Point imagePoint = new Point(event.getX(), event.getY());
        return imagePoint;
    }

    protected static void setCursor(Cursor cursor) {
        ImagePaneController paneController = getPaneController();
        paneController.setCursor(cursor);
    }

    protected final ImageSpecApplier getApplier() {
        ImageSpecApplier applier = editMode.getApplier();
        return applier;
    }

    @Override
    public EditModeHandler getHandler() {
        EditModeHandler handler = editMode.getHandler();
        return handler;
    }
}

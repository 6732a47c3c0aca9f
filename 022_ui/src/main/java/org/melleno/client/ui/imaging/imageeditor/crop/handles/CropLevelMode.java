package org.melleno.client.ui.imaging.imageeditor.crop.handles;

import java.awt.geom.Point2D;

import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.service.imaging.RectangleBounds;
import org.melleno.client.ui.imaging.imageeditor.editmode.EditMode;

/**
 * The crop and level edit mode. It holds the crop selection, in original image coordinates,
 * and the state of the handle operation the {@link CropSelectionMouseTool} carries out, in pane
 * coordinates. The {@link CropEditorController} applies the selection to the image spec.
 */
public final class CropLevelMode extends EditMode {

	private static final CropLevelMode instance = new CropLevelMode();

	private RectangleBounds selection;
	private Point2D.Double selectionStart;
	private Point2D.Double anchorPoint;
	private RectangleBounds pendingBounds;
	private HandlePosition activeHandle = HandlePosition.NONE;
	private boolean dragging;
	private boolean creating;
	private boolean moving;
	private boolean resizing;
	private boolean rotating;

	public static CropLevelMode getInstance() {
		return instance;
	}

	private CropLevelMode() {
		handler = new CropEditorController(this);
		inputHandler = new CropSelectionMouseTool(this);
		overlay = new CropSelectionOverlay(this);
	}

	/**
	 * Starts over from the crop of the given spec: it becomes the selection.
	 */
	@Override
	public void applySpec(IImageSpec baseImageSpec) {
		resetHandleState();
		selection = baseImageSpec.getCropBounds();
	}

	public CropEditorController getController() {
		return (CropEditorController) handler;
	}

	/**
	 * @return true while a selection is being created, moved, resized or rotated
	 */
	public boolean isBusy() {
		return dragging || creating || moving || resizing || rotating;
	}

	/**
	 * Ends the handle operation: the selection stays as it is.
	 */
	public void resetHandleState() {
		dragging = false;
		creating = false;
		moving = false;
		resizing = false;
		rotating = false;
		activeHandle = HandlePosition.NONE;
		selectionStart = null;
		anchorPoint = null;
		pendingBounds = null;
	}

	/**
	 * @return the crop selection in original image coordinates, null if there is none
	 */
	public RectangleBounds getSelection() {
		return selection;
	}

	public void setSelection(RectangleBounds selection) {
		this.selection = selection;
	}

	/**
	 * @return the pane point where the creation of a new selection started
	 */
	public Point2D.Double getSelectionStart() {
		return selectionStart;
	}

	public void setSelectionStart(Point2D.Double selectionStart) {
		this.selectionStart = selectionStart;
	}

	/**
	 * @return the pane point where the handle operation started
	 */
	public Point2D.Double getAnchorPoint() {
		return anchorPoint;
	}

	public void setAnchorPoint(Point2D.Double anchorPoint) {
		this.anchorPoint = anchorPoint;
	}

	/**
	 * @return the selection as the handle operation changes it, in pane coordinates
	 */
	public RectangleBounds getPendingBounds() {
		return pendingBounds;
	}

	public void setPendingBounds(RectangleBounds pendingBounds) {
		this.pendingBounds = pendingBounds;
	}

	public HandlePosition getActiveHandle() {
		return activeHandle;
	}

	public void setActiveHandle(HandlePosition activeHandle) {
		this.activeHandle = activeHandle;
	}

	public boolean isDragging() {
		return dragging;
	}

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	public boolean isCreating() {
		return creating;
	}

	public void setCreating(boolean creating) {
		this.creating = creating;
	}

	public boolean isMoving() {
		return moving;
	}

	public void setMoving(boolean moving) {
		this.moving = moving;
	}

	public boolean isResizing() {
		return resizing;
	}

	public void setResizing(boolean resizing) {
		this.resizing = resizing;
	}

	public boolean isRotating() {
		return rotating;
	}

	public void setRotating(boolean rotating) {
		this.rotating = rotating;
	}
}

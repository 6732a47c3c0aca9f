package org.melleno.client.ui.imaging.imageeditor.editmode.brush;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import org.melleno.client.core.imaging.BrushStroke;
import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.core.imaging.ImageSpecEditor;
import org.melleno.client.ui.imaging.imageeditor.ImageEditorController;
import org.melleno.client.ui.imaging.imageeditor.editmode.AbstractEditorTool;
import org.melleno.client.ui.imaging.imageeditor.editmode.EditMode;

/**
 * Paints brush strokes: a stroke follows the mouse while the button is held, showing on the
 * working spec, and is committed when the button is released. Enter completes the mode.
 */
public abstract class BrushTool extends AbstractEditorTool {

	private final BrushSettings settings;
	private final String strokeName;
	private IImageSpec strokeBase;
	private BrushStroke stroke;

	protected BrushTool(EditMode editMode, BrushSettings settings, String strokeName) {
		super(editMode);
		this.settings = settings;
		this.strokeName = strokeName;
	}

	/**
	 * @param start the first point of the stroke in original image coordinates
	 * @param radius the brush radius in original image pixels
	 * @return a stroke without points, null if none can be painted from there
	 */
	protected abstract BrushStroke createStroke(Point2D.Double start, double radius);

	protected final BrushSettings getSettings() {
		return settings;
	}

	/**
	 * @return true while a stroke is being painted
	 */
	public final boolean isPainting() {
		return stroke != null;
	}

	protected static Point2D.Double toOriginal(MouseEvent event) {
		return getCoordinateMapper().mapPaneToOriginalImage(new Point2D.Double(event.getX(), event.getY()));
	}

	@Override
	public void mousePressed(MouseEvent event) {
		if (event.getButton() != MouseEvent.BUTTON1) {
			super.mousePressed(event);
			return;
		}
		Point2D.Double start = toOriginal(event);
		stroke = createStroke(start, getCoordinateMapper().paneToImage(settings.getSize()));
		if (stroke != null) {
			strokeBase = ImageEditorController.getInstance().getWorkingImageSpec();
			paintTo(start);
		}
	}

	@Override
	public void mouseDragged(MouseEvent event) {
		if (stroke != null) {
			paintTo(toOriginal(event));
		}
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		if (stroke == null) {
			return;
		}
		ImageEditorController controller = ImageEditorController.getInstance();
		stroke = null;
		controller.commitImageSpec(controller.getWorkingImageSpec(), strokeName);
	}

	private void paintTo(Point2D.Double point) {
		stroke = stroke.extendTo(point.x, point.y);
		ImageEditorController controller = ImageEditorController.getInstance();
		controller.updateWorkingImageSpec(new ImageSpecEditor(strokeBase).addBrushStroke(stroke));
		controller.rerenderAndRepaint();
	}

	@Override
	public boolean handleKeyPressed(char keyChar, int keyCode) {
		if (keyChar == '\r') {
			ImageEditorController.getInstance().requestCompleteMode();
			return true;
		}
		return super.handleKeyPressed(keyChar, keyCode);
	}
}

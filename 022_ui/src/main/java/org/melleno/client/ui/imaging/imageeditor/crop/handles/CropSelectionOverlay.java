/*
 * Paints the crop overlay on each pane repaint. While a handle operation runs, its pending bounds,
 * already in pane coordinates, are drawn as they are; otherwise the mode's selection is mapped
 * from original image coordinates into the pane. The part of the image outside the selection is
 * filled with a half-transparent black, then the outline and four square corner handles are drawn
 * in white.
 */
package org.melleno.client.ui.imaging.imageeditor.crop.handles;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Area;
import java.awt.geom.Point2D;

import org.melleno.client.service.imaging.RectangleBounds;
import org.melleno.client.ui.imaging.imageeditor.ImageEditorController;
import org.melleno.client.ui.imaging.imageeditor.editmode.AbstractEditorOverlay;

/**
 * Draws the crop selection over the image: the image outside it dimmed, its outline and its
 * corner handles.
 */
final class CropSelectionOverlay extends AbstractEditorOverlay {

	/**
	 * An alpha of 128 out of 255 dims the image outside the selection to about half.
	 */
	private static final Color shade = new Color(0, 0, 0, 128);
	private static final int handleSize = 6;

	private final CropLevelMode mode;

	CropSelectionOverlay(CropLevelMode mode) {
		this.mode = mode;
	}

	@Override
	public void paintOverlay(Graphics2D graphics2D) {
		RectangleBounds bounds = mode.getPendingBounds();
		if (bounds == null) {
			bounds = getCoordinateMapper().mapOriginalImageToPane(mode.getSelection());
		}
		// With neither pending bounds nor a mapped selection there is nothing to draw, so the
		// image stays undimmed.
		if (bounds == null) {
			return;
		}
		RectangleBounds image = ImageEditorController.getInstance().getImagePaneGeometry().getImageInPane();
		Polygon selection = new Polygon(bounds.getXPoints(), bounds.getYPoints(), 4);
		// Both shapes are built from four corner points, so the dimmed area is the image
		// quadrilateral minus the selection quadrilateral, whatever their orientation.
		Area outside = new Area(new Polygon(image.getXPoints(), image.getYPoints(), 4));
		outside.subtract(new Area(selection));
		graphics2D.setColor(shade);
		graphics2D.fill(outside);
		graphics2D.setColor(Color.WHITE);
		graphics2D.draw(selection);
		Point2D.Double[] corners = { bounds.getUpperLeft(), bounds.getUpperRight(), bounds.getLowerRight(), bounds.getLowerLeft() };
		for (int i = 0; i < corners.length; i++) {
			// Each handle is centred on its corner after truncating to int: a corner at (100.7,
			// 50.2) gives a 6 by 6 square from (97, 47).
			graphics2D.fillRect((int) corners[i].x - handleSize / 2, (int) corners[i].y - handleSize / 2, handleSize, handleSize);
		}
	}
}

package org.melleno.client.ui.imaging.imageeditor.editmode.brush.clone;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import org.melleno.client.core.imaging.BrushStroke;
import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.ui.imaging.imageeditor.editmode.EditMode;
import org.melleno.client.ui.imaging.imageeditor.editmode.brush.BrushHandler;
import org.melleno.client.ui.imaging.imageeditor.editmode.brush.BrushSettings;
import org.melleno.client.ui.imaging.imageeditor.editmode.brush.BrushTool;
import org.melleno.client.ui.infrastructure.imagepane.overlays.NullImagePaneOverlay;

/**
 * The clone brush mode: Ctrl+click sets the source, and each stroke copies the pixels at the
 * source's distance from where the stroke starts.
 */
public final class CloneBrushMode extends EditMode {

	private static final CloneBrushMode instance = new CloneBrushMode();

	private final BrushSettings settings = new BrushSettings();

	/** The clone source in original image coordinates, null until one is set */
	private Point2D.Double source;

	public static CloneBrushMode getInstance() {
		return instance;
	}

	private CloneBrushMode() {
		handler = new BrushHandler(this);
		inputHandler = new BrushTool(this, settings, "Clone brush") {
			@Override
			public void mousePressed(MouseEvent event) {
				if (event.getButton() == MouseEvent.BUTTON1 && event.isControlDown()) {
					source = toOriginal(event);
					return;
				}
				super.mousePressed(event);
			}

			@Override
			protected BrushStroke createStroke(Point2D.Double start, double radius) {
				if (source == null) {
					return null;
				}
				return BrushStroke.createCloneStroke(radius, settings.getFeather(), settings.getOpacity(),
						source.x - start.x, source.y - start.y);
			}
		};
		overlay = new NullImagePaneOverlay();
	}

	public BrushSettings getSettings() {
		return settings;
	}

	/**
	 * The source is set anew each time the mode is entered.
	 */
	@Override
	public void applySpec(IImageSpec baseImageSpec) {
		source = null;
	}
}

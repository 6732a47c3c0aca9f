/*
 * Singleton edit mode that pairs a brush handler, a brush tool whose strokes are burn/dodge
 * strokes, and an overlay that draws nothing. The tool reads feather, opacity and exposure from
 * this mode's settings each time a stroke starts, so a change applies from the next stroke on.
 */
package org.melleno.client.ui.imaging.imageeditor.editmode.brush.burndodge;

import java.awt.geom.Point2D;

import org.melleno.client.core.imaging.BrushStroke;
import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.ui.imaging.imageeditor.editmode.EditMode;
import org.melleno.client.ui.imaging.imageeditor.editmode.brush.BrushHandler;
import org.melleno.client.ui.imaging.imageeditor.editmode.brush.BrushSettings;
import org.melleno.client.ui.imaging.imageeditor.editmode.brush.BrushTool;
import org.melleno.client.ui.infrastructure.imagepane.overlays.NullImagePaneOverlay;

/**
 * The burn/dodge brush mode: strokes darken or lighten the image by the brush exposure.
 */
public final class BurnDodgeBrushMode extends EditMode {

	private static final BurnDodgeBrushMode instance = new BurnDodgeBrushMode();

	/**
	 * Initialised before the constructor body runs, so the tool created there receives this
	 * object.
	 */
	private final BurnDodgeBrushSettings settings = new BurnDodgeBrushSettings();

	public static BurnDodgeBrushMode getInstance() {
		return instance;
	}

	private BurnDodgeBrushMode() {
		handler = new BrushHandler(this);
		inputHandler = new BrushTool(this, settings, "Burn/dodge brush") {
			@Override
			protected BrushStroke createStroke(Point2D.Double start, double radius) {
				// The start point plays no part here; the radius arrives already converted from
				// pane to original image pixels.
				return BrushStroke.createBurnDodgeStroke(radius, settings.getFeather(), settings.getOpacity(),
						settings.getExposure());
			}
		};
		overlay = new NullImagePaneOverlay();
	}

	/**
	 * Typed as BrushSettings, so callers reach size, feather and opacity; the exposure needs the
	 * subclass type.
	 */
	public BrushSettings getSettings() {
		return settings;
	}

	/**
	 * Nothing to reset on entering the mode: the settings carry over from one entry to the next.
	 */
	@Override
	public void applySpec(IImageSpec baseImageSpec) {
	}
}

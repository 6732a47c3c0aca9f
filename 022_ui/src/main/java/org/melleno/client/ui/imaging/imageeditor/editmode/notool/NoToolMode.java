package org.melleno.client.ui.imaging.imageeditor.editmode.notool;

import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.ui.imaging.imageeditor.editmode.AbstractEditorTool;
import org.melleno.client.ui.imaging.imageeditor.editmode.EditMode;
import org.melleno.client.ui.infrastructure.imagepane.overlays.NullImagePaneOverlay;

/**
 * The edit mode when no tool is chosen: the image is shown as edited, and the input goes on to
 * the image browser (zooming, panning, moving to other images).
 */
public final class NoToolMode extends EditMode {

	private static final NoToolMode instance = new NoToolMode();

	public static NoToolMode getInstance() {
		return instance;
	}

	private NoToolMode() {
		handler = new NoToolHandler(this);
		inputHandler = new AbstractEditorTool(this) {};
		overlay = new NullImagePaneOverlay();
	}

	/**
	 * Nothing to prepare: the image is shown with the spec as it is.
	 */
	@Override
	public void applySpec(IImageSpec baseImageSpec) {
	}
}

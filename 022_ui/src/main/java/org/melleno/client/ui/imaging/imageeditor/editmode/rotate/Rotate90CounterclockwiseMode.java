package org.melleno.client.ui.imaging.imageeditor.editmode.rotate;

import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.core.imaging.ImageSpecEditor;
import org.melleno.client.ui.imaging.imageeditor.ImageEditorController;
import org.melleno.client.ui.imaging.imageeditor.editmode.AbstractEditorTool;
import org.melleno.client.ui.imaging.imageeditor.editmode.EditMode;
import org.melleno.client.ui.imaging.imageeditor.editmode.notool.NoToolHandler;
import org.melleno.client.ui.infrastructure.imagepane.overlays.NullImagePaneOverlay;

/**
 * Turns the image 90 degrees counter-clockwise as the mode is entered, committing the turn as an
 * edit of its own; the mode then shows the turned image as no tool does.
 */
public final class Rotate90CounterclockwiseMode extends EditMode {

	private static final Rotate90CounterclockwiseMode instance = new Rotate90CounterclockwiseMode();

	public static Rotate90CounterclockwiseMode getInstance() {
		return instance;
	}

	private Rotate90CounterclockwiseMode() {
		handler = new NoToolHandler(this);
		inputHandler = new AbstractEditorTool(this) {};
		overlay = new NullImagePaneOverlay();
	}

	@Override
	public void applySpec(IImageSpec baseImageSpec) {
		IImageSpec rotated = new ImageSpecEditor(baseImageSpec).rotate90DegreesCounterclockwise();
		ImageEditorController.getInstance().commitImageSpec(rotated, "Rotate 90 degrees counter-clockwise");
	}
}

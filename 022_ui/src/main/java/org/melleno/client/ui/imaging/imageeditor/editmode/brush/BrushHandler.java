package org.melleno.client.ui.imaging.imageeditor.editmode.brush;

import org.melleno.client.ui.imaging.imageeditor.editmode.EditMode;
import org.melleno.client.ui.imaging.imageeditor.editmode.notool.NoToolHandler;

/**
 * The handler of the brush modes: busy while a stroke is painted.
 */
public class BrushHandler extends NoToolHandler {

	public BrushHandler(EditMode editMode) {
		super(editMode);
	}

	@Override
	public boolean isBusy() {
		return ((BrushTool) editMode.getInputHandler()).isPainting();
	}
}

package org.melleno.client.ui.imaging.imageeditor.editmode.notool;

import org.melleno.client.ui.imaging.imageeditor.editmode.AbstractEditModeHandler;
import org.melleno.client.ui.imaging.imageeditor.editmode.EditMode;

/**
 * The handler of the modes that show the working spec as it is: when the mode is entered the
 * pane is fitted to the spec's dimensions, which another mode may have shown otherwise.
 */
public class NoToolHandler extends AbstractEditModeHandler {

	public NoToolHandler(EditMode editMode) {
		super(editMode);
	}

	@Override
	public void onActivate() {
		adaptToImageSpec(getCurrentSpec());
	}
}

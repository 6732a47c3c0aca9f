package org.melleno.client.ui.imaging.imageeditor;

import org.melleno.client.ui.imaging.imageeditor.editmode.EditMode2;

/**
 * Listens for the edit mode switching.
 */
public interface IEditModeSwitchListener {
 
	void modeEntered(EditMode2 editMode);
	
	void modeExited(EditMode2 editMode);
}

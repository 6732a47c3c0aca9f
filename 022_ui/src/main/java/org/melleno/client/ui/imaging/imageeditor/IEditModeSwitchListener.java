package org.melleno.client.ui.imaging.imageeditor;

import org.melleno.client.ui.imaging.imageeditor.editmode.EditTool;

/**
 * Listens for the edit mode switching.
 */
public interface IEditModeSwitchListener {
 
	void modeEntered(EditTool editMode);
	
	void modeExited(EditTool editMode);
}

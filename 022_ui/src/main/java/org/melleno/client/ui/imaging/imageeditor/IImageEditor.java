/*
 * Contract for an editor that holds one current image at a time, opened and closed by handle,
 * takes adjustment updates, exposes its undo manager and finishes or switches edit tools while
 * notifying mode listeners.
 */
package org.melleno.client.ui.imaging.imageeditor;

import org.melleno.client.core.imaging.IImageAdjustmentsParameter;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.imaging.imageeditor.editmode.EditTool;

public interface IImageEditor {

	void openImage(IImageHandle imageHandle);

	IImageHandle getCurrentImageHandle();

	void closeImage();

	void adjustmentsChanging(IImageAdjustmentsParameter adjustments);
	
	void adjustmentsChanged(String param, String value, IImageAdjustmentsParameter adjustments);
	
	ImageEditorUndoManager getUndoManager();
	
	void completeMode();
    
	void completeModeAndSwitchTo(EditTool editMode);
	
	void addModeListener(IEditModeSwitchListener listener);
	
	void dispose();
	
}

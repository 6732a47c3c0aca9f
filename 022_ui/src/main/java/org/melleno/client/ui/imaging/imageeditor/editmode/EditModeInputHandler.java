/*
 * An image pane input handler that also exposes its EditModeHandler.
 */
package org.melleno.client.ui.imaging.imageeditor.editmode;

import org.melleno.client.ui.infrastructure.imagepane.input.IImagePaneInputHandler;

public interface EditModeInputHandler extends IImagePaneInputHandler {
	public EditModeHandler getHandler();
}

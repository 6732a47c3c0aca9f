/*
 * Callback for an image editor parameter changing and having changed.
 */
package org.melleno.client.ui.imaging.imageeditor;

public interface IImageEditorParamListener {

	void paramChanging(String debugLabel);
	
	void paramChanged(String paramChanged, String oldImageAdjustments);

}

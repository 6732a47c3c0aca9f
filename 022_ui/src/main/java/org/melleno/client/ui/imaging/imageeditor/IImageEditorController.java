/*
 * Services offered to edit modes: the committed and working image specs, pane geometry, coordinate
 * mapping, requests to complete or cancel the mode, and rerendering.
 */
package org.melleno.client.ui.imaging.imageeditor;

import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneController;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneGeometry;

public interface IImageEditorController {

	IImageSpec getCommittedImageSpec();
	
	IImageSpec getWorkingImageSpec();
	
	ImagePaneGeometry getImagePaneGeometry();
	
	ImageEditorCoordinateMapper getCoordinateMapper();
	
	ImagePaneController getImagePaneController();
	
	void requestCompleteMode();
	
	void requestCancelMode();

	void updateWorkingImageSpec(IImageSpec spec);

	void rerenderAndRepaint();
	
	/**
	 * Unlike updateWorkingImageSpec, this commits the spec and attaches a label to it.
	 */
	void commitImageSpec(IImageSpec spec, String label);
}

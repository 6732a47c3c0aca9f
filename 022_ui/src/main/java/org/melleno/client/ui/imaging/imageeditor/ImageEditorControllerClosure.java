package org.melleno.client.ui.imaging.imageeditor;

import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;

class ImageEditorControllerClosure implements ITransactionalWorkTyped {
	ImageEditorControllerClosure(ImageEditorController controller, int value1, int value2) {
		this.controller = controller;
		this.value1 = value1;
		this.value2 = value2;
	}
	
	private ImageEditorController controller;
	private final int value1;
	private final int value2;

	@Override
	public IImageSpec doInTransaction(IModel model) {
		return ImageEditorController.resolveImageSpec(controller, model, value1, value2);
	}
}

package org.melleno.client.ui.imaging.imageeditor;

import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkVoid;

class ImageEditorControllerClosure2 implements ITransactionalWorkVoid {
	ImageEditorControllerClosure2(ImageEditorController controller, IImageSpec spec, boolean flag) {
		this.controller = controller;
		this.spec = spec;
		this.flag = flag;
	}
	
	private ImageEditorController controller;
	private final IImageSpec spec;
	private final boolean flag;

	public void doInTransaction(IModel model) {
		ImageEditorController.updateStoredImageSpec(controller, model, spec, flag);
	}
}

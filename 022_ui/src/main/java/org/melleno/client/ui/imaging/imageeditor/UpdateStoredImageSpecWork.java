/*
 * Wraps storing an image spec and its apply flag for the controller as void transactional work.
 * doInTransaction forwards the spec and flag unchanged to
 * ImageEditorController.updateStoredImageSpec with the model it is given.
 */
package org.melleno.client.ui.imaging.imageeditor;

import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkVoid;

class UpdateStoredImageSpecWork implements ITransactionalWorkVoid {
	UpdateStoredImageSpecWork(ImageEditorController controller, IImageSpec spec, boolean apply) {
		this.controller = controller;
		this.spec = spec;
		this.apply = apply;
	}
	
	private ImageEditorController controller;
	private final IImageSpec spec;
	private final boolean apply;

	public void doInTransaction(IModel model) {
		ImageEditorController.updateStoredImageSpec(controller, model, spec, apply);
	}
}

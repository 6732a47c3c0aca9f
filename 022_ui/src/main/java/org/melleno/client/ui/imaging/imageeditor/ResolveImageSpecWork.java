/*
 * Wraps the controller's image spec resolution for the given width and height as transactional
 * work, so it runs with the model passed to doInTransaction and returns the resolved IImageSpec.
 */
package org.melleno.client.ui.imaging.imageeditor;

import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;

class ResolveImageSpecWork implements ITransactionalWorkTyped {
	ResolveImageSpecWork(ImageEditorController controller, int width, int height) {
		this.controller = controller;
		this.width = width;
		this.height = height;
	}
	
	private ImageEditorController controller;
	private final int width;
	private final int height;

	@Override
	public IImageSpec doInTransaction(IModel model) {
		return ImageEditorController.resolveImageSpec(controller, model, width, height);
	}
}

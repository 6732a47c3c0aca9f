/*
 * Transactional work that answers, as a Boolean, whether the image behind a stored handle has
 * edits, finding the image through the model's image manager.
 */
package org.melleno.client.ui.imagemarkers;

import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.handle.IImageHandle;

final class EditedImageWork implements ITransactionalWorkTyped {
		
	private final IImageHandle handle;
	private ImageEditedImageMarkerProvider provider;

	
	EditedImageWork(ImageEditedImageMarkerProvider provider, IImageHandle handle) {
		this.handle = handle;
	}

	
	public final Object doInTransaction(IModel model) {
		IImage image = model.getImageManager().findImage(this.handle);
		// A handle whose image cannot be found counts as unedited, so the work returns FALSE
		// instead of failing.
		if (image == null) {
			return Boolean.FALSE;
		}
		return Boolean.valueOf(image.hasEdits());
	}

	
	private Boolean hasEdits(IModel model) {
		IImage image = model.getImageManager().findImage(this.handle);
		if (image == null) {
			return Boolean.FALSE;
		}
		return Boolean.valueOf(image.hasEdits());
	}
	
}

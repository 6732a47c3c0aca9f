/*
 * Model delta for a deleted image. It carries only the image handle.
 */
package org.melleno.client.model.delta;

import org.melleno.client.model.image.handle.IImageHandle;

public class ImageDeletedModelDelta extends AbstractImageModelDelta {

	public ImageDeletedModelDelta(IImageHandle imageHandle) {
		super(imageHandle);
	}

}

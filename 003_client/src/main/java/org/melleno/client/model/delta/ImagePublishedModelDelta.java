package org.melleno.client.model.delta;

import org.melleno.client.model.image.handle.IImageHandle;

/**
 * Use this to inform the UI that an image has been published.
 */
public class ImagePublishedModelDelta extends AbstractImageModelDelta {
	
	public ImagePublishedModelDelta(IImageHandle imageHandle) {
		super(imageHandle);
	}

}

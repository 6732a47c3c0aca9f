/*
 * Model delta recording that an image was added to a shoot. It carries the image handle through
 * the base class plus the shoot's id.
 */
package org.melleno.client.model.delta;

import org.melleno.client.model.image.handle.IImageHandle;

public class ImageAddedToShootModelDelta extends AbstractImageModelDelta {

	private long shootId;
	
	public ImageAddedToShootModelDelta(IImageHandle imageHandle, long shootId) {
		super(imageHandle);
		this.shootId = shootId;
	}

	public long getShootId() {
		return shootId;
	}
	
}

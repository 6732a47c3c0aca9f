/*
 * Model delta recording that an image was removed from a shoot. It holds the image handle and the
 * id of the shoot it left.
 */
package org.melleno.client.model.delta;

import org.melleno.client.model.image.handle.IImageHandle;

public class ImageRemovedFromShootModelDelta extends AbstractImageModelDelta {

	private long shootId;
	
	public ImageRemovedFromShootModelDelta(IImageHandle imageHandle, long shootId) {
		super(imageHandle);
		this.shootId = shootId;
	}

	public long getShootId() {
		return shootId;
	}
	
}

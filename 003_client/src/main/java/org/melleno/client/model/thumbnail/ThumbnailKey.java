package org.melleno.client.model.thumbnail;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.PGSize;

/**
 * Identifies a thumbnail in the caches: the image and the size it is wanted at (null for any size).
 */
class ThumbnailKey {
	private IImageHandle imageHandle;
	private PGSize size;

	public ThumbnailKey(IImageHandle imageHandle, PGSize size) {
		this.imageHandle = imageHandle;
		this.size = size;
	}

	public IImageHandle getImageHandle() {
		return imageHandle;
	}

	public PGSize getSize() {
		return size;
	}

	@Override
	public String toString() {
		return "[ThumbnailKey: imageHandle=" + imageHandle + ", size=" + size + "]";
	}
}

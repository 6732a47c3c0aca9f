/*
 * Holds one queued rotation request: an image handle paired with a rotation step, with both fields
 * set only by the constructor. Equality and hash code use the handle alone, so the rotate queue's
 * set does not add a second request for a handle that is still pending, whatever its rotation.
 */
package org.melleno.client.service.imaging.legacy;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.legacy.ImageRotate.Rotation;

/**
 * Immutable
 *
 */
class ImagingEngine$SimpleRotateOp {
	private IImageHandle imageHandle;
	private Rotation rotation;

	public ImagingEngine$SimpleRotateOp(IImageHandle imageHandle, Rotation rotation) {
		super();
		this.imageHandle = imageHandle;
		this.rotation = rotation;
	}

	public IImageHandle getImageHandle() {
		return imageHandle;
	}

	public Rotation getRotation() {
		return rotation;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Rotation is left out here to match equals, and a null handle hashes to 31 * 1 + 0 = 31.
		result = prime * result + ((imageHandle == null) ? 0 : imageHandle.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ImagingEngine$SimpleRotateOp other = (ImagingEngine$SimpleRotateOp) obj;
		if (imageHandle == null) {
			if (other.imageHandle != null)
				return false;
		} else if (!imageHandle.equals(other.imageHandle))
			return false;
		return true;
	}
}

/*
 * Holds one queued thumbnail request: the image handle, the load parameter and the size taken from
 * that parameter. Equality and hash code use only the image handle, so the provider's queue and
 * set treat any two requests for the same image as duplicates, whatever their size or consumer.
 */
package org.melleno.client.model.thumbnail;

import org.melleno.client.common.PGAssert;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.PGSize;

class ThumbnailProvider$ThumbnailRequest {
	private IImageHandle imageHandle;
	private ILoadThumbnailParameter loadParam;
	private PGSize requestedSize;
	
	
	public ThumbnailProvider$ThumbnailRequest(IImageHandle imageHandle, ILoadThumbnailParameter loadParam) {
		PGAssert.assertNotNullParameter("loadParam", loadParam);
		PGAssert.assertNotNullParameter("imageHandle", imageHandle);
		this.loadParam = loadParam;
		this.imageHandle = imageHandle;
		// The requested size is read once here, so later changes to the parameter's size do not
		// affect this request.
		requestedSize = loadParam != null ? loadParam.getRequestedThumbnailSize() : null;
	}
	
	public IThumbnailConsumer getConsumer() {
		return loadParam.getThumbnailConsumer();
	}
	
	public IImageHandle getImageHandle() {
		return imageHandle;
	}
	
	public ILoadThumbnailParameter getLoadParam() {
		return loadParam;
	}
	
	public PGSize getRequestedSize() {
		return requestedSize;
	}
	

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the image handle is hashed, matching equals, so that HashSet lookups and
		// List.indexOf find an existing request for the same image.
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
		ThumbnailProvider$ThumbnailRequest other = (ThumbnailProvider$ThumbnailRequest) obj;
		if (imageHandle == null) {
			if (other.imageHandle != null)
				return false;
		} else if (!imageHandle.equals(other.imageHandle))
			return false;
		return true;
	}
}

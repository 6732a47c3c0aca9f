/*
 * Shared state for deltas that cover several images. Its getContentProvider and getImageHandle
 * match IGalleryContentDelta, so subclasses that declare that interface get both methods from here
 * without this class declaring it.
 */
package org.melleno.client.model.content.delta;

import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.model.image.handle.IImageHandle;

public class MultiImagesContentDeltaBase {

	private IImageHandle[] imageHandles;
	private IGalleryContentProvider contentProvider;

	public MultiImagesContentDeltaBase(IImageHandle[] imageHandles, IGalleryContentProvider contentProvider) {
		this.imageHandles = imageHandles;
		this.contentProvider = contentProvider;
	}

	/**
	 * The array is stored and returned by reference, not copied.
	 */
	public IImageHandle[] getImageHandles() {
		return imageHandles;
	}

	public IGalleryContentProvider getContentProvider() {
		return contentProvider;
	}

	/**
	 * Multi-image deltas have no single handle, so this is null; read getImageHandles instead.
	 */
	public IImageHandle getImageHandle() {
		return null;
	}
}

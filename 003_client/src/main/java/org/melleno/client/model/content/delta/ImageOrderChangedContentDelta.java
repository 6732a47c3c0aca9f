/*
 * Signals that the order of images in a provider changed, carrying only the provider and no single
 * image.
 */
package org.melleno.client.model.content.delta;

import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.model.image.handle.IImageHandle;

public class ImageOrderChangedContentDelta implements IGalleryContentDelta {

	private IGalleryContentProvider contentProvider;

	public ImageOrderChangedContentDelta(IGalleryContentProvider contentProvider) {
		this.contentProvider = contentProvider;
	}

	public IGalleryContentProvider getContentProvider() {
		return contentProvider;
	}

	/**
	 * A reorder affects no single image, so this always returns null and callers must check for
	 * null before using the handle.
	 */
	public IImageHandle getImageHandle() {
		return null;
	}
}

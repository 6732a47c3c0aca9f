/*
 * Records one added image together with the provider that gained it. Both values are set only in
 * the constructor, which has no setters, and are returned unchanged by the IGalleryContentDelta
 * getters.
 */
package org.melleno.client.model.content.delta;

import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.model.image.handle.IImageHandle;

public class ImageAddedContentDelta implements IGalleryContentDelta {

	private IImageHandle imageHandle;
	private IGalleryContentProvider contentProvider;

	/**
	 * Arguments are stored as given, with no null check.
	 */
	public ImageAddedContentDelta(IImageHandle imageHandle, IGalleryContentProvider contentProvider) {
		this.imageHandle = imageHandle;
		this.contentProvider = contentProvider;
	}

	public IImageHandle getImageHandle() {
		return imageHandle;
	}

	public IGalleryContentProvider getContentProvider() {
		return contentProvider;
	}
}

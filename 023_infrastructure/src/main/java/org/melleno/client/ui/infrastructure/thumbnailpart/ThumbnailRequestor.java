/*
 * Requests thumbnail loading for images as they are added to one gallery content provider and
 * withdraws those requests when disposed. init registers it as a content listener.
 * onContentChanged reacts only to multi-image additions, caps the request at the thumbnail
 * provider's memory cache size and tags it with the load scenario chosen at construction. dispose
 * unregisters the listener and removes requests for whatever images the content provider holds at
 * that moment.
 */
package org.melleno.client.ui.infrastructure.thumbnailpart;

import java.util.Arrays;

import org.melleno.client.PGCore;
import org.melleno.client.model.content.IGalleryContentChangeListener;
import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.model.content.delta.IGalleryContentDelta;
import org.melleno.client.model.content.delta.MultiImagesAddedContentDelta;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.thumbnail.ILoadThumbnailParameterMutable;
import org.melleno.client.model.thumbnail.IThumbnailProvider;
import org.melleno.client.model.thumbnail.ThumbnailLoadScenarioType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Requests thumbnails for images added to the given content provider, at most
 * as many as the thumbnail provider's memory cache holds, and removes the
 * requests for the provider's images on dispose.
 * 
 */
public class ThumbnailRequestor
	implements IGalleryContentChangeListener {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	private ThumbnailPartToolkit toolkit;

	private IGalleryContentProvider contentProvider;

	/**
	 * Default scenario kept by the two-argument constructor; the three-argument constructor
	 * replaces it.
	 */
	private ThumbnailLoadScenarioType loadScenarioType = ThumbnailLoadScenarioType.LibraryGallery;

	public ThumbnailRequestor(ThumbnailPartToolkit toolkit, IGalleryContentProvider contentProvider) {
		this.contentProvider = contentProvider;
	}

	public ThumbnailRequestor(ThumbnailPartToolkit toolkit, IGalleryContentProvider contentProvider,
			ThumbnailLoadScenarioType loadScenarioType) {
		this.contentProvider = contentProvider;
		this.loadScenarioType = loadScenarioType;
	}

	/**
	 * Must be called before additions are seen, because neither constructor registers the
	 * listener.
	 */
	public void init() {
		contentProvider.addContentChangeListener(this);
	}

	/**
	 * @see org.melleno.client.model.content.IGalleryContentChangeListener#onContentChanged(org.melleno.client.model.content.delta.IGalleryContentDelta)
	 */
	public void onContentChanged(IGalleryContentDelta deltas) {

		// Only MultiImagesAddedContentDelta triggers requests; other delta types are ignored.
		if (deltas instanceof MultiImagesAddedContentDelta) {
			MultiImagesAddedContentDelta delta = (MultiImagesAddedContentDelta) deltas;
			IImageHandle[] imageHandles = delta.getImageHandles();
			if (imageHandles == null) {
				return;
			}
			IThumbnailProvider thumbnailProvider = PGCore.getInstance().getThumbnailProvider();

			int cacheBounds = thumbnailProvider.getMemoryCacheSize();

			// A cache size of zero or less requests nothing.
			if (cacheBounds > 0) {
				IImageHandle[] boundedImageHandles = imageHandles;
				// Only the first cacheBounds handles, in delivered order, are requested. Example:
				// 250 added with a cache of 100 requests indices 0 to 99, while 40 added requests
				// all 40 without copying.
				if (cacheBounds < imageHandles.length) {
					boundedImageHandles = Arrays.copyOfRange(imageHandles, 0, cacheBounds);
				}
				ILoadThumbnailParameterMutable parm = thumbnailProvider.createLoadThumbnailParameter(
					this.loadScenarioType, null);
				logger.debug("Requesting {} thumbnails.", boundedImageHandles.length);
				thumbnailProvider.requestThumbnails(boundedImageHandles, parm);
			}
		}
	}

	/**
	 * Removes image handle references from the thumbnail provider.
	 */
	public void dispose() {
		// The listener is removed before requests are withdrawn, so later additions no longer
		// produce new requests.
		if (contentProvider != null) {
			contentProvider.removeContentChangeListener(this);
		}
		removeThumbnailRequests();
	}

	private void removeThumbnailRequests() {

		if (contentProvider == null) {
			return;
		}

		// Any failure is logged as a warning and not rethrown, so it does not propagate out of
		// dispose.
		try {
			IImageHandle[] imageHandles = contentProvider.getImageHandles();
			if (imageHandles == null) {
				return;
			}
			IThumbnailProvider thumbnailProvider = PGCore.getInstance().getThumbnailProvider();
			thumbnailProvider.removeThumbnailRequests(imageHandles);
			logger.debug("Removed thumbnail requests for " + imageHandles.length + " images.");
		} catch (Exception e) {
			logger.warn("Failed to remove thumbnail requests.", e);
		}
	}
}

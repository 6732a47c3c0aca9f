/*
 * Pairs an image handle with the thumbnail widget it belongs to, so a pending retrieval request
 * can later give both back through its getters; the values are stored as passed, with no null
 * checks.
 */
package org.melleno.client.ui.infrastructure.thumbnailpart;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.infrastructure.widgets.thumbnail.ThumbnailWidget;

/**
 * Represents pending tasks that gather data for galleries.
 */
class ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread$RetrievalRequest {
	private IImageHandle imageHandle;
	private ThumbnailWidget widget;
	private ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread thread;

	public ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread$RetrievalRequest(ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread thread, IImageHandle imageHandle, ThumbnailWidget widget) {
	    this.imageHandle = imageHandle;
	    this.widget = widget;
	}

	public IImageHandle getImageHandle() {
	    return imageHandle;
	}

	public ThumbnailWidget getWidget() {
	    return widget;
	}

}

package org.melleno.client.ui.infrastructure.thumbnailpart;

import org.melleno.client.model.image.ImageRating;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.infrastructure.widgets.thumbnail.ThumbnailWidget;

class ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread$1 implements Runnable {
	private ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread thread;
	private final ThumbnailWidget widget;
	private final IImageHandle imageHandle;
	private final ImageRating rating;

	ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread$1(ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread thread, ThumbnailWidget widget, IImageHandle imageHandle, ImageRating rating) {
		this.widget = widget;
		this.imageHandle = imageHandle;
		this.rating = rating;
	}

	@Override
	public void run() {
	    if (widget.isDisposed()) {
	        return;
	    }
	    
	    if (!widget.getImageHandle().equals(imageHandle)) {
	        return;
	    }
	    
	    // still valid. carry on.
	    widget.setRating(rating.getId());
	}

}

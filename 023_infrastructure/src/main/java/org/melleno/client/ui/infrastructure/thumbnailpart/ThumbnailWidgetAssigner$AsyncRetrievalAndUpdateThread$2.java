package org.melleno.client.ui.infrastructure.thumbnailpart;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.infrastructure.markers.ImageMarker;
import org.melleno.client.ui.infrastructure.widgets.thumbnail.ThumbnailWidget;

class ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread$2 implements Runnable {
	private ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread thread;
	private final ThumbnailWidget widget;
	private final IImageHandle imageHandle;
	private final ImageMarker[] markers;

	ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread$2(ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread thread, ThumbnailWidget widget, IImageHandle imageHandle, ImageMarker[] markers) {
		this.widget = widget;
		this.imageHandle = imageHandle;
		this.markers = markers;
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
	    widget.setMarkers(markers);
	}

}

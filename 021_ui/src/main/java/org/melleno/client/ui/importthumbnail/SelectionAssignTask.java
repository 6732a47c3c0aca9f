/*
 * A deferred task that applies one image handle's selection state to its thumbnail widget, using
 * the manager's current assigner.
 */
package org.melleno.client.ui.importthumbnail;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailWidgetAssigner;
import org.melleno.client.ui.infrastructure.widgets.thumbnail.ThumbnailWidget;

final class SelectionAssignTask implements Runnable {
	private final ThumbnailWidget widget;
	private final IImageHandle handle;
	private ImportThumbnailWidgetManager manager;

	SelectionAssignTask(ImportThumbnailWidgetManager manager, ThumbnailWidget widget,
			IImageHandle handle) {
		this.manager = manager;
		this.widget = widget;
		this.handle = handle;
	}

	@Override
	public final void run() {
		// The widget may be disposed between queuing and running, so disposal is checked again
		// here before the widget is touched.
		if (!widget.isDisposed()) {
			ThumbnailWidgetAssigner assigner = manager.getThumbnailWidgetAssigner();
			assigner.assignSelection(handle, widget);
		}
	}
}

/*
 * Fills a thumbnail widget from an image handle for the import gallery, reusing the individual
 * assignment steps of the base assigner.
 */
package org.melleno.client.ui.importthumbnail;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.PGSize;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailPartToolkit;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailWidgetAssigner;
import org.melleno.client.ui.infrastructure.widgets.thumbnail.ThumbnailWidget;

public final class ImportThumbnailWidgetAssigner extends ThumbnailWidgetAssigner {
	public ImportThumbnailWidgetAssigner(ThumbnailPartToolkit toolkit) {
		super(toolkit);
	}

	/**
	 * Assign information to the given widget in one go.
	 */
	public final void assignAll(IImageHandle handle,
			ThumbnailWidget thumbnailWidget, PGSize imageSize) {
		// Applies the selection first, then the handle, then the thumbnail image at the requested
		// size, and finally the markers; each step comes from the base assigner.
		assignSelection(handle, thumbnailWidget);
		assignImageHandle(handle, thumbnailWidget);
		assignThumbnailImage(handle, thumbnailWidget, imageSize);
		assignMarkers(handle, thumbnailWidget);
	}
}

package org.melleno.client.ui.gallery.toolbar;

import org.melleno.client.ui.PGUI;

/**
 * Worker that runs on the display thread to resize
 * displayed thumbnails.
 * 
 */
final class ThumbnailSizeUpdater implements Runnable {
	
	private SortAndSizeBar sortBar;

	ThumbnailSizeUpdater(SortAndSizeBar sortBar) {
		super();
		this.sortBar = sortBar;
	}
	public final void run() {
		PGUI.getInstance().getLibraryController().updateGalleryThumbnailSize();
		
	}
}

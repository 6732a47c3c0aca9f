package org.melleno.client.ui.infrastructure.thumbnailpart;

import java.util.ArrayList;
import java.util.List;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.infrastructure.thumbnailpart.virtualcomposite.AbstractVirtualThumbnailComposite;
import org.melleno.client.ui.runtime.RunnableWithResult;

/**
 * Collects, in the UI thread, the image handles of the thumbnails that a
 * manager's virtual composite currently shows, in display order (the
 * thumbnail provider serves their requests first).
 */
class ThumbnailWidgetManagerClosure8 extends RunnableWithResult<List<IImageHandle>> {

	private ThumbnailWidgetManager manager;

	ThumbnailWidgetManagerClosure8(ThumbnailWidgetManager manager) {
		this.manager = manager;
	}

	public void run() {
		rv = new ArrayList<IImageHandle>();

		AbstractVirtualThumbnailComposite virtualComposite = manager.getVirtualComposite2();
		if (virtualComposite == null || virtualComposite.isDisposed()) {
			return;
		}

		// Positions past the last image come as null.
		for (Object imageHandle : virtualComposite.getVisibleImageHandles()) {
			if (imageHandle != null) {
				rv.add((IImageHandle) imageHandle);
			}
		}
	}
}

/*
 * Reports several images removed at once; only its class tells it apart from the added variant,
 * since both share the same base state.
 */
package org.melleno.client.model.content.delta;

import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.model.image.handle.IImageHandle;

public class MultiImagesRemovedContentDelta extends MultiImagesContentDeltaBase implements IGalleryContentDelta {

	public MultiImagesRemovedContentDelta(IImageHandle[] imageHandles,
			IGalleryContentProvider contentProvider) {
		super(imageHandles, contentProvider);
	}
}

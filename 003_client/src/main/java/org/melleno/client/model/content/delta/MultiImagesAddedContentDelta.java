/*
 * Reports several images added at once; the handle array and provider live in
 * MultiImagesContentDeltaBase, whose inherited getters satisfy IGalleryContentDelta.
 */
package org.melleno.client.model.content.delta;

import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.model.image.handle.IImageHandle;

public class MultiImagesAddedContentDelta extends MultiImagesContentDeltaBase implements IGalleryContentDelta {

	public MultiImagesAddedContentDelta(IImageHandle[] imageHandles,
			IGalleryContentProvider contentProvider) {
		super(imageHandles, contentProvider);
	}
}

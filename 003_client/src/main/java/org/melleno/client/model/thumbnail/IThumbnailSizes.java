package org.melleno.client.model.thumbnail;

import org.melleno.client.service.imaging.PGSize;

/**
 * The sizes thumbnails are generated and cached at, in ascending order.
 */
public interface IThumbnailSizes {
	PGSize getLargestSize();

	PGSize getSmallestSize();

	PGSize[] getThumbnailSizes();
}

/*
 * Adds a setter for the requested size to the read-only parameter.
 */
package org.melleno.client.model.thumbnail;

import org.melleno.client.service.imaging.PGSize;

public interface ILoadThumbnailParameterMutable extends ILoadThumbnailParameter {
	void setRequestedThumbnailSize(PGSize requestedThumbnailSize);
}

package org.melleno.client.model.thumbnail;

import org.melleno.client.service.imaging.PGSize;

public interface ILoadThumbnailParameter {
	ThumbnailLoadScenarioType getThumbnailLoadScenarioType();

	/**
	 * @return the consumer to notify in addition to the registered consumers, or null.
	 */
	IThumbnailConsumer getThumbnailConsumer();

	/**
	 * @return the size the thumbnail is displayed at, or null for any size.
	 */
	PGSize getRequestedThumbnailSize();
}

/*
 * Plain holder behind ILoadThumbnailParameterMutable: scenario type and consumer are fixed at
 * construction, while the requested size starts unset and can be set later.
 */
package org.melleno.client.model.thumbnail;

import org.melleno.client.service.imaging.PGSize;

class LoadThumbnailParameter implements ILoadThumbnailParameterMutable {
	private ThumbnailLoadScenarioType thumbnailLoadScenarioType;
	private IThumbnailConsumer thumbnailConsumer;
	/**
	 * Stays null until set, which the interface reads as any size.
	 */
	private PGSize requestedThumbnailSize;

	public LoadThumbnailParameter(ThumbnailLoadScenarioType thumbnailLoadScenarioType, IThumbnailConsumer thumbnailConsumer) {
		this.thumbnailLoadScenarioType = thumbnailLoadScenarioType;
		this.thumbnailConsumer = thumbnailConsumer;
	}

	@Override
	public ThumbnailLoadScenarioType getThumbnailLoadScenarioType() {
		return thumbnailLoadScenarioType;
	}

	@Override
	public IThumbnailConsumer getThumbnailConsumer() {
		return thumbnailConsumer;
	}

	@Override
	public PGSize getRequestedThumbnailSize() {
		return requestedThumbnailSize;
	}

	@Override
	public void setRequestedThumbnailSize(PGSize requestedThumbnailSize) {
		this.requestedThumbnailSize = requestedThumbnailSize;
	}

	@Override
	public String toString() {
		// Lists all three fields, so an unset size or a null consumer shows as null.
		return "[LoadThumbnailParameter: scenario=" + thumbnailLoadScenarioType + ", size=" + requestedThumbnailSize
				+ ", consumer=" + thumbnailConsumer + "]";
	}
}

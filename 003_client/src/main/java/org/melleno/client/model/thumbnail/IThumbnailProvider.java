package org.melleno.client.model.thumbnail;

import java.awt.image.BufferedImage;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.PGSize;

/**
 * Provides thumbnails from a memory cache and a disk cache; missing thumbnails are generated on a worker
 * thread and announced to the registered {@link IThumbnailConsumer}s.
 */
public interface IThumbnailProvider {
	boolean isStarted();

	void start();

	void stop();

	ILoadThumbnailParameterMutable createLoadThumbnailParameter(ThumbnailLoadScenarioType type, IThumbnailConsumer consumer);

	/**
	 * @return the cached thumbnail (memory, then disk), or a {@link LoadingThumbnailImage}.
	 */
	IThumbnailImage getThumbnailImage(IImageHandle imageHandle);

	/**
	 * @return the thumbnail in the memory cache, or a {@link LoadingThumbnailImage}.
	 */
	IThumbnailImage getThumbnailImageFromMemoryCache(IImageHandle imageHandle, PGSize size);

	void addConsumer(IThumbnailConsumer consumer);

	void removeConsumer(IThumbnailConsumer consumer);

	/**
	 * Queues the thumbnail of the image for loading; consumers are called back when it is available.
	 */
	void requestThumbnail(IImageHandle imageHandle, ILoadThumbnailParameter loadParam);

	void requestThumbnails(IImageHandle[] imageHandles, ILoadThumbnailParameter loadParam);

	void removeThumbnailRequests(IImageHandle[] imageHandles);

	/**
	 * Loads the cached thumbnail into the memory cache.
	 */
	void prepareForDisplay(IImageHandle imageHandle);

	/**
	 * Replaces the thumbnail with one made from the given image, e.g. the rendered edited image.
	 */
	void regenerateThumbnail(IImageHandle imageHandle, BufferedImage fullSizeDisplayedImage);

	void regenerateThumbnail(IImageHandle imageHandle, BufferedImage fullSizeDisplayedImage, boolean onlyIfFullQualityThumbnailMissing);

	/**
	 * Replaces the thumbnail after the image or its edits changed.
	 */
	void regenerateThumbnail(IImageHandle imageHandle);

	/**
	 * Generates the thumbnail of an image file about to be imported.
	 */
	void pregenerateThumbnail(IImageHandle imageHandle);

	/**
	 * Replaces the thumbnail with one of the original image, without edits.
	 */
	void regenerateOriginalThumbnail(IImageHandle imageHandle);

	void clearMemoryCache();

	/**
	 * @return the number of thumbnails the memory cache holds.
	 */
	int getMemoryCacheSize();

	/**
	 * @return the thumbnail in the memory cache as a BufferedImage, or null.
	 */
	BufferedImage createBufferedImageFromThumbnailImmediately(IImageHandle imageHandle);

	IThumbnailSizes getThumbnailSizes();
}

package org.melleno.client.model.thumbnail;

import java.util.List;

import org.melleno.client.model.image.handle.IImageHandle;

/**
 * Receives thumbnails from the {@link IThumbnailProvider}.
 */
public interface IThumbnailConsumer {
	/**
	 * @return the image handles of the thumbnails currently on screen, in display order. Requests for
	 *         these are processed first.
	 */
	List<IImageHandle> getVisibleThumbnails();

	/**
	 * Called (on the thumbnail worker thread) when the thumbnail of the image is in the cache.
	 */
	void onThumbnailAvailable(IImageHandle imageHandle);
}

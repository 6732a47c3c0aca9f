/*
 * Looks up, creates and deletes published-image records; lookups filter by image, optionally
 * narrowed by publisher plugin and the user ID on that publisher.
 */
package org.melleno.client.service.publishing.core;

import org.melleno.client.model.image.IImage;

public interface IPublishedImageManager {
	public IPublishedImageData[] listPublishedImageData(String publisherPluginId, IImage image);
	public IPublishedImageData[] listPublishedImageData(String publisherPluginId, String publisherUserId, IImage image);
	public IPublishedImageData[] listPublishedImageData(IImage image);
	public IPublishedImageData[] listPublishedImageData(long imageId);
	public void deletePublishedImageData(IPublishedImageData publishedImageData);
	/**
	 * Only the plugin and image are set at creation; the publisher-side IDs are left for the
	 * record's setters.
	 */
	public IPublishedImageData createPublishedImageData(String publisherPluginId, IImage image);
}

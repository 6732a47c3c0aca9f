package org.melleno.client.service.imaging.imageservice;

public enum ImageDataSource {
	/**
	 * The data were loaded from the file system.
	 */
	File,
	
	/**
	 * The data were loaded from the in memory cache of scaled thumbnail-sized images.
	 */
	ThumbnailMemoryCache,
	
	/**
	 * The data were loaded from an in memory cache of rendered images.
	 */
	RenderedImageCache;
}

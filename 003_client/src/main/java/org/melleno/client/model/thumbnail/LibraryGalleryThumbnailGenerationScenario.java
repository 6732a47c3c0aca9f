/*
 * Makes a library gallery thumbnail for one image handle by picking a source and storing it
 * through the shared ThumbnailGenerator. When processing is required, a thumbnail-sized image is
 * loaded and stored as a Full cache entry. Otherwise RAW files store their embedded thumbnail as
 * an Embedded entry, and other files go through ImageMagick. Each path returns its success as a
 * boolean and logs which source it used.
 */
package org.melleno.client.model.thumbnail;

import java.awt.image.BufferedImage;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.thumbnail.ThumbnailDiskCache.CacheEntryType;
import org.melleno.client.service.imaging.imageservice.ImageProcessorHelper;

class LibraryGalleryThumbnailGenerationScenario extends AbstractThumbnailGenerationScenario {

	/**
	 * Used by doGenerate to load, store and log; the same instance also goes to the superclass
	 * constructor.
	 */
	private ThumbnailGenerator generator;

	public LibraryGalleryThumbnailGenerationScenario(ThumbnailGenerator generator, IImageHandle imageHandle) {
		super(generator, imageHandle);
		this.generator = generator;
	}

	/**
	 * Each path makes one attempt and never falls back to another source, so any failure returns
	 * false.
	 */
	@Override
	protected boolean doGenerate() {
		
		// If successful, then this will be set to true
		boolean success = false;

		// Images that need processing use a thumbnail-sized rendered image; otherwise RAW files use
		// their embedded thumbnail and other files are converted with ImageMagick.
		
		ImageProcessorHelper helper = new ImageProcessorHelper();
		if(helper.isImageProcessingRequired(imageHandle)) {
			if(fileIsRaw) {
				BufferedImage thumbnailSizedImage = generator.loadThumbnailSizedImage(imageHandle, thumbnailBounds);
				// A null image means loading failed, so storing is skipped and success stays
				// false.
				if(thumbnailSizedImage != null) {
					success = generator.storeThumbnails(imageHandle, thumbnailSizedImage, CacheEntryType.Full, thumbnailBounds);
					if(success) {
						generator.logger.debug("Used full image for thumbnail generation for {}.", imageHandle);
					}
				}
			} else {
				
				BufferedImage thumbnailSizedImage = generator.loadThumbnailSizedImage(imageHandle, thumbnailBounds);
				if(thumbnailSizedImage != null) {
					success = generator.storeThumbnails(imageHandle, thumbnailSizedImage, CacheEntryType.Full, thumbnailBounds);
					if(success) {
						generator.logger.debug("Used full image for thumbnail generation for {}.", imageHandle);
					}
				}
			}
		} else {
			if(fileIsRaw) {
				BufferedImage embeddedThumbnailImage = generator.loadEmbeddedThumbnail(imageHandle, sourceImageFile);
				if(embeddedThumbnailImage != null) {
					success = generator.storeThumbnails(imageHandle, embeddedThumbnailImage, CacheEntryType.Embedded, thumbnailBounds);
					if(success) {
						generator.logger.debug("Used RAW file embedded thumbnail for thumbnail generation for {}.", imageHandle);
					}
				}
			} else {
				
				// Try using ImageMagick
				success = generator.generateWithImageMagick(imageHandle, sourceImageFile, thumbnailBounds);
				if(success) {
					generator.logger.debug("Used convert.exe for thumbnail generation for {}.", imageHandle);
				}
			}
		}
		return success;
	}
}

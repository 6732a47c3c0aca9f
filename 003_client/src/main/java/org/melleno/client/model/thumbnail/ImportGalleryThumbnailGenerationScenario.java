package org.melleno.client.model.thumbnail;

import java.awt.image.BufferedImage;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.thumbnail.ThumbnailDiskCache.CacheEntryType;

class ImportGalleryThumbnailGenerationScenario extends AbstractThumbnailGenerationScenario {

	private ThumbnailGenerator generator;

	public ImportGalleryThumbnailGenerationScenario(ThumbnailGenerator generator, IImageHandle imageHandle) {
		super(generator, imageHandle);
		this.generator = generator;
	}


	@Override
	protected boolean doGenerate() {

		// If successful, then this will be set to true
		boolean success = false;
		
		if(fileIsRaw) {
			// Try loading embedded thumbnail for performance reasons; store any sized thumbnail from within it 
			BufferedImage embeddedThumbnailImage = generator.loadEmbeddedThumbnail(imageHandle, sourceImageFile);
			if(embeddedThumbnailImage != null) {
				success = generator.storeThumbnails(imageHandle, embeddedThumbnailImage, CacheEntryType.Embedded, thumbnailBounds);
				if(success) {
					generator.logger.debug("Used RAW file embedded thumbnail for thumbnail generation for {}.", imageHandle);
				}
			}
		} else {
			// Try loading embedded thumbnail for performance reasons; store any sized thumbnail from within it 
			BufferedImage embeddedThumbnailImage = generator.loadEmbeddedThumbnail(imageHandle, sourceImageFile);
			if(embeddedThumbnailImage != null) {
				success = generator.storeThumbnails(imageHandle, embeddedThumbnailImage, CacheEntryType.Embedded, thumbnailBounds);
				if(success) {
					generator.logger.debug("Used non-RAW file embedded thumbnail for thumbnail generation for {}.", imageHandle);
				}
			} else {
				// Embedded thumbnail could not be loaded. Try using ImageMagick
				success = generator.generateWithImageMagick(imageHandle, sourceImageFile, thumbnailBounds);
				if(success) {
					generator.logger.debug("Used convert.exe for thumbnail generation for {}.", imageHandle);
				}
			}
		}
		
		return success;
	}
}

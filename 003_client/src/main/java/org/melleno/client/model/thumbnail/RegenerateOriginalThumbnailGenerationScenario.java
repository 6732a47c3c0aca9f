package org.melleno.client.model.thumbnail;

import java.awt.image.BufferedImage;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.thumbnail.ThumbnailDiskCache.CacheEntryType;

/**
 * Regenerates the thumbnail of an image reverted to its original, from the image file without edits.
 */
class RegenerateOriginalThumbnailGenerationScenario extends AbstractThumbnailGenerationScenario {

	private ThumbnailGenerator generator;

	public RegenerateOriginalThumbnailGenerationScenario(ThumbnailGenerator generator, IImageHandle imageHandle) {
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
					generator.logger.debug("Used RAW file embedded thumbnail for original thumbnail regeneration for {}.", imageHandle);
				}
			}
		} else {
			// Try using ImageMagick
			success = generator.generateWithImageMagick(imageHandle, sourceImageFile, thumbnailBounds);
			if(success) {
				generator.logger.debug("Used convert.exe for original thumbnail regeneration for {}.", imageHandle);
			}
		}

		return success;
	}
}

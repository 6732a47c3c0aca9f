package org.melleno.client.model.thumbnail;

import java.io.File;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.PGSize;

abstract class AbstractThumbnailGenerationScenario implements IThumbnailGenerationScenario {

	protected final IImageHandle imageHandle;
	protected final PGSize thumbnailBounds;
	protected File sourceImageFile;
	protected boolean fileIsRaw;
	private ThumbnailGenerator generator;
	
	/**
	 * Creates a scenario for the given image; the thumbnail bounds are the largest thumbnail size.
	 * 
	 * @param generator		Generator used to load and store thumbnails.
	 * @param imageHandle	Handle to the image for which a thumbnail is to be generated.
	 */
	public AbstractThumbnailGenerationScenario(ThumbnailGenerator generator, IImageHandle imageHandle) {
		this.generator = generator;
		this.thumbnailBounds =  new ThumbnailSizes().getLargestSize();
		this.imageHandle = imageHandle;
	}

	/**
	 * Generate thumbnail using the specified scenario. 
	 * 
	 */
	public boolean generate() {
		// Verify that the underlying image file exists and is readable
		this.sourceImageFile = ThumbnailGenerator.findImageFile(imageHandle);
		if(sourceImageFile != null && sourceImageFile.isFile() && sourceImageFile.canRead()) {
			fileIsRaw = generator.rawFilenameHelper.isRaw(sourceImageFile);
			boolean success = doGenerate();
			return success;
		} else {
			generator.logger.warn("Failed to generate thumbnail for image handle {}. Image file [ {} ] does not exist or cannot be read.", imageHandle, sourceImageFile);
			return false;
		}
	}
	
	protected abstract boolean doGenerate();
}

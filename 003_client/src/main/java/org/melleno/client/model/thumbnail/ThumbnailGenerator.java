package org.melleno.client.model.thumbnail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.PlanarImage;

import org.melleno.client.PGCore;
import org.melleno.client.common.PGAssert;
import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.thumbnail.ThumbnailDiskCache.CacheEntryType;
import org.melleno.client.service.dcraw.IDcrawService;
import org.melleno.client.service.imagemagick.IImageMagickOutputParameter;
import org.melleno.client.service.imagemagick.IImageMagickService;
import org.melleno.client.service.imaging.PGSize;
import org.melleno.client.service.imaging.PGSizeComparator;
import org.melleno.client.service.imaging.RawFilenameHelper;
import org.melleno.client.service.imaging.conversion.ImageConverter;
import org.melleno.client.service.imaging.imageservice.DisplayableImageQuality;
import org.melleno.client.service.imaging.imageservice.IImageContainer;
import org.melleno.client.service.imaging.imageservice.IImageService;
import org.melleno.client.service.imaging.legacy.ImageResize;
import org.melleno.client.service.imaging.rendercache.IRenderedImageCache;
import org.melleno.client.service.imaging.rendercache.IRenderedImageCacheKeyMutable;
import org.melleno.client.service.imaging.rendercache.RenderedImageCacheEntryType;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameterMutable;
import org.melleno.client.service.imaging.rw.save.ImageFileSaver;
import org.melleno.client.service.imaging.rw.save.parameter.ISaveImageParameterMutable;
import org.melleno.client.service.imaging.rw.save.parameter.SaveImageParameter;
import org.melleno.client.service.publishing.ResizeSpec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates and stores thumbnails for image handles.
 */
class ThumbnailGenerator {

	Logger logger = LoggerFactory.getLogger(getClass());
	
	private ThumbnailDiskCache thumbnailDiskCache;
	RawFilenameHelper rawFilenameHelper = new RawFilenameHelper();
	private int outputQuality = 90;
	private IThumbnailSizes thumbnailSizes; 
	private PGSizeComparator sizeComparator = new PGSizeComparator(true);

	public ThumbnailGenerator(ThumbnailDiskCache thumbnailDiskCache, IThumbnailSizes thumbnailSizes) {
		this.thumbnailDiskCache = thumbnailDiskCache;
		this.thumbnailSizes = thumbnailSizes;
	}
	
	/**
	 * Generate thumbnail using the specified scenario.
	 * 
	 * @param scenario	Represents which thumbnail generation scenario to use.
	 * @param handle	Handle to the image for which a thumbnail is to be generated.
	 */
	public boolean generateThumbnail(ThumbnailLoadScenarioType scenario, IImageHandle handle) {
	
		IThumbnailGenerationScenario generationScenario = null;
		if(scenario == ThumbnailLoadScenarioType.ImportGallery) {
			generationScenario = new ImportGalleryThumbnailGenerationScenario(this, handle);
		} else if(scenario == ThumbnailLoadScenarioType.LibraryGallery) {
			generationScenario = new LibraryGalleryThumbnailGenerationScenario(this, handle);
		}
		PGAssert.assertNotNull("scenario", generationScenario);
		
		return generationScenario.generate();
	}
	
	/**
	 * Generates a thumbnail from the specified image and stores it in the thumbnail disk cache. This
	 * method is normally used with color-corrected images, in order to create a corresponding thumbnail.
	 */
	public boolean generateThumbnail(IImageHandle handle, BufferedImage image) {
		return storeThumbnails(handle, image, CacheEntryType.Full, thumbnailSizes.getLargestSize());
	}
	
	/**
	 * Generate thumbnail using the "Regenerate Original" scenario. 
	 * 
	 * @param handle	Handle to the image for which a thumbnail is to be generated.
	 */
	public boolean regenerateOriginalThumbnail(IImageHandle handle) {
		IThumbnailGenerationScenario generationScenario = null;
		generationScenario = new RegenerateOriginalThumbnailGenerationScenario(this, handle);
		return generationScenario.generate();
	}

	/**
	 * Generate thumbnail using the "Pre-Generate" scenario. 
	 * 
	 * @param handle	Handle to the image for which a thumbnail is to be generated.
	 */
	public boolean pregenerateThumbnail(IImageHandle handle) {
	
		IThumbnailGenerationScenario generationScenario = new PregenerateThumbnailGenerationScenario(this, handle);
		return generationScenario.generate();
	}

	/**
	 * Resizes the image provided to the thumbnail sizes selected for the given bounds and stores the 
	 * resulting thumbnail files in the disk cache under the supplied cache entry type.
	 */
	final boolean storeThumbnails(IImageHandle handle, BufferedImage image, CacheEntryType type, PGSize thumbnailBounds) {

		boolean created = false;
		if(image != null) {
			try {
				// Create thumbnails from source image
				ImageFileSaver saver = new ImageFileSaver();
				SaveImageParameter saveImageParameter = new SaveImageParameter();
				saveImageParameter.setOutputQuality(outputQuality);
				ThumbnailImageWithSize[] thumbnailImages = createThumbnailImages(image, thumbnailBounds);
				
				// Save thumbnails to disk
				for(ThumbnailImageWithSize imageWithSize : thumbnailImages) {
					File file = thumbnailDiskCache.getThumbnailPath(handle, type, imageWithSize.getThumbnailSize());
					PGAssert.assertNotNull("Thumbnail file path from disk cache cannot be null.", file);
					saver.save(imageWithSize.getImage(), saveImageParameter, file);
				}
				created = true;
			} catch(Exception e) {
				logger.warn("Failed to write or reload thumbnail for: " + handle, e);
			}
		}		
		return created;
	}

	boolean generateWithImageMagick(IImageHandle handle, File file, PGSize thumbnailBounds) {

		// RAW files are not handled here
		IDcrawService dcrawService = PGCore.getInstance().getDcrawService();
		if(dcrawService.isRawFile(file.getAbsolutePath())) {
			return false;
		}
		
		// If successful then true will be returned
		boolean generated = false;
		
		try {
			
			// Set up ImageMagick parameters
			IImageMagickService imageMagickService = PGCore.getInstance().getImageMagickService();		
			IImageMagickOutputParameter params = imageMagickService.createOutputParameter();
			params.setQuality(outputQuality);
	
			PGSize[] thumbnailSizes = getThumbnailSizes(null, thumbnailBounds);
			for(PGSize thumbnailSize : thumbnailSizes) {
				File destination = thumbnailDiskCache.getThumbnailPath(handle, CacheEntryType.Full, thumbnailSize);
				// Generate and save thumbnail				
				int maxDimension = Math.max(thumbnailSize.getWidth(), thumbnailSize.getHeight());
				imageMagickService.createThumbnail(file, maxDimension, maxDimension, destination, params);
				generated = true;
			}
			
		} catch(Exception e) {
			logger.warn("Failed to use ImageMagick's convert.exe to generate thumbnail. Cause: " + e, e);			
		}
		
		// If successful then true will be returned
		return generated;
	}
	
	static File findImageFile(IImageHandle handle) {
		PGCore core = PGCore.getInstance();
		File imageFile= core.getImageFile(handle);
		return imageFile;
	}

	/**
	 * Load embedded thumbnail from blocking image service. Metadata is loaded along with the embedded 
	 * thumbnail unless the file is a RAW file.
	 * 
	 * @param handle	Handle for which to load embedded thumbnail. 
	 * @param file		File used for deciding certain decoding parameters.
	 * @return	Thumbnail or null if not found or an error occurred.
	 */
	BufferedImage loadEmbeddedThumbnail(IImageHandle handle, File file) {
		BufferedImage bufferedImage = null;
		
		// Unwrap decorated handle
		if(handle instanceof IDecoratedImageHandle) {
			IDecoratedImageHandle decoratedHandle = (IDecoratedImageHandle)handle;
			handle = decoratedHandle.getImageHandle();
		}
		
		IImageService imageService = PGCore.getInstance().getImageService();
		try {
			// Set up image parameters and image container
			ILoadImageParameterMutable param = imageService.getLoadImageParameterFactory().createLoadEmbeddedThumbnailParameterBlocking(handle);			
			boolean isRawFile = rawFilenameHelper.isRaw(file);
			if(!isRawFile) {
				// Load metadata together with the thumbnail for non-RAW files
				param.setLoadingMetadata(true);
			}
			IImageContainer container = imageService.getImageContainer(param);
	
			// Load embedded thumbnail
			if(container != null && container.getEmbeddedThumbnail() != null) {
				bufferedImage = container.getEmbeddedThumbnail();
				if(isRawFile) {
					
					// Save out the original embedded thumbnail to the rendered image cache 
					if(handle instanceof DbImageHandle) {
						saveEmbeddedThumbnailToRenderedImageCache(handle, bufferedImage);
					}
				} else {
				}
			}
		} catch(Exception e) {
			logger.warn("Failed to load embedded thumbnail for: " + handle + "  File:  " + file, e);
		}
		return bufferedImage;
	}

	BufferedImage loadThumbnailSizedImage(IImageHandle handle, PGSize thumbnailBounds) {
		BufferedImage bufferedImage = null;
		try {
			// Set up image parameters for displayable, thumbnail-sized image, and image container
			IImageService imageService = PGCore.getInstance().getImageService();
			ILoadImageParameterMutable param = imageService.getLoadImageParameterFactory().createLoadImageParameterBlocking(handle);
			param.setLoadingMetadata(false);
			param.setLoadingDisplayableImage(true);
			param.setLoadingOriginalImage(false);
			param.setRequestedDisplayableImageQuality(DisplayableImageQuality.Original);
			param.setRequestedDisplayableImageSize(thumbnailBounds);
			IImageContainer container = imageService.getImageContainer(param);
	
			// Load displayable image
			if(container != null && container.getDisplayableImage() != null) {
				bufferedImage = container.getDisplayableImage();
			}
		} catch(Exception e) {
			logger.warn("Failed to load thumbnail-sized image with edits applied for thumbnail generation for " + handle, e);
		}
		return bufferedImage;
	}

	private static BufferedImage rotateEmbeddedThumbnail(IImageHandle handle, BufferedImage original, IImageMetadata metadata) { 
		EmbeddedThumbnailRotateHelper helper = new EmbeddedThumbnailRotateHelper();
		BufferedImage rotated = helper.rotateByOrientation(handle, original, metadata);
		return rotated;
	}

	@SuppressWarnings("unused")
	private static BufferedImage resizeToFit(BufferedImage image, PGSize thumbnailBounds) {
		BufferedImage smallThumbnail = image;
		ResizeSpec resizeSpec = new ResizeSpec(thumbnailBounds.getWidth(), thumbnailBounds.getHeight());
		ImageResize resize = new ImageResize();
		if(resize.isResizeNeeded(image, resizeSpec)) {
			smallThumbnail = resize.resizeViaJAI(image, resizeSpec);
		}
		return smallThumbnail;
	}

	private PGSize[] getThumbnailSizes(BufferedImage image, PGSize thumbnailBounds) {

		PGSize[] sizes = thumbnailSizes.getThumbnailSizes();
		if(thumbnailBounds != null) {
			// Use the first size that covers the bounds, oriented like the image
			for(PGSize size : sizes) {
				if(sizeComparator.compare(size, thumbnailBounds) >= 0) {
					if(image != null) {
						if(image.getWidth() >= image.getHeight()) {
							sizes = new PGSize[1];
							sizes[0] = size;
						} else {
							sizes = new PGSize[1];
							sizes[0] = size.transpose();
						}
					} else {
						sizes = new PGSize[1];
						sizes[0] = size;
					}
					break;
				}
			}
		}
		
		return sizes;
	}
	
	private ThumbnailImageWithSize[] createThumbnailImages(BufferedImage image, PGSize thumbnailBounds) {
		
		// Create array of thumbnails with size
		List<ThumbnailImageWithSize> thumbnailImageList = new ArrayList<ThumbnailImageWithSize>();

		PGSize[] sizes = getThumbnailSizes(image, thumbnailBounds);		
		for(PGSize size : sizes) {

			// Resize source image to fit within thumbnail bounds
			BufferedImage resized = image;
			ResizeSpec resizeSpec = new ResizeSpec(size.getWidth(), size.getHeight());
			ImageResize resize = new ImageResize();
			if(resize.isResizeNeeded(resized, resizeSpec)) {
				resized = resize.resizeViaJAI(resized, resizeSpec);
			}

			// Convert to a displayable image, if required
			ImageConverter converter = new ImageConverter();
			PlanarImage planarThumbnail;
			if(converter.isConversionToDisplayableImageRequired(resized)) {
				planarThumbnail = converter.convertToDisplayableImage(converter.convertToPlanarImage(resized));
				resized = planarThumbnail.getAsBufferedImage();
			}
			
			thumbnailImageList.add(new ThumbnailImageWithSize(resized, size));
		}
		
		return thumbnailImageList.toArray(new ThumbnailImageWithSize[0]);
	}
	
	@SuppressWarnings("unused")
	private void writeThumbnails(IImageHandle handle, BufferedImage image, CacheEntryType type, PGSize thumbnailBounds) {
		
		// Create thumbnails from source image
		ImageFileSaver saver = new ImageFileSaver();
		SaveImageParameter saveImageParameter = new SaveImageParameter();
		saveImageParameter.setOutputQuality(outputQuality);
		ThumbnailImageWithSize[] thumbnailImages = createThumbnailImages(image, thumbnailBounds);
		
		// Save thumbnails to disk
		for(ThumbnailImageWithSize imageWithSize : thumbnailImages) {
			File file = thumbnailDiskCache.getThumbnailPath(handle, type, imageWithSize.getThumbnailSize());
			PGAssert.assertNotNull("Thumbnail file path from disk cache cannot be null.", file);
			saver.save(imageWithSize.getImage(), saveImageParameter, file);
		}	
	}

	public void saveEmbeddedThumbnailToRenderedImageCache(IImageHandle handle, BufferedImage image) {

		IRenderedImageCache cache = PGCore.getInstance().getRenderedImageCache();
		IRenderedImageCacheKeyMutable key = cache.createRenderedImageCacheKeyMutable(handle);
		key.setRenderedImageCacheEntryType(RenderedImageCacheEntryType.EmbeddedThumbnail);
		if(!cache.containsImage(key)) {
			ISaveImageParameterMutable saveImageParameter = cache.createSaveImageParameter();
			saveImageParameter.setOutputQuality(100);
			cache.putImage(key, image, saveImageParameter);
		}
	}
	
}

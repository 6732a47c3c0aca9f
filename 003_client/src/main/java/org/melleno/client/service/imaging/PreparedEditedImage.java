/*
 * Produces a temporary file holding the edited version of an image. prepare loads the
 * full-resolution original through the image service and reads the image's stored edit spec inside
 * a model transaction. It runs the edits at scale 1.0, shrinks the result when the ResizeSpec asks
 * for it, and has the imaging engine write it out. The prepared flag and preparedFile are set only
 * at the end of a successful prepare. getFile works only after that, and dispose deletes the file
 * through the bootstrap file service, so callers need the order prepare, getFile, dispose.
 */
package org.melleno.client.service.imaging;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.media.jai.PlanarImage;

import org.melleno.client.PGCore;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.core.imaging.IImageProcessor;
import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.core.imaging.ImageProcessor;
import org.melleno.client.core.imaging.ImageSpecEditor;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.conversion.ImageConverter;
import org.melleno.client.service.imaging.imageservice.IImageContainer;
import org.melleno.client.service.imaging.imageservice.IImageService;
import org.melleno.client.service.imaging.legacy.ImageResize;
import org.melleno.client.service.imaging.legacy.ImagingEngine;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameterMutable;
import org.melleno.client.service.publishing.ResizeSpec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class handling edited image preparation. Implementation follows
 * prepare-dispose pattern. Prepare phase loads the original image, applies
 * edits and saves result to temporary file that can be deleted with dispose()
 * method. Dispose should always be called (finally block).
 */
public class PreparedEditedImage implements IPreparedImage {
	Logger logger = LoggerFactory.getLogger(getClass());
	IImageHandle imageHandle;
	private ResizeSpec resizeSpec;
	/**
	 * Becomes true only after both processing and saving succeed. A failure anywhere in prepare
	 * therefore leaves getFile throwing.
	 */
	private boolean prepared;
	/**
	 * Stays null until prepare has written the temp file. dispose hands whatever is stored here to
	 * the file service.
	 */
	private File preparedFile;
	private String name;

	/**
	 * The handle and name must be non-null. resizeSpec is stored without a check and is used only
	 * when the processed image is saved.
	 */
	public PreparedEditedImage(IImageHandle imageHandle, String name, ResizeSpec resizeSpec) {
		PGAssert.assertNotNullParameter("", imageHandle);
		PGAssert.assertNotNullParameter("", name);
		this.imageHandle = imageHandle;
		this.name = name;
		this.resizeSpec = resizeSpec;
	}

	public void prepare() {
		IImageService imageService = PGCore.getInstance().getImageService();
		ILoadImageParameterMutable loadImageParameter = imageService.getLoadImageParameterFactory().createLoadImageParameterBlocking(imageHandle);
		// Only the full-resolution original is requested. The displayable image, embedded
		// thumbnail and metadata are switched off, so the blocking load fetches nothing else.
		loadImageParameter.setLoadingDisplayableImage(false);
		loadImageParameter.setLoadingEmbeddedThumbnail(false);
		loadImageParameter.setLoadingMetadata(false);
		loadImageParameter.setLoadingOriginalImage(true);
		// Multiplies the factory's default blocking timeout by 2.5 and truncates it to whole
		// milliseconds; a default of 1000 ms becomes 2500 ms, and 333 ms becomes 832 ms.
		loadImageParameter.setMaxBlockingTimeMilliseconds((long) (loadImageParameter.getMaxBlockingTimeMilliseconds() * 2.5));
		IImageContainer imageContainer = imageService.getImageContainer(loadImageParameter);
		// A missing container and a container without an original both end preparation with a
		// logged PGException. prepared then stays false.
		if (imageContainer == null || imageContainer.getOriginalImage() == null) {
			String msg = "Failed to load : " + imageHandle;
			logger.error(msg);
			throw new PGException(msg);
		}

		final PlanarImage sourceImage = imageContainer.getOriginalImage();
		// The anonymous transaction below reaches this instance through owner and reads the loaded
		// size from final locals, because its body can use only final captured variables.
		final PreparedEditedImage owner = this;
		final int width = sourceImage.getWidth();
		final int height = sourceImage.getHeight();
		// Reads the edit spec in a transaction. If the spec still has deferred dimensions, they
		// are resolved from the original's pixel size and written back to the image before the
		// spec is returned. A null spec is returned unchanged.
		final IImageSpec imageSpec = PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkTyped<IImageSpec>() {
			@Override
			public IImageSpec doInTransaction(IModel model) {
				IImage image = model.getImageManager().findImage(owner.imageHandle);
				// The handle must still name an image in the model; otherwise the assertion stops
				// preparation.
				PGAssert.assertNotNull("", image);
				IImageSpec result = image.loadImageSpec();
				if (result != null && result.hasDeferredDimensions()) {
					owner.logger.debug("Resolving deferred image dimensions for {}", owner.imageHandle);
					ImageSpecEditor editor = new ImageSpecEditor(result);
					result = editor.resolveDeferredDimensions(width, height);
					image.updateImageSpec(result, false);
				}
				return result;
			}
		});

		// Edits are applied at full resolution before any resizing, and prepared is set only after
		// the file has been saved.
		PlanarImage processedImage = processImage(sourceImage, imageSpec);
		preparedFile = resizeAndSaveTempFile(processedImage);
		prepared = true;
	}

	/**
	 * Resizes only when ImageResize reports that resizeSpec calls for it, then converts the result
	 * to a BufferedImage. The imaging engine writes that image as a temp file tied to this handle.
	 */
	private File resizeAndSaveTempFile(PlanarImage image) {
		PlanarImage imageToSave = image;
		logger.debug("Preparing processed image for: {}", imageHandle);
		ImageResize resize = new ImageResize();
		boolean resizeNeeded = resize.isResizeNeeded(imageToSave, resizeSpec);
		if (resizeNeeded) {
			logger.debug("Resizing to: {}    for: {}", resizeSpec, imageHandle);
			imageToSave = resize.resizeViaJAI(imageToSave, resizeSpec);
		}
		BufferedImage bufferedImage = toBufferedImage(imageToSave);
		File preparedFile = getImagingEngine().saveAsTempFile(imageHandle, bufferedImage);
		return preparedFile;
	}

	private static BufferedImage toBufferedImage(PlanarImage image) {
		ImageConverter converter = new ImageConverter();
		BufferedImage result = converter.convertToBufferedImage(image);
		return result;
	}

	private static ImagingEngine getImagingEngine() {
		return PGCore.getInstance().getImagingEngine();
	}

	/**
	 * A null spec means there are no edits, so the source is returned as it is. Otherwise the
	 * processor runs at scale 1.0 so that the edits use the original's full pixel size. The
	 * processor is disposed once its primary output has been taken.
	 */
	private PlanarImage processImage(PlanarImage sourceImage, IImageSpec imageSpec) {
		if (imageSpec == null) {
			return sourceImage;
		}
		logger.debug("Processing image {}", imageHandle);
		IImageProcessor imagePocessor = new ImageProcessor();
		imagePocessor.setInputImage(sourceImage);
		imagePocessor.setScale(1.0);
		imagePocessor.setImageSpec(imageSpec);
		PlanarImage image = imagePocessor.processImage().getPrimaryOutput();
		imagePocessor.dispose();
		return image;
	}

	/**
	 * Performs the same transactional spec lookup as prepare. Deferred dimensions are filled from
	 * the given image's width and height and stored back on the model image.
	 */
	private IImageSpec resolveImageSpec(PlanarImage sourceImage) {
		final PreparedEditedImage owner = this;
		final int width = sourceImage.getWidth();
		final int height = sourceImage.getHeight();
		final IImageSpec imageSpec = PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkTyped<IImageSpec>() {
			@Override
			public IImageSpec doInTransaction(IModel model) {
				IImage image = model.getImageManager().findImage(imageHandle);
				PGAssert.assertNotNull("", image);
				IImageSpec result = image.loadImageSpec();
				if (result != null && result.hasDeferredDimensions()) {
					owner.logger.debug("Resolving deferred image dimensions for {}", imageHandle);
					ImageSpecEditor editor = new ImageSpecEditor(result);
					result = editor.resolveDeferredDimensions(width, height);
					image.updateImageSpec(result, false);
				}
				return result;
			}
		});
		return imageSpec;
	}

	/**
	 * Performs the same blocking, original-only load that prepare starts with. It returns the
	 * original image, or logs and throws PGException when nothing was loaded.
	 */
	private PlanarImage loadOriginalImage() {
		IImageService imageService = PGCore.getInstance().getImageService();
		ILoadImageParameterMutable loadImageParameter = imageService.getLoadImageParameterFactory().createLoadImageParameterBlocking(imageHandle);
		loadImageParameter.setLoadingDisplayableImage(false);
		loadImageParameter.setLoadingEmbeddedThumbnail(false);
		loadImageParameter.setLoadingMetadata(false);
		loadImageParameter.setLoadingOriginalImage(true);
		loadImageParameter.setMaxBlockingTimeMilliseconds((long) (loadImageParameter.getMaxBlockingTimeMilliseconds() * 2.5));
		IImageContainer imageContainer = imageService.getImageContainer(loadImageParameter);
		if (imageContainer == null || imageContainer.getOriginalImage() == null) {
			String msg = "Failed to load : " + imageHandle;
			logger.error(msg);
			throw new PGException(msg);
		}
		return imageContainer.getOriginalImage();
	}

	@Override
	public File getFile() {
		checkPrepared();
		return preparedFile;
	}

	private void checkPrepared() {
		if (!prepared) {
			throw new PGException("Processed image hasn't been prepared");
		}
	}

	@Override
	public IImageHandle getImageHandle() {
		return imageHandle;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Deletes the file written by prepare through the bootstrap file service; it neither reads nor
	 * changes the prepared flag.
	 */
	public void dispose() {
		logger.debug("Deleting processed edited image file {}", preparedFile);
		PGBootstrap.getInstance().getFileService().deleteFile(preparedFile);
	}
}

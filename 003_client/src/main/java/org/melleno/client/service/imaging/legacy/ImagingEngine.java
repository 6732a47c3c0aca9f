/*
 * Rotates library images and prepares image files for publishing. Rotation requests go into a
 * background queue whose thread starts with start, and that thread calls back applyRotation.
 * applyRotation changes the stored image spec inside a model transaction, then clears the rendered
 * and service caches and regenerates the thumbnail so views rebuild from the new spec.
 * prepareForPublishing decides whether an image is rendered with its edits and resize, passed
 * through as the original file, or re-encoded as a temporary JPEG, and wraps the result in a
 * prepared-image object. JPEG quality and the use-original option are read from preferences each
 * time they are needed.
 */
package org.melleno.client.service.imaging.legacy;

import java.awt.image.BufferedImage;
import java.io.File;

import org.melleno.client.PGCore;
import org.melleno.client.common.FilenameUtility;
import org.melleno.client.common.PGException;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.core.bootstrap.directory.IDirectoryService;
import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.core.imaging.ImageSpec;
import org.melleno.client.core.imaging.ImageSpecEditor;
import org.melleno.client.metadata.ImageOrientation;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkVoid;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.thumbnail.IThumbnailProvider;
import org.melleno.client.preferences.PGPreferencesHelper;
import org.melleno.client.service.imaging.IPreparedImage;
import org.melleno.client.service.imaging.ImageExtensions;
import org.melleno.client.service.imaging.PreparedDeleteOnDisposeImage;
import org.melleno.client.service.imaging.PreparedEditedImage;
import org.melleno.client.service.imaging.PreparedImageBase;
import org.melleno.client.service.imaging.imageservice.IImageContainer;
import org.melleno.client.service.imaging.imageservice.IImageService;
import org.melleno.client.service.imaging.imageservice.ImageProcessorHelper;
import org.melleno.client.service.imaging.legacy.ImageRotate.Rotation;
import org.melleno.client.service.imaging.rendercache.IRenderedImageCache;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameterMutable;
import org.melleno.client.service.imaging.rw.save.ImageFileSaver;
import org.melleno.client.service.imaging.rw.save.parameter.SaveImageParameter;
import org.melleno.client.service.publishing.ResizeSpec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImagingEngine {
	Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * Set by start and cleared by stop; applyRotation refuses to run while it is false.
	 */
	boolean started;
	/**
	 * Created with the engine, but its thread runs only after start; stop drops it, so the engine
	 * cannot be restarted and rotate calls must not follow stop.
	 */
	private ImagingEngine$SimpleRotateOpQueue rotateQueue = new ImagingEngine$SimpleRotateOpQueue(this);

	private PGPreferencesHelper preferences;

	{
		// One preference helper serves both the JPEG quality lookup and the use-original lookup.
		preferences = PGCore.getInstance().createPreferencesHelper();
	}

	/**
	 * Throws PGException rather than returning a flag; on the queue thread this surfaces as a
	 * logged rotate failure.
	 */
	private void checkStarted() {
		if (!started) {
			throw new PGException(this.getClass() + " is not yet started.");
		}
	}

	public void start() {
		rotateQueue.start();
		started = true;
	}

	public void stop() {
		rotateQueue.requestStop();
		rotateQueue = null;//Restart not supported
		started = false;
	}
	public boolean isStarted() {
		return started;
	}

	/**
	 * Runs on the queue thread for each request taken. Order matters: the spec is saved first, and
	 * only then are the rendered image cache, the image service cache entry and the thumbnail
	 * cleared or rebuilt, so nothing is re-rendered from the old spec. The caches are cleared even
	 * for handles whose spec was left unchanged.
	 */
	void applyRotation(final IImageHandle handle, final Rotation rotation) {
		checkStarted();

		// A null rotation leaves the spec and every cache untouched.
		if (rotation == null) {
			return;
		}

		{
			// The image lookup and the spec update run together as one transactional unit through
			// the model.
			PGCore.getInstance().getModel().doInTransaction(
					new ITransactionalWorkVoid() {
						@Override
						public void doInTransaction(IModel model) {
							applyRotationToSpec(model, handle, rotation);
						}
					});

			final IRenderedImageCache renderedImageCache = PGCore.getInstance().getRenderedImageCache();
			renderedImageCache.removeAllImages(handle, false);

			PGCore.getInstance().getImageService().clearCacheEntry(handle);

			final IThumbnailProvider thumbnailProvider = PGCore.getInstance().getThumbnailProvider();
			thumbnailProvider.regenerateThumbnail(handle);
		}
	}

	/**
	 * Applies the rotation to the image spec of a DB image handle or a decorated DB image handle.
	 * Other handles are ignored.
	 */
	private void applyRotationToSpec(IModel model, IImageHandle handle, Rotation rotation) {
		final IImageHandle actualHandle;
		// A decorated handle is unwrapped one level so that the DB handle inside it can be
		// rotated.
		if (handle instanceof IDecoratedImageHandle) {
			actualHandle = ((IDecoratedImageHandle) handle).getImageHandle();
		} else {
			actualHandle = handle;
		}

		// Only DB-backed images have a stored spec to change; any other handle returns with no
		// change and no log.
		if (!(actualHandle instanceof DbImageHandle)) {
			return; //Can't rotate the image
		}

		//Load the image db object
		long imageId = ((DbImageHandle) actualHandle).getImageId();
		// A missing image is logged and skipped rather than thrown, so the queue keeps going.
		IImage image = model.getImageManager().findImage(imageId);
		if (image == null) {
			log.warn("Failed to find image for rotate: {}", actualHandle);
			return;
		}

		IImageSpec imageSpec = new ImageProcessorHelper().loadImageSpec(actualHandle);
		if (imageSpec == null) {
			// With no saved spec the rotation starts from an unrotated spec, so a first clockwise
			// call yields a single 90 degree clockwise turn.
			imageSpec = new ImageSpec(ImageOrientation.NO_ROTATION);
		}

		IImageSpec rotatedImageSpec;
		ImageSpecEditor editor = new ImageSpecEditor(imageSpec);
		// Any value other than Clockwise90Degrees turns counterclockwise.
		if (Rotation.Clockwise90Degrees.equals(rotation)) {
			rotatedImageSpec = editor.rotate90DegreesClockwise();
		} else {
			rotatedImageSpec = editor.rotate90DegreesCounterclockwise();
		}

		//Apply the rotation (update the spec)
		image.updateImageSpec(rotatedImageSpec, true);

	}

	//rotate
	public void rotateClockwise90Degrees(IImageHandle imageHandle) {
		// Only queues the request and returns; the spec changes later on the queue thread, and
		// nothing is queued for a handle whose earlier request is still pending.
		rotateQueue.add(new ImagingEngine$SimpleRotateOp(imageHandle, Rotation.Clockwise90Degrees));
	}
	public void rotateCounterclockwise90Degrees(IImageHandle imageHandle) {
		// Works like the clockwise method, with the opposite step.
		rotateQueue.add(new ImagingEngine$SimpleRotateOp(imageHandle, Rotation.Counterclockwise90Degrees));
	}

	@SuppressWarnings("unused")
	private static File getLegacyTempDirectory() {
		IDirectoryService directoryService = PGBootstrap.getInstance().getDirectoryService();

		// This is the same named temp directory that createTempFile writes into.
		File tempDirectory = directoryService.getTempDirectory("legacyimaging");

		return tempDirectory;
	}

	/**
	 * Builds, without creating it on disk, the path for a temporary copy of the handle's image in
	 * the legacyimaging temp directory, named after the source file with its extension replaced.
	 */
	private File createTempFile(IImageHandle handle, String suffix) {
		File imageFile = PGCore.getInstance().getImageFile(handle);
		IDirectoryService directoryService = PGBootstrap.getInstance().getDirectoryService();

		File parent = directoryService.getTempDirectory("legacyimaging");

		FilenameUtility filenameUtility = new FilenameUtility();

		// For the suffix jpg, the extension passed on is tmp.jpg.
		String tempExtension = "tmp." + suffix;//tmp.png

		String prefix = filenameUtility.createFilenameReplaceExtension(imageFile.getName(), tempExtension);

		File tempFile = new File(parent, prefix);

		// Refuses a temp path equal to the source image, because callers treat the returned file
		// as a new file separate from the original.
		if (tempFile.equals(imageFile)) {
			throw new PGException("Failed to create temp file for resize. Temp file was the same as the source image: " + imageFile);
		}

		return tempFile;
	}

	@SuppressWarnings("unused")
	private static void checkNotSameFile(File source, File temp) {
		// Performs the same check as createTempFile, for a path built elsewhere.
		if (temp.equals(source)) {
			throw new PGException("Failed to create temp file for resize. Temp file was the same as the source image: " + source);
		}
	}

	private int getJpegOutputQuality() {
		// Read on every save, so a changed preference applies to the next temp file; 96 is used
		// when the preference is unset.
		return preferences.getInt("org.melleno.client.imaging.JpegOutputQuality", 96);
	}

	/**
	 * Writes an already rendered image as a JPEG to the path from createTempFile and returns that
	 * path.
	 */
	public File saveAsTempFile(IImageHandle handle, BufferedImage renderedImage) {
		ImageExtensions imageExtensions = PGCore.getInstance().getImageIoSettings().getImageExtensions();
		String primaryJpegExtension = imageExtensions.getPrimaryJpegExtension();

		File tempFile = createTempFile(handle, primaryJpegExtension);

		// Save as a JPEG
		ImageFileSaver imageFileSaver = new ImageFileSaver();
		// Only the output quality is set; all other save settings keep their defaults.
		SaveImageParameter saveImageParameter = new SaveImageParameter();
		saveImageParameter.setOutputQuality(getJpegOutputQuality());

		imageFileSaver.save(renderedImage, saveImageParameter, tempFile);
		return tempFile;
	}

	@SuppressWarnings("unused")
	private void refreshImage(IImageHandle handle) {
		// Performs the same cache clearing and thumbnail rebuild that applyRotation runs after a
		// spec change.
		final IRenderedImageCache renderedImageCache = PGCore.getInstance().getRenderedImageCache();
		renderedImageCache.removeAllImages(handle, false);

		PGCore.getInstance().getImageService().clearCacheEntry(handle);

		final IThumbnailProvider thumbnailProvider = PGCore.getInstance().getThumbnailProvider();
		thumbnailProvider.regenerateThumbnail(handle);
	}

	@SuppressWarnings("unused")
	private static void removeRenderedImages(IImageHandle handle) {
		final IRenderedImageCache renderedImageCache = PGCore.getInstance().getRenderedImageCache();
		renderedImageCache.removeAllImages(handle, false);
	}

	private static boolean isResizeConstrained(ResizeSpec resizeSpec) {
		// True only for a non-null spec that limits width or height; null means no resize.
		return resizeSpec != null && (resizeSpec.isConstrainedWidth() || resizeSpec.isConstrainedHeight());
	}

	/**
	 * Worked cases: a spec with edits, or any constrained resize, leads to rendering. With no spec
	 * and no resize, a JPEG original is used as it stands and a PNG original is re-encoded into a
	 * temp JPEG. With an unedited spec and no resize, the image is rendered unless the UseOriginal
	 * preference is true.
	 */
	public IPreparedImage prepareForPublishing(IImageHandle handle, ResizeSpec resizeSpec) {
		File imageFile = PGCore.getInstance().getImageFile(handle);
		// A handle with no file fails at once instead of publishing nothing.
		if (imageFile == null) {
			throw new PGException("Failed to find image file for handle: " + handle);
		}
		log.info("Preparing image for publishing: {}", handle);

		// The source file name that the filename is based off
		String originalFilename = imageFile.getName();

		boolean preparedImageWasANewFile;
		File outputFile;

		ImageProcessorHelper helper = new ImageProcessorHelper();
		IImageSpec imageSpec = helper.loadImageSpec(handle);

		boolean requiresRendering;
		if (imageSpec == null) {
			//not a database object, or first time: use the original unless a resize is required
			requiresRendering = false;
		} else {
			if (imageSpec.hasEdits()) {
				requiresRendering = true;
			} else {
				if (isResizeConstrained(resizeSpec)) {
					requiresRendering = true;
				} else {
					if (isUseOriginalPublishing()) {
						requiresRendering = false;
					} else {
						requiresRendering = true;
					}
				}
			}
		}

		// Applied after the decision tree, so a constrained resize forces rendering even when the
		// spec is null, the one branch above that never checks the resize.
		if (isResizeConstrained(resizeSpec)) {
			requiresRendering = true;
		}

		IPreparedImage preparedImage;
		final ImageExtensions imageExtensions;

		if (requiresRendering) {
			// Rendering and the resize are left to the prepared edited image; prepare runs here so
			// that work is done before the method returns.
			PreparedEditedImage preparedEditedImage = new PreparedEditedImage(handle, originalFilename, resizeSpec);
			preparedEditedImage.prepare();

			preparedImage = preparedEditedImage;

		} else {
			outputFile = imageFile;

			String existingImageExtension = new FilenameUtility().getFilenameExtension(outputFile.getAbsolutePath(), false);
			imageExtensions = PGCore.getInstance().getImageIoSettings().getImageExtensions();
			// An original that is not a JPEG is loaded and saved again as a JPEG; a JPEG original
			// is passed through without copying.
			boolean requireReencode = !imageExtensions.isJpeg(existingImageExtension);
			if (requireReencode) {
				//Create temp
				final String primaryJpegExtension = imageExtensions.getPrimaryJpegExtension();

				IImageService imageService = PGCore.getInstance().getImageService();

				ILoadImageParameterMutable loadParameter = imageService.getLoadImageParameterFactory().createLoadImageParameterBlocking(handle);

				IImageContainer imageContainer = imageService.getImageContainer(loadParameter);

				// A missing container or displayable image aborts with PGException instead of
				// writing a temp file.
				if (imageContainer == null || imageContainer.getDisplayableImage() == null) {
					throw new PGException("Failed to load image for resizing: " + loadParameter.getImageHandle());
				}

				File tempFile = saveAsTempFile(handle, imageContainer.getDisplayableImage());
				if (tempFile == null) {
					throw new PGException("Failed to save a temporary image file for " + handle);
				}
				outputFile = tempFile;
				preparedImageWasANewFile = true;
			} else {
				preparedImageWasANewFile = false;
			}

			// Stops a new file that has the same path as the original from being wrapped as a
			// temporary one, as the message states.
			if (preparedImageWasANewFile && imageFile.equals(outputFile)) {
				throw new PGException("Prevented delete of the original image before publishing for: " + handle);
			}

			// Only a temp JPEG made here gets the delete-on-dispose wrapper; a passed-through
			// original gets the plain wrapper.
			if (preparedImageWasANewFile) {
				preparedImage = new PreparedDeleteOnDisposeImage(handle, outputFile, originalFilename);
			} else {
				preparedImage = new PreparedImageBase(handle, outputFile, originalFilename);
			}
		}

		return preparedImage;
	}

	private boolean isUseOriginalPublishing() {
		// Defaults to false, so an unedited image with no resize is rendered unless this
		// preference is turned on.
		return preferences.getBoolean("org.melleno.client.publishing.UseOriginal", false);
	}

	/**
	 * Repeats the rendering decision of prepareForPublishing and returns it without preparing
	 * anything.
	 */
	@SuppressWarnings("unused")
	private boolean requiresProcessing(IImageHandle handle, ResizeSpec resizeSpec) {
		ImageProcessorHelper helper = new ImageProcessorHelper();
		IImageSpec imageSpec = helper.loadImageSpec(handle);

		boolean requiresProcessing;
		if (imageSpec == null) {
			//not a database object, or first time: use the original unless a resize is required
			requiresProcessing = false;
		} else {
			if (imageSpec.hasEdits()) {
				requiresProcessing = true;
			} else {
				if (isResizeConstrained(resizeSpec)) {
					requiresProcessing = true;
				} else {
					if (isUseOriginalPublishing()) {
						requiresProcessing = false;
					} else {
						requiresProcessing = true;
					}
				}
			}
		}

		if (isResizeConstrained(resizeSpec)) {
			requiresProcessing = true;
		}
		return requiresProcessing;
	}

	/**
	 * Loads the handle's displayable image and saves it through saveAsTempFile, the same steps
	 * prepareForPublishing uses for non-JPEG originals.
	 */
	@SuppressWarnings("unused")
	private File createTempImageFile(IImageHandle handle) {
		//Load the image and render it to a temp file
		IImageService imageService = PGCore.getInstance().getImageService();
		ILoadImageParameterMutable loadParameter = imageService.getLoadImageParameterFactory().createLoadImageParameterBlocking(handle);

		IImageContainer imageContainer = imageService.getImageContainer(loadParameter);

		if (imageContainer == null || imageContainer.getDisplayableImage() == null) {
			throw new PGException("Failed to load image for resizing: " + loadParameter.getImageHandle());
		}

		return saveAsTempFile(handle, imageContainer.getDisplayableImage());
	}

}

/*
 * Loads images for the editor from the image service and passes them to the controller. init
 * registers a data listener that feeds asynchronously delivered containers into handleContainer,
 * and requestImage handles a container returned at once. dispose removes that listener, so init
 * must run before requests and dispose at the end. handleContainer prefers the original image and
 * otherwise shows a displayable image of certain qualities. Either way the controller is called
 * through DisplayRunner.asyncExec, so the call runs later on the display runner's thread.
 */
package org.melleno.client.ui.imaging.imageeditor;

import java.awt.image.BufferedImage;

import javax.media.jai.PlanarImage;

import org.melleno.client.PGCore;
import org.melleno.client.common.IDisposable;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.imageservice.DisplayableImageQuality;
import org.melleno.client.service.imaging.imageservice.IImageContainer;
import org.melleno.client.service.imaging.imageservice.IImageService;
import org.melleno.client.service.imaging.imageservice.LoadImagePriority;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameterMutable;
import org.melleno.client.ui.runtime.DisplayRunner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageEditorImageLoader implements IDisposable {
	/**
	 * Package-visible so the data listener can log load failures through it.
	 */
	Logger logger = LoggerFactory.getLogger(getClass());

	/** The main ImageEditorController used by this ImageEditorImageLoader */
	ImageEditorController controller;

    /** The most recently requested image */
    private IImageHandle requestedHandle;
    /**
     * Created and registered in init; the same instance is removed in dispose.
     */
    private ImageEditorImageLoader$ImageDataListener dataListener;

	public ImageEditorImageLoader(ImageEditorController controller) {
		this.controller = controller;
	}
	
	public void init() {
		IImageService imageService = PGCore.getInstance().getImageService();
		dataListener = new ImageEditorImageLoader$ImageDataListener(this);
		imageService.addImageDataListener(dataListener);
		
	}

	/**
	 * Returns true if the image service returned a container that already holds the
	 * original image; returns false otherwise.
	 */
	public boolean requestImage(IImageHandle imageHandle) {
		IImageService imageService = PGCore.getInstance().getImageService();

		// Immediately cancel all our pending requests
		if (requestedHandle != null) {
			// Cancels the image service's pending get requests for the previously requested handle
			// before the new one replaces it. On the first call requestedHandle is null, so
			// nothing is cancelled.
			imageService.cancelAllGetRequests(requestedHandle);
		}
		requestedHandle = imageHandle;

		ILoadImageParameterMutable param = createLoadImageParameter(imageHandle);
		
		IImageContainer container = imageService.getImageContainer(param);
		// With a null container nothing is handled here and false is returned.
		if (container == null) {
			return false;
		}
		
		// Try to handle the container
		if (container.getOriginalImage() != null) {
			handleContainer(imageHandle, container);
			return true;
		} else {
			logger.warn("ImageService returned an imageContainer that did not satisfy the request. " +
					"Requested original image, but it was null on the returned container. Handle: {}",
					imageHandle);
			return false;
		}
	}
   
	/**
	 * Builds a request for the original image only, with displayable image, embedded thumbnail and
	 * metadata switched off, High priority and no preview saving. It is static, so it needs no
	 * loader instance.
	 */
	public static ILoadImageParameterMutable createLoadImageParameter(IImageHandle imageHandle) {
		IImageService imageService = PGCore.getInstance().getImageService(); 
		ILoadImageParameterMutable param = imageService.getLoadImageParameterFactory().createLoadImageParameter(imageHandle);

		// Set our loading parameters for our required image data
		param.setLoadingDisplayableImage(false);
		param.setLoadingOriginalImage(true);
		param.setLoadingEmbeddedThumbnail(false);
		param.setLoadingMetadata(false);

		// High priority
		param.setLoadImagePriority(LoadImagePriority.High);
		param.setSavingPreviews(false);

		return param;
	}


	private void handleContainer(IImageHandle imageHandle, IImageContainer container) {
		// Ignores a null container, which the listener path passes through unfiltered.
		if (container == null) {
			return;
		}
		logger.debug("Image container {}", container);
		
		// Show the original image, if we have it.
		if (container.getOriginalImage() != null) {
			PlanarImage originalImage = container.getOriginalImage();
			showOriginalImage(imageHandle, originalImage);
			return;
		}

		// If we have an intermediary image, show that.  Some quality images we will not show 
		if (container.getDisplayableImage() != null) {
			BufferedImage image = container.getDisplayableImage();
			DisplayableImageQuality imageQuality = container.getDisplayableImageQuality();
			if (DisplayableImageQuality.PreviewMedium.equals(imageQuality)
					|| DisplayableImageQuality.GeneratedThumbnail.equals(imageQuality)
					|| DisplayableImageQuality.EmbeddedThumbnail.equals(imageQuality)) {
				showIntermediaryImage(imageHandle, image, imageQuality);
				return;
			}
		}
	}

	/**
	 * Defers the controller call with asyncExec, so it runs later on the display runner's thread
	 * rather than on the caller's thread.
	 */
	private void showOriginalImage(IImageHandle handle, PlanarImage originalImage) {
		DisplayRunner.asyncExec(new OriginalImageLoadedNotifier(this, handle, originalImage));
	}

	private void showIntermediaryImage(IImageHandle handle, BufferedImage image, DisplayableImageQuality imageQuality) {
		DisplayRunner.asyncExec(new IntermediaryImageLoadedNotifier(this, handle, image, imageQuality));
	}

	
	public void dispose() {
		IImageService imageService = PGCore.getInstance().getImageService();
		imageService.removeImageDataListener(dataListener);
	}


	/**
	 * Static bridge that lets the listener reach the private instance handleContainer.
	 */
	static void handleContainer(ImageEditorImageLoader loader, IImageHandle imageHandle, IImageContainer container) {
		loader.handleContainer(imageHandle, container);
	}
	

	private static class OriginalImageLoadedNotifier implements Runnable {
		OriginalImageLoadedNotifier(ImageEditorImageLoader imageLoader, IImageHandle imageHandle, PlanarImage planarImage) {
			loader = imageLoader;
			handle = imageHandle;
			image = planarImage;
		}
	
		private ImageEditorImageLoader loader;
		private final IImageHandle handle;
		private final PlanarImage image;

		@Override
		public void run() {
			loader.controller.onOriginalImageLoaded(handle, image);
		}
	}

	private static class IntermediaryImageLoadedNotifier implements Runnable {
		IntermediaryImageLoadedNotifier(ImageEditorImageLoader imageLoader, IImageHandle imageHandle, BufferedImage bufferedImage, DisplayableImageQuality imageQuality) {
			loader = imageLoader;
			handle = imageHandle;
			image = bufferedImage;
			quality = imageQuality;
		}
	
		private ImageEditorImageLoader loader;
		private final IImageHandle handle;
		private final BufferedImage image;
		private final DisplayableImageQuality quality;

		@Override
		public void run() {
			loader.controller.onIntermediaryImageLoaded(handle, image, quality);
		}
	}
}

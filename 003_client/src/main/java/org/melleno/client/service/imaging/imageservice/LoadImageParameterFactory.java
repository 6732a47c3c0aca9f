/*
 * Builds load parameters for three kinds of request (displayable image, embedded thumbnail with
 * metadata, and metadata only), setting all four load flags on each. Each blocking variant takes
 * the matching non-blocking parameter and sets its maximum blocking time to getRecommendedTimeout,
 * using the timeouts passed to the constructor.
 */
package org.melleno.client.service.imaging.imageservice;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.rw.load.ImageFileLoader;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameterMutable;
import org.melleno.client.service.imaging.rw.load.parameter.LoadImageParameter;
import org.melleno.client.service.imaging.rw.timeouts.IImageRwTimeouts;

/**
 * Helper class for creating ILoadImageParameter objects.
 */
public class LoadImageParameterFactory implements ILoadImageParameterFactory {
	/**
	 * Shared with the image service, which builds it in applyProcessTimeouts.
	 */
	private IImageRwTimeouts rwTimeouts;

	public LoadImageParameterFactory(IImageRwTimeouts rwTimeouts) {
		this.rwTimeouts = rwTimeouts;
	}

	@Override
	public ILoadImageParameterMutable createLoadImageParameter(IImageHandle imageHandle) {
		ILoadImageParameterMutable result = new LoadImageParameter(imageHandle);
		result.setLoadingDisplayableImage(true);
		result.setLoadingEmbeddedThumbnail(false);
		result.setLoadingMetadata(false);
		result.setLoadingOriginalImage(false);
		return result;
	}

	@Override
	public ILoadImageParameterMutable createLoadEmbeddedThumbnailParameter(IImageHandle imageHandle) {
		ILoadImageParameterMutable result = new LoadImageParameter(imageHandle);
		result.setLoadingDisplayableImage(false);
		result.setLoadingEmbeddedThumbnail(true);
		// A thumbnail request also loads metadata, unlike the displayable-image request.
		result.setLoadingMetadata(true);
		result.setLoadingOriginalImage(false);
		return result;
	}

	@Override
	public ILoadImageParameterMutable createLoadMetadataParameter(IImageHandle imageHandle) {
		ILoadImageParameterMutable result = new LoadImageParameter(imageHandle);
		result.setLoadingDisplayableImage(false);
		result.setLoadingEmbeddedThumbnail(false);
		result.setLoadingMetadata(true);
		result.setLoadingOriginalImage(false);
		return result;
	}

	@Override
	public ILoadImageParameterMutable createLoadEmbeddedThumbnailParameterBlocking(IImageHandle imageHandle) {
		ILoadImageParameterMutable result = createLoadEmbeddedThumbnailParameter(imageHandle);
		// A positive timeout is always returned, so getImageContainer treats these parameters as
		// blocking whenever the configured fallback is positive.
		long recommendedTimeout = getRecommendedTimeout(result);
		result.setMaxBlockingTimeMilliseconds(recommendedTimeout);
		return result;
	}

	@Override
	public ILoadImageParameterMutable createLoadImageParameterBlocking(IImageHandle imageHandle) {
		ILoadImageParameterMutable result = createLoadImageParameter(imageHandle);
		long recommendedTimeout = getRecommendedTimeout(result);
		result.setMaxBlockingTimeMilliseconds(recommendedTimeout);
		return result;
	}

	@Override
	public ILoadImageParameterMutable createLoadMetadataParameterBlocking(IImageHandle imageHandle) {
		ILoadImageParameterMutable result = createLoadMetadataParameter(imageHandle);
		long recommendedTimeout = getRecommendedTimeout(result);
		result.setMaxBlockingTimeMilliseconds(recommendedTimeout);
		return result;
	}

	@Override
	public long getRecommendedTimeout(ILoadImageParameter loadParam) {
		ImageFileLoader imageFileLoader = new ImageFileLoader();
		long recommendedTimeout = imageFileLoader.getRecommendedTimeout(loadParam, this.rwTimeouts);
		// A loader result of zero or less means it has no recommendation; for example, 0 is
		// replaced by the general load/save timeout.
		if (recommendedTimeout <= 0) {
			recommendedTimeout = rwTimeouts.getLibraryTimeouts().getGeneralLoadSaveImageTimeout();
		}
		return recommendedTimeout;
	}

}

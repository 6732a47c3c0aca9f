package org.melleno.client.service.imaging.imageservice;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameterMutable;

/**
 * Creation interface for ILoadImageParameterMutable objects 
 * which may be used in conjunction with IImageService for
 * image, embedded thumbnail and metadata loads, either
 * blocking or non-blocking.
 *
 */
public interface ILoadImageParameterFactory {

	public ILoadImageParameterMutable createLoadImageParameter(IImageHandle imageHandle);
	public ILoadImageParameterMutable createLoadImageParameterBlocking(IImageHandle imageHandle);

	public ILoadImageParameterMutable createLoadEmbeddedThumbnailParameter(IImageHandle imageHandle);
	public ILoadImageParameterMutable createLoadEmbeddedThumbnailParameterBlocking(IImageHandle imageHandle);

	public ILoadImageParameterMutable createLoadMetadataParameter(IImageHandle imageHandle);
	public ILoadImageParameterMutable createLoadMetadataParameterBlocking(IImageHandle imageHandle);

	public long getRecommendedTimeout(ILoadImageParameter loadImageParameter);
}

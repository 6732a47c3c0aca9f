/*
 * Declares the client image service contract: a start/stop lifecycle with an isStarted query, and
 * a memory cache that can be cleared whole, cleared for one handle, or updated with a new
 * PlanarImage. It also covers listener registration for image data and status events, and lookups
 * keyed by IImageHandle. Image containers are requested with an ILoadImageParameter, and the
 * service also exposes a factory for those parameters.
 */
package org.melleno.client.service.imaging.imageservice;

import java.util.Set;

import javax.media.jai.PlanarImage;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.image.property.IImagePropertyNamespace;
import org.melleno.client.service.imaging.imageservice.status.IImageStatusListener;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;

/**
 * The API for the MelleNo Client's image service that manages
 * low-level implementation of getting information about an image from 
 * an IImageHandle. 
 */
public interface IImageService {

	public void start();

	public void stop();

	public boolean isStarted();

	public void clearMemoryCache();


	public ILoadImageParameterFactory getLoadImageParameterFactory();

	public void addImageDataListener(IImageDataListener sourceImageListener);
	public void removeImageDataListener(IImageDataListener sourceImageListener);

	public void addImageStatusListener(IImageStatusListener imageStatusListener);
	public void removeImageStatusListener(IImageStatusListener imageStatusListener);

	public IImagePropertyNamespace[] getImagePropertyNamespaces(IImageHandle imageHandle);

	public IImageContainer getImageContainer(ILoadImageParameter loadImageParameter);

	public void cancelAllGetRequests(IImageHandle imageHandle);
	
	public void clearCacheEntry(IImageHandle imageHandle);
	
	public void updateCacheEntry(IImageHandle imageHandle, PlanarImage updatedImage);
	
	/**
	 * isPreparedForDisplay and prepareForDisplay form a query-then-act pair on the same handle.
	 */
	public boolean isPreparedForDisplay(IImageHandle imageHandle);

	public void prepareForDisplay(IImageHandle imageHandle);

	public Set<String> getSupportedImageFilenameExtensions();
}

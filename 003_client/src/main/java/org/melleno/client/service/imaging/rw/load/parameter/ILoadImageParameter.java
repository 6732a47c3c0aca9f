/*
 * Describes a read-only request to load one image: the image handle, which parts to load
 * (displayable image, original image, embedded thumbnail, metadata), the size and quality wanted
 * for the displayable image, a priority, a blocking-time limit and the listeners to notify.
 */
package org.melleno.client.service.imaging.rw.load.parameter;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.PGSize;
import org.melleno.client.service.imaging.imageservice.DisplayableImageQuality;
import org.melleno.client.service.imaging.imageservice.IImageReadListenerContainer;
import org.melleno.client.service.imaging.imageservice.LoadImagePriority;

/**
 * Parameter information for loading image.
 */
public interface ILoadImageParameter
{
    public IImageHandle getImageHandle();

    public int getRenderedImageIndex();

	public PGSize getRequestedDisplayableImageSize();
	
	public DisplayableImageQuality getRequestedDisplayableImageQuality();
	
	public String getMessage();
	
	public IImageReadListenerContainer getImageReadListenerContainer();
	
	public boolean isLoadingDisplayableImage();

	public boolean isLoadingOriginalImage();
	
	public boolean isLoadingEmbeddedThumbnail();

    public boolean isLoadingMetadata();

    long getMaxBlockingTimeMilliseconds();	
	
    /**
     * In LoadImageParameter this is true when at least one of the four loading flags is set.
     */
    public boolean isLoading();
    
    LoadImagePriority getLoadImagePriority();
    
    boolean isSavingPreviews();
}

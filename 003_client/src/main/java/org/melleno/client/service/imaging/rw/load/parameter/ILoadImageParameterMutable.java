/*
 * Adds setters to the load request so a caller can build or adjust it before passing it on as the
 * read-only ILoadImageParameter. LoadImageParameter implements both interfaces, and its copy
 * constructor turns any read-only request into a mutable one.
 */
package org.melleno.client.service.imaging.rw.load.parameter;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.PGSize;
import org.melleno.client.service.imaging.imageservice.DisplayableImageQuality;
import org.melleno.client.service.imaging.imageservice.IImageReadListenerContainer;
import org.melleno.client.service.imaging.imageservice.LoadImagePriority;

/**
 * Mutable parameter for loading image.
 */
public interface ILoadImageParameterMutable extends ILoadImageParameter
{
    /**
     * LoadImageParameter accepts null here, even though its constructor rejects a null handle.
     */
    public void setImageHandle(IImageHandle imageHandle);

    void setRequestedDisplayableImageSize(PGSize size);

    void setRequestedDisplayableImageQuality(DisplayableImageQuality displayableImageQuality);

    void setImageReadListenerContainer(
            IImageReadListenerContainer clientReadListeners);

    public void setLoadingMetadata(boolean b);

    public void setLoadingDisplayableImage(boolean b);

    public void setLoadingOriginalImage(boolean b);

    public void setLoadingEmbeddedThumbnail(boolean b);

    public void setRenderedImageIndex(int rii);

    public void setMaxBlockingTimeMilliseconds(long maxBlockingTimeMilliseconds);

    /**
     * LoadImageParameter stores a null priority as LoadImagePriority.Low.
     */
    public void setLoadImagePriority(LoadImagePriority lip);
    
    public void setSavingPreviews(boolean savingPreviews);
}

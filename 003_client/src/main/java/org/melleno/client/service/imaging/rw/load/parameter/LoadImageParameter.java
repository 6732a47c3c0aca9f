/*
 * Holds one image-load request as plain mutable fields and exposes them through the read and write
 * interfaces. A request starts either from an image handle, which sets the defaults, or as a copy
 * of another request. Callers then change the loading flags and set size, quality, priority and
 * limits before handing the request to a load strategy. isLoading and getMessage derive values
 * from the fields, and no access is synchronized.
 */
package org.melleno.client.service.imaging.rw.load.parameter;

import org.melleno.client.common.PGAssert;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.PGSize;
import org.melleno.client.service.imaging.imageservice.DisplayableImageQuality;
import org.melleno.client.service.imaging.imageservice.IImageReadListenerContainer;
import org.melleno.client.service.imaging.imageservice.LoadImagePriority;

/**
 * Parameter for loading image.
 */
public class LoadImageParameter implements ILoadImageParameterMutable
{
    /**
     * True after the handle constructor; the copy constructor takes the source's value.
     */
    private boolean savingPreviews;

    /**
     * -1 after the handle constructor; the setter checks no range, so zero and negative values are
     * stored as given.
     */
    private long maxBlockingTimeMilliseconds;

    /**
     * Low after the handle constructor; the setter maps null to Low, but the copy constructor
     * stores the source's value as returned, null included.
     */
    private LoadImagePriority loadImagePriority;

	private IImageHandle imageHandle;
	/**
	 * These initial values make a fresh request load only the displayable image at Original
	 * quality for rendered image index 0; the copy constructor overwrites every one of them.
	 */
	private boolean loadingEmbeddedThumbnail = false;
    private boolean loadingDisplayableImage = true;
	private boolean loadingMetadata = false;
	private boolean loadingOriginalImage = false;
	private PGSize requestedDisplayableImageSize;
	private int renderedImageIndex = 0;
	private IImageReadListenerContainer imageReadListenerContainer;
	
	private DisplayableImageQuality requestedDisplayableImageQuality = DisplayableImageQuality.Original;

    /**
     * Copies every property of loadParam field by field, so the new request can be changed without
     * touching the source. Object values such as the handle, listener container and size are the
     * references the getters return and are not cloned here. The field initializers run first and
     * are then overwritten. Unlike the other constructor, this one accepts a source whose image
     * handle is null.
     */
    public LoadImageParameter(ILoadImageParameter loadParam)
    {
        PGAssert.assertNotNullParameter("loadParam", loadParam);
        this.imageHandle = loadParam.getImageHandle();
        this.imageReadListenerContainer = loadParam.getImageReadListenerContainer();
        this.loadingEmbeddedThumbnail = loadParam.isLoadingEmbeddedThumbnail();
        this.loadingDisplayableImage = loadParam.isLoadingDisplayableImage();
        this.loadingMetadata = loadParam.isLoadingMetadata();
        this.loadingOriginalImage = loadParam.isLoadingOriginalImage();
        this.renderedImageIndex = loadParam.getRenderedImageIndex();
        this.requestedDisplayableImageSize = loadParam.getRequestedDisplayableImageSize();
        this.maxBlockingTimeMilliseconds = loadParam.getMaxBlockingTimeMilliseconds();
        this.requestedDisplayableImageQuality = loadParam.getRequestedDisplayableImageQuality();
        this.loadImagePriority = loadParam.getLoadImagePriority();
        this.savingPreviews = loadParam.isSavingPreviews();
    }

    /**
     * PGAssert rejects a null handle; the remaining fields keep their initializers, so the request
     * loads only the displayable image until its flags are changed.
     */
    public LoadImageParameter(IImageHandle imageHandle)
	{
	    super();
	    PGAssert.assertNotNullParameter("imageHandle", imageHandle);
	    
        this.maxBlockingTimeMilliseconds = -1;
        this.loadImagePriority = LoadImagePriority.Low;
		this.imageHandle = imageHandle;
        this.savingPreviews = true;
	}
	
	@Override
	public IImageHandle getImageHandle()
	{
		return imageHandle;
	}

    @Override
    public IImageReadListenerContainer getImageReadListenerContainer()
    {
        return imageReadListenerContainer;
    }

    @Override
    public void setImageReadListenerContainer(IImageReadListenerContainer imageReadListenerContainer)
    {
        this.imageReadListenerContainer = imageReadListenerContainer;
    }

    @Override
    public void setLoadingEmbeddedThumbnail(boolean loadingEmbeddedThumbnail)
	{
		this.loadingEmbeddedThumbnail = loadingEmbeddedThumbnail;
	}
	
	@Override
    public long getMaxBlockingTimeMilliseconds()
    {
        return maxBlockingTimeMilliseconds;
    }

    @Override
    public void setMaxBlockingTimeMilliseconds(long maxBlockingTimeMilliseconds)
    {
        this.maxBlockingTimeMilliseconds = maxBlockingTimeMilliseconds;
    }

    @Override
	public boolean isLoadingEmbeddedThumbnail()
	{
		return loadingEmbeddedThumbnail;
	}

	@Override
    public boolean isLoadingDisplayableImage()
	{
		return loadingDisplayableImage;
	}

	@Override
    public void setRenderedImageIndex(int renderedImageIndex)
	{
		this.renderedImageIndex = renderedImageIndex;
	}

	@Override
    public int getRenderedImageIndex()
	{
		return renderedImageIndex;
	}

	@Override
    public void setImageHandle(IImageHandle imageHandle)
	{
		this.imageHandle = imageHandle;
	}

	@Override
    public boolean isLoadingMetadata()
	{
		return loadingMetadata;
	}

	@Override
    public void setLoadingMetadata(boolean loadingMetadata)
	{
		this.loadingMetadata = loadingMetadata;
	}

	@Override
    public void setLoadingDisplayableImage(boolean loadingDisplayableImage)
	{
		this.loadingDisplayableImage = loadingDisplayableImage;
	}

	@Override
    public void setLoadingOriginalImage(boolean loadingOriginalImage)
	{
		this.loadingOriginalImage = loadingOriginalImage;
	}

	@Override
    public boolean isLoadingOriginalImage()
	{
		return loadingOriginalImage;
	}

	@Override
    public PGSize getRequestedDisplayableImageSize()
	{
		return requestedDisplayableImageSize;
	}

	@Override
    public void setRequestedDisplayableImageSize(PGSize requestedDisplayableImageSize)
	{
		this.requestedDisplayableImageSize = requestedDisplayableImageSize;
	}

	@Override
    public DisplayableImageQuality getRequestedDisplayableImageQuality()
	{
		return requestedDisplayableImageQuality;
	}

	@Override
    public void setRequestedDisplayableImageQuality(DisplayableImageQuality requestedDisplayableImageQuality)
	{
		this.requestedDisplayableImageQuality = requestedDisplayableImageQuality;
	}

	/**
	 * Returns the handle's name as a short description of the request, or an empty string when the
	 * handle is null, for example after setImageHandle(null).
	 */
	@Override
    public String getMessage()
	{
		if(imageHandle == null)
			return "";
		
		return imageHandle.getName();
	}

    /**
     * Lists every field except the image read listener container.
     */
    @Override
    public String toString()
    {
        return "[" + LoadImageParameter.class.getSimpleName() + ": " + 
        "imageHandle=" + imageHandle + ", " +
        "loadPriority=" + loadImagePriority + ", " +
        "loadingDisplayableImage=" + loadingDisplayableImage + ", " +
        "loadingEmbeddedThumbnail=" + loadingEmbeddedThumbnail + ", " +
        "loadingMetadata=" + loadingMetadata + ", " +
        "loadingOriginalImage=" + loadingOriginalImage + ", " +
        "maxBlockingTimeMilliseconds=" + maxBlockingTimeMilliseconds + ", " +
        "renderedImageIndex=" + renderedImageIndex + ", " + 
        "requestedDisplayableImageQuality=" + requestedDisplayableImageQuality + ", " +
        "requestedDisplayableImageSize=" + requestedDisplayableImageSize + ", " + 
        "savingPreviews=" + savingPreviews + 
        "]";
    }

    /**
     * Reads the flags through the getters, so subclass overrides count. Example: a request fresh
     * from the handle constructor gives true through the displayable flag; after
     * setLoadingDisplayableImage(false), with the other three flags still false, it gives false.
     */
    @Override
    public boolean isLoading()
    {
        boolean loading = false;
        if(isLoadingDisplayableImage()) {
            loading = true;
        }
        if(isLoadingOriginalImage()) {
            loading = true;
        }        
        if(isLoadingMetadata()) {
            loading = true;
        }
        if(isLoadingEmbeddedThumbnail()) {
            loading = true;
        }        
        return loading;
    }

    @Override
    public LoadImagePriority getLoadImagePriority()
    {
        return loadImagePriority;
    }

    /**
     * After this call getLoadImagePriority does not return null.
     */
    @Override
    public void setLoadImagePriority(LoadImagePriority loadImagePriority)
    {
        if(loadImagePriority == null) {
            this.loadImagePriority = LoadImagePriority.Low;
        } else {
            this.loadImagePriority = loadImagePriority;
        }
    }

    @Override
    public boolean isSavingPreviews()
    {
        return savingPreviews;
    }

    @Override
    public void setSavingPreviews(boolean savingPreviews)
    {
        this.savingPreviews = savingPreviews;
    }
}

package org.melleno.client.ui.imagebrowser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.melleno.client.PGCore;
import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.imageservice.IImageService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for navigating through a list of image handles that is provided
 * by an implementation of the {@link IGalleryContentProvider} interface.
 *  
 */
public class GalleryContentNavigator {
    
    /** Slf4j logger. */
	private Logger logger = LoggerFactory.getLogger(getClass());

    /** The gallery content provider. */
    private IGalleryContentProvider contentProvider;
    
    /** The currently-displayed image. */
    private IImageHandle currentImageHandle;
    
    /** The callback notified when the navigator skips to another image. */
    private IGalleryContentNavigatorCallback callback;


    /**
     * Constructor
     *
     * @param galleryContentProvider The gallery content provider from which we'll get the image handles.
     * @param callback The callback notified when the navigator skips to another image.
     */
    public GalleryContentNavigator(IGalleryContentProvider galleryContentProvider, IGalleryContentNavigatorCallback callback) {
        this.contentProvider = galleryContentProvider;
        this.callback = callback;
    }


    /**
     * @param imageHandle - The image handle of the current image.
     * 
     * When the user triggers gallery-style navigation, we need to know which image is currently displayed.
     * @see #contentProvider
     */
    public void setCurrentImageHandle(IImageHandle imageHandle) {
        currentImageHandle = imageHandle;
    }


    public IImageHandle getCurrentImageHandle() {
        return currentImageHandle;
    }


    public void skipToFirstImage() {
        int currIndex = contentProvider.getImageIndex(currentImageHandle);
        if (currIndex > 0) {
            showImageAt(0);
        }
    }
    
    
    public void skipToLastImage() {
        int currIndex = contentProvider.getImageIndex(currentImageHandle);
        int lastIndex = contentProvider.getNumImages() - 1;
        if (currIndex != lastIndex) {
            showImageAt(lastIndex);
        }
    }


    public void skipToPreviousImage() {
        if (contentProvider.getNumImages() <= 1) {
            return;
        }

        cancelImageRequests(currentImageHandle);
        
        int index = contentProvider.getImageIndex(currentImageHandle);
        
        int newIndex = 0;
        if (index > 0) {
            newIndex = index - 1;
        } else {
            newIndex = contentProvider.getNumImages() - 1;
        }
        
        showImageAt(newIndex);
    }


    private boolean hasMultipleImages() {
        return contentProvider.getNumImages() > 1;
    }


    public void skipToNextImage() {
        boolean hasMultipleImages = hasMultipleImages();
        if (hasMultipleImages == false) {
            return;
        }

        cancelImageRequests(currentImageHandle);
        
        int index = contentProvider.getImageIndex(currentImageHandle);
        
        int newIndex = 0;
        if (index < (contentProvider.getNumImages() - 1)) {
            newIndex = index + 1;
        }
        
        showImageAt(newIndex);
    }
    
    
    /**
     * Navigate to the next image in the list. This skips over the given images.
     *  
     * @param excludedImages - The list of images to skip over.
     */
    public void skipToNextImageExcluding(List<IImageHandle> excludedImages) {
        if (contentProvider.getNumImages() <= 1) {
            return;
        }
        
        cancelImageRequests(currentImageHandle);

        Set<Integer> indicesToExclude = new HashSet<Integer>();
        if ((excludedImages != null) && (excludedImages.size() > 0)) {
            // Build a list of indices into the full image list.
            for (IImageHandle imageHandle : excludedImages) {
                int index = contentProvider.getImageIndex(imageHandle);
                // If index is -1, that's ok.
                // It means the image could not be found in the full image list.
                if (index != -1) {
                    indicesToExclude.add(index);
                }
            }
        }

        int index = contentProvider.getImageIndex(currentImageHandle);
        int thisIndex = index;
        int newIndex = -1;
        do {
            if (index < (contentProvider.getNumImages() - 1)) {
                index++;
            } else {
                index = 0;
            }
            
            if (index == thisIndex) {
                if (indicesToExclude.contains(thisIndex) == false) {
                    // No other image is available; stay on the current one.
                    return;
                } else {
                    // All images are excluded.
                    break;
                }
            }
            
            if (indicesToExclude.contains(index) == false) {
                newIndex = index;
                break;
            }
            
        } while (true);
        
        showImageAt(newIndex);
    }
    
    
    private void showImageAt(int index) {
        IImageHandle imageHandle = contentProvider.getImageHandle(index);
        currentImageHandle = imageHandle;
        
        if (callback != null) {
            int numImages = contentProvider.getNumImages();
            callback.skipToImage(index, numImages, imageHandle);
        }
    }
    

    /**
     * Cancel any outstanding requests to the PG image service for the
     * passed-in image handle. This should be called when navigating past
     * an image.
     * 
     * @param imageHandle - The image handle about which to cancel image fetch requests.
     */
    private void cancelImageRequests(IImageHandle imageHandle) {
        if (imageHandle == null) {
            return;
        }
        
        logger.debug("Canceling all image loading requests for image handle {} while skipping to another image.", imageHandle);
		IImageService imagingService = PGCore.getInstance().getImageService();
		imagingService.cancelAllGetRequests(imageHandle);
    }
    
    
    
    /**
     * Callback notified when the navigator skips to another image.
     */
    public interface IGalleryContentNavigatorCallback {
    	/**
    	 * @param index The (zero-based) index of the image to show
    	 * @param numImages The number of images in the image collection
    	 * @param imageHandle The handle of the image to show
    	 */
    	public void skipToImage(int index, int numImages, IImageHandle imageHandle);
    }

    
}

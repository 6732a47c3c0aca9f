package org.melleno.client.model.content;

import org.melleno.client.common.IDisposable;
import org.melleno.client.model.image.handle.IImageHandle;

/**
 * The provider of the gallery content. This provider maintains a list of images to show in a gallery.
 */
public interface IGalleryContentProvider extends IDisposable {

    void init();
    
    void dispose();
    
    boolean isDisposed();
    
    /**
     * @return The number of images, where the range of index is [0:n-1] where n = number of images returned. 
     */
    int getNumImages();
    
    /** @return The {@link IImageHandle} at the specified 0-based index. If the index is out of bounds, null. */
    IImageHandle getImageHandle(int imageIndex);
    
    IImageHandle[] getImageHandles();
    
    /**
     * @return The index of the specified image in this content provider, or -1 if the image is not present.
     */
    int getImageIndex(IImageHandle imageHandle);
    
    /**
     * Gets the image index which is {@code steps} positions from {@code fromIndex}, wrapped. If {@code steps} is
     * positive, moves forward; if negative, moves backward.
     * @throws PGException If {@code fromIndex} is invalid - negative or out-of-bounds.
     * @see #getNumImages()
     */
    int getImageIndex(int fromIndex, int steps);
    
    /**
     * @return True if this content provider is empty (has no content), false otherwise.
     */
    boolean isEmpty();
    
    void addContentChangeListener(IGalleryContentChangeListener listener);
    
    void removeContentChangeListener(IGalleryContentChangeListener listener);
    
    @Override
    boolean equals(Object object);
    
    @Override
    int hashCode();
    
    
}

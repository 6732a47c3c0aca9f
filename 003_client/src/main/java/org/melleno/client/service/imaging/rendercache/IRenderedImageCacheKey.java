package org.melleno.client.service.imaging.rendercache;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.PGSize;

public interface IRenderedImageCacheKey {
    /**
     * @return The image reference.
     */
    IImageHandle getImageHandle();

    /**
     * The index of the image should the path contain multiple images (such as some video formats). 0 is the
     * first image.
     * 
     * @return the image index.
     */
    int getRenderedImageIndex();

    /**
     * For {@link RenderedImageCacheEntryType#Displayable} entries, the size of image. For all other types of
     * entry, null.
     * 
     * @return the image size.
     */
    PGSize getImageSize();

    /**
     * @return the type of entry that is cached.
     */
    RenderedImageCacheEntryType getRenderedImageCacheEntryType();
}

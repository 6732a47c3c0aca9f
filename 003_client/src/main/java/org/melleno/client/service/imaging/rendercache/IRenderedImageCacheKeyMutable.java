/*
 * Extends the read-only cache key with setters for handle, index, size and entry type, letting a
 * key change after it is built.
 */
package org.melleno.client.service.imaging.rendercache;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.PGSize;

public interface IRenderedImageCacheKeyMutable extends IRenderedImageCacheKey {
    void setImageHandle(IImageHandle imageHandle);

    void setRenderedImageIndex(int renderedImageIndex);

    void setImageSize(PGSize imageSize);

    void setRenderedImageCacheEntryType(RenderedImageCacheEntryType renderedImageCacheEntryType);
}

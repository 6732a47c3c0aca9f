/*
 * Holds the fields that identify one rendered image in the cache: an image handle, an index, an
 * optional size and an entry type. The constructor and setters assert that the handle and entry
 * type are not null, while size stays null unless set. A null size makes the default encoding
 * strategy pick PNG for non-thumbnail entries. toString lists every field for logging.
 */
package org.melleno.client.service.imaging.rendercache;

import org.melleno.client.common.PGAssert;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.PGSize;

class RenderedImageCacheKey implements IRenderedImageCacheKeyMutable {
    private IImageHandle imageHandle;
    private int renderedImageIndex;
    private PGSize imageSize;
    private RenderedImageCacheEntryType renderedImageCacheEntryType;

    /**
     * Defaults are set before the handle check, so index starts at 0, type at Displayable, and
     * size stays null.
     */
    public RenderedImageCacheKey(IImageHandle imageHandle) {
        super();
        // Defaults
        renderedImageIndex = 0;
        renderedImageCacheEntryType = RenderedImageCacheEntryType.Displayable;
        // Start
        PGAssert.assertNotNullParameter("imageHandle", imageHandle);
        this.imageHandle = imageHandle;
    }

    @Override
    public IImageHandle getImageHandle() {
        return this.imageHandle;
    }

    @Override
    public void setImageHandle(IImageHandle imageHandle) {
        PGAssert.assertNotNullParameter("imageHandle", imageHandle);
        this.imageHandle = imageHandle;
    }

    @Override
    public int getRenderedImageIndex() {
        return this.renderedImageIndex;
    }

    @Override
    public void setRenderedImageIndex(int renderedImageIndex) {
        // Any int is accepted; no range check is applied here.
        this.renderedImageIndex = renderedImageIndex;
    }

    @Override
    public PGSize getImageSize() {
        return this.imageSize;
    }

    @Override
    public void setImageSize(PGSize imageSize) {
        this.imageSize = imageSize;
    }

    @Override
    public RenderedImageCacheEntryType getRenderedImageCacheEntryType() {
        return this.renderedImageCacheEntryType;
    }

    @Override
    public void setRenderedImageCacheEntryType(RenderedImageCacheEntryType renderedImageCacheEntryType) {
        PGAssert.assertNotNullParameter("renderedImageCacheEntryType", renderedImageCacheEntryType);
        this.renderedImageCacheEntryType = renderedImageCacheEntryType;
    }

    @Override
    public String toString() {
        // Includes all four fields; a null size is appended as the text "null".
        StringBuilder stringBuilder;
        stringBuilder = new StringBuilder();
        stringBuilder.append("[RenderedImageCacheKey: ");
        stringBuilder.append("imageHandle=").append(this.imageHandle);
        stringBuilder.append(", imageSize=").append(this.imageSize);
        stringBuilder.append(", renderedImageCacheEntryType=").append(this.renderedImageCacheEntryType);
        stringBuilder.append(", renderedImageIndex=").append(this.renderedImageIndex);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}

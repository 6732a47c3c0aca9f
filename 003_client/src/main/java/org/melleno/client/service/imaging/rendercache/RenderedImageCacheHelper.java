/*
 * Answers two questions about rendered-image cache entries. The first is whether a displayable
 * entry exists for every requested size of one image, checked against the cache given to the
 * constructor with one key per size. The second is whether a displayable entry can stand in for
 * the original file, decided by whether the image is a raw file.
 */
package org.melleno.client.service.imaging.rendercache;

import org.melleno.client.PGCore;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.PGSize;
import org.melleno.client.service.imaging.RawFilenameHelper;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RenderedImageCacheHelper {
    private Logger logger = LoggerFactory.getLogger(getClass());
    private IRenderedImageCache renderedImageCache;

    public RenderedImageCacheHelper(IRenderedImageCache renderedImageCache) {
        this.renderedImageCache = renderedImageCache;
    }

    /**
     * An empty size array yields true. The loop stops at the first size the cache lacks, so for
     * sizes A and B with A absent, B is never checked.
     */
    public boolean isEveryDisplayableImageCacheEntryPresent(IImageHandle imageHandle, PGSize[] requestedScaledImageSizes) {
        boolean result;
        IRenderedImageCacheKeyMutable renderedImageCacheKeyMutable;
        result = true;
        outer_loop: for (PGSize requestedScaledImageSize : requestedScaledImageSizes) {
            // Each size gets a fresh key with index 0 and type Displayable, so only the first
            // image of a multi-image file is checked.
            renderedImageCacheKeyMutable = renderedImageCache.createRenderedImageCacheKeyMutable(imageHandle);
            renderedImageCacheKeyMutable.setImageSize(requestedScaledImageSize);
            renderedImageCacheKeyMutable.setRenderedImageIndex(0);
            renderedImageCacheKeyMutable.setRenderedImageCacheEntryType(RenderedImageCacheEntryType.Displayable);
            if (!renderedImageCache.containsImage(renderedImageCacheKeyMutable)) {
                result = false;
                break outer_loop;
            }
        }
        return result;
    }

    public boolean isDisplayableImageCacheEntrySameAsOriginal(ILoadImageParameter loadImageParameter) {
        boolean result;
        // This local hides the field, so this method reads the cache from PGCore rather than the
        // one passed to the constructor.
        IRenderedImageCache renderedImageCache;
        IImageEncodingStrategy imageEncodingStrategy;
        RawFilenameHelper rawFilenameHelper;
        result = true;
        renderedImageCache = PGCore.getInstance().getRenderedImageCache();
        imageEncodingStrategy = renderedImageCache.getImageEncodingStrategy();
        // A different strategy only logs a warning; the returned value does not depend on it.
        if (!(imageEncodingStrategy instanceof DefaultImageEncodingStrategy)) {
            logger.warn("Expected image encoding strategy: " + DefaultImageEncodingStrategy.class.getSimpleName()
                    + " but was: " + imageEncodingStrategy.getClass()
                    + "   Full size images may not be cached properly.");
        }
        rawFilenameHelper = new RawFilenameHelper();
        // Raw images give false and all others give true; the initial true is always overwritten
        // here.
        result = !rawFilenameHelper.isRaw(loadImageParameter.getImageHandle());
        return result;
    }
}

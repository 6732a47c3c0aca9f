package org.melleno.client.service.imaging.rendercache;

import java.awt.image.BufferedImage;
import java.io.File;

import org.eclipse.swt.graphics.ImageData;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.PGSize;
import org.melleno.client.service.imaging.imageservice.IImageContainerMutable;
import org.melleno.client.service.imaging.rw.save.parameter.ISaveImageParameterMutable;

public interface IRenderedImageCache {
    /**
     * Start or checks the cache.
     * 
     * @param cacheFolder
     *            A folder containing the cache.
     * @param imageEncodingStrategy
     */
    void start(File cacheFolder, IImageEncodingStrategy imageEncodingStrategy);

    IImageEncodingStrategy getImageEncodingStrategy();

    IRenderedImageCacheKeyMutable createRenderedImageCacheKeyMutable(IImageHandle imageHandle);

    IImageContainerMutable createImageContainerMutable();

    ISaveImageParameterMutable createSaveImageParameter();

    BufferedImage getImage(IRenderedImageCacheKey renderedImageCacheKey);

    ImageData getImageViaSwt(IRenderedImageCacheKey renderedImageCacheKey);

    boolean containsImage(IRenderedImageCacheKey renderedImageCacheKey);

    /**
     * Puts image in the designated cache. If the Image already exists, it is overwritten.
     * 
     * @param renderedImageCacheKey
     * @param bufferedImage
     * @param saveImageParameter
     */
    void putImage(IRenderedImageCacheKey renderedImageCacheKey, BufferedImage bufferedImage, ISaveImageParameterMutable saveImageParameter);

    void removeAllImages(IImageHandle imageHandle, boolean includeOriginalImages);

    PGSize findNearestSize(IRenderedImageCacheKey renderedImageCacheKey, boolean allowSmallerImage);

    /**
     * Get the File reference for the cached image.
     * 
     * @param renderedImageCacheKey
     * @return the File reference for the cached image or null if not found.
     */
    File getCacheImageFile(IRenderedImageCacheKey renderedImageCacheKey);
}

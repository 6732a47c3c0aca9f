/*
 * Picks the extension for a rendered-image cache entry from the extensions in the bootstrap's
 * image I/O settings.
 */
package org.melleno.client.service.imaging.rendercache;

import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.service.imaging.ImageExtensions;

public class DefaultImageEncodingStrategy implements IImageEncodingStrategy {
    @Override
    public String getExtension(IRenderedImageCacheKey renderedImageCacheKey) {
        String extension;
        boolean pngExtension;
        // PNG only for an unsized key that is not an embedded thumbnail; a set size or the
        // thumbnail type keeps the JPEG default.
        pngExtension = renderedImageCacheKey.getImageSize() == null && !RenderedImageCacheEntryType.EmbeddedThumbnail.equals(renderedImageCacheKey.getRenderedImageCacheEntryType());
        ImageExtensions imageExtensions = PGBootstrap.getInstance().getImageIoSettings().getImageExtensions();
        extension = imageExtensions.getPrimaryJpegExtension();
        if (pngExtension) {
            extension = imageExtensions.getPrimaryPngExtension();
        }
        return extension;
    }

}

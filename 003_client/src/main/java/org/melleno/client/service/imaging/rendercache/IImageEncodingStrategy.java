/*
 * Maps a rendered-image cache key to a file extension string.
 */
package org.melleno.client.service.imaging.rendercache;

public interface IImageEncodingStrategy {
    String getExtension(IRenderedImageCacheKey renderedImageCacheKey);
}

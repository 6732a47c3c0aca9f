/*
 * Creates the rendered-image cache, the default encoding strategy and a helper; the helper takes a
 * cache instance, so create the cache first and pass it in.
 */
package org.melleno.client.service.imaging.rendercache;

public class RenderedImageCacheFactory {

    public IRenderedImageCache createRenderedImageCache() {
        return new RenderedImageCache();
    }

    public IImageEncodingStrategy createDefaultImageEncodingStrategy() {
        return new DefaultImageEncodingStrategy();
    }

    public RenderedImageCacheHelper createRenderedImageCacheHelper(IRenderedImageCache renderedImageCache) {
        return new RenderedImageCacheHelper(renderedImageCache);
    }
}

/*
 * Pairs a size name and pixel dimensions with the URL of that rendition, and through IImageSize
 * hands the dimensions out as a PGSize.
 */
package org.melleno.client.service.publishing.picasa.core.image;

import org.melleno.client.service.imaging.PGSize;
import org.melleno.client.service.publishing.core.image.IImageSize;

/**
 * One of the sizes Picasa Web serves of a published photo, with its URL (see PicasaImageSizes).
 */
public class PicasaImageSize implements IImageSize {
    private String name;
    private int width;
    private int height;
    private String url;

    public PicasaImageSize(String name, int width, int height, String url) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * A new PGSize is built on each call from width and height; only the name can change after
     * construction.
     */
    public PGSize getSize() {
        return new PGSize(width, height);
    }

    public String getUrl() {
        return url;
    }
}

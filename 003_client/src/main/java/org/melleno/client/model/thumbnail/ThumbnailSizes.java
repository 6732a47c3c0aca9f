/*
 * Supplies two fixed thumbnail dimensions, picked by array position, plus copies of the list.
 */
package org.melleno.client.model.thumbnail;

import org.melleno.client.service.imaging.PGSize;

/**
 * Sets the supported thumbnail sizes for the application.
 * 
 */
public class ThumbnailSizes implements IThumbnailSizes {

    /**
     * Index 0 must stay smaller than index 1, since the getters read those positions directly.
     */
    private PGSize [] sizes = new PGSize [] {
            new PGSize (250, 165),
            new PGSize (400, 300)
    };

    @Override
    public PGSize getLargestSize () {
        return sizes[1];
    }

    @Override
    public PGSize getSmallestSize () {
        return sizes[0];
    }

    @Override
    public PGSize[] getThumbnailSizes () {
        return sizes.clone ();
    }
}

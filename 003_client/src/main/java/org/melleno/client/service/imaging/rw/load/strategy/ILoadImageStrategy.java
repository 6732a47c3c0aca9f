/*
 * Common contract for the load back ends: each one loads a file for a request into an image
 * container and recommends a timeout.
 */
package org.melleno.client.service.imaging.rw.load.strategy;

import java.io.File;

import org.melleno.client.service.imaging.imageio.ImageIoSettings;
import org.melleno.client.service.imaging.imageservice.IImageContainer;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;
import org.melleno.client.service.imaging.rw.timeouts.IImageRwTimeouts;

public interface ILoadImageStrategy
{
    IImageContainer loadImage(File file, String path, ILoadImageParameter loadParam, ImageIoSettings imageIoSettings);

    /**
     * The dcraw strategy returns 0, meaning it recommends no timeout.
     */
    long getRecommendedTimeout(ILoadImageParameter loadParam, IImageRwTimeouts imageRwTimeouts);
}

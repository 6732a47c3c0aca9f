/*
 * Loads an image through the ImageMagick service held by PGCore, using ImageFileLoaderImpl. It
 * recommends a timeout long enough for both an ImageMagick load and an ImageMagick save.
 */
package org.melleno.client.service.imaging.rw.load.strategy;

import java.io.File;

import org.melleno.client.PGCore;
import org.melleno.client.service.imagemagick.IImageMagickService;
import org.melleno.client.service.imaging.imageio.ImageIoSettings;
import org.melleno.client.service.imaging.imageservice.IImageContainer;
import org.melleno.client.service.imaging.imageservice.ImageContainer;
import org.melleno.client.service.imaging.rw.load.ImageFileLoaderImpl;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;
import org.melleno.client.service.imaging.rw.timeouts.IImageRwTimeouts;

public class ImageMagickLoadImageStrategy implements ILoadImageStrategy
{
    @Override
    public IImageContainer loadImage(File file, String path, ILoadImageParameter loadParam, ImageIoSettings imageIoSettings)
    {
        ImageContainer imageContainer = null;

        IImageMagickService imService = PGCore.getInstance().getImageMagickService();
        // When the service is absent or not started, nothing is loaded and null is returned
        // without an exception, so callers must handle a null container.
        if((imService != null) && imService.isStarted()) {
            ImageFileLoaderImpl imageFileLoader = new ImageFileLoaderImpl(imageIoSettings);
            
            // The arguments go in the order original, displayable, metadata; the embedded
            // thumbnail flag is not passed.
            imageContainer = imageFileLoader.loadImageViaImageMagick(
                    imService, 
                    file, 
                    loadParam.isLoadingOriginalImage(),
                    loadParam.isLoadingDisplayableImage(),
                    loadParam.isLoadingMetadata()
                    );
        }

        return imageContainer;
    }

    @Override
    public long getRecommendedTimeout(ILoadImageParameter loadParam,IImageRwTimeouts imageRwTimeouts)
    {
        // Example: a load timeout of 30000 and a save timeout of 20000 give 50000, in whatever
        // unit the two getters use.
        long timeout = imageRwTimeouts.getLibraryTimeouts().getImageMagickLoadImageTimeout() 
                        + imageRwTimeouts.getLibraryTimeouts().getImageMagickSaveImageTimeout();
        return timeout;
    }
}

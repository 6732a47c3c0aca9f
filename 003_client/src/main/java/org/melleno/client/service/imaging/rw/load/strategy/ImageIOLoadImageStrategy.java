/*
 * Loads an image through the ImageIO path of ImageFileLoaderImpl and reduces the request's four
 * flags to three: pixels, embedded thumbnail and metadata.
 */
package org.melleno.client.service.imaging.rw.load.strategy;

import java.io.File;

import org.melleno.client.service.imaging.imageio.ImageIoSettings;
import org.melleno.client.service.imaging.imageservice.IImageContainer;
import org.melleno.client.service.imaging.imageservice.IImageReadListenerContainer;
import org.melleno.client.service.imaging.imageservice.ImageContainer;
import org.melleno.client.service.imaging.rw.load.ImageFileLoaderImpl;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;
import org.melleno.client.service.imaging.rw.timeouts.IImageRwTimeouts;

public class ImageIOLoadImageStrategy implements ILoadImageStrategy
{

    @Override
    public IImageContainer loadImage(File file, String path, ILoadImageParameter loadParam, ImageIoSettings imageIoSettings)
    {
        // The null guard covers only the listener lookup; loadParam is still required, because its
        // flags are read below without a check.
        IImageReadListenerContainer imageReadListenerContainer = null;
        if(loadParam != null) {
            imageReadListenerContainer = loadParam.getImageReadListenerContainer();
        }
        
        ImageFileLoaderImpl imageFileLoader = new ImageFileLoaderImpl(imageIoSettings);
                    
        // Displayable and original both map to a single pixel load. Example: a metadata-only
        // request gives loadPixels false, while a request for just the original image gives true.
        boolean loadPixels = loadParam.isLoadingDisplayableImage() || loadParam.isLoadingOriginalImage();
        
        // Passes both the file's absolute path and the caller's path string.
        ImageContainer imageContainer = imageFileLoader.loadImageViaImageIO(
                file.getAbsolutePath(), 
                file, 
                path, 
                imageReadListenerContainer, 
                loadPixels,
                loadParam.isLoadingEmbeddedThumbnail(),
                loadParam.isLoadingMetadata());
        
        return imageContainer;
    }

    /**
     * Always the general library load/save timeout, whatever the request asks for.
     */
    @Override
    public long getRecommendedTimeout(ILoadImageParameter loadParam, IImageRwTimeouts imageRwTimeouts)
    {
        return imageRwTimeouts.getLibraryTimeouts().getGeneralLoadSaveImageTimeout();
    }

}

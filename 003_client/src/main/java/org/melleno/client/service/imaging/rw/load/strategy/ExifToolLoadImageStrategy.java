/*
 * Loads only an image's metadata through the ExifTool service held by PGCore and wraps it in an
 * ImageContainer that carries the file's absolute path. Requests without the metadata flag are
 * refused. When the service is missing or returns nothing, the method throws instead of returning
 * null.
 */
package org.melleno.client.service.imaging.rw.load.strategy;

import java.io.File;

import org.melleno.client.PGCore;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PerformanceData;
import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.service.exiftool.IExifToolService;
import org.melleno.client.service.imaging.imageio.ImageIoSettings;
import org.melleno.client.service.imaging.imageservice.IImageContainer;
import org.melleno.client.service.imaging.imageservice.ImageContainer;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;
import org.melleno.client.service.imaging.rw.timeouts.IImageRwTimeouts;

public class ExifToolLoadImageStrategy implements ILoadImageStrategy
{
    @Override
    public IImageContainer loadImage(File file, String path, ILoadImageParameter loadParam, ImageIoSettings imageIoSettings)
    {
        // The other flags are not checked, so a request for the displayable or original image is
        // not served, and the container holds no pixels.
        if(!loadParam.isLoadingMetadata()) {
            throw new PGException("ExifTool can only load metadata but no metadata was requested to load.");
        }
        
        ImageContainer imageContainer = null;
    
        IExifToolService exifToolService = PGCore.getInstance().getExifToolService();
        if(exifToolService == null)
            throw new PGException(IExifToolService.class.getSimpleName() + " not initialized");
        
        // Measures the duration of the ExifTool call under the given label.
        PerformanceData performanceData = new PerformanceData(this);
        performanceData.begin("load metadata via ExifTool");
        IImageMetadata imageMetadata = exifToolService.loadMetadata(file);
        performanceData.end();
        
        if(imageMetadata == null) {
            throw new PGException("Failed to load metadata via ExifTool. Returned metadata was null.");
        }    
        
        imageContainer = new ImageContainer();
        imageContainer.setImagePath(file.getAbsolutePath());
        imageContainer.setImageMetadata(imageMetadata);
        
        return imageContainer;
    }

    /**
     * Uses the ExifTool metadata timeout whatever flags loadParam sets; loadParam is not read
     * here.
     */
    @Override
    public long getRecommendedTimeout(ILoadImageParameter loadParam, IImageRwTimeouts imageRwTimeouts)
    {
        long timeout = imageRwTimeouts.getProcessTimeouts().getExifToolLoadMetadataTimeout();
        return timeout;
    }
}

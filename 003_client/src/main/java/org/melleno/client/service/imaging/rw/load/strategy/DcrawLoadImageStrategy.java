/*
 * Loads an image by passing the file and the request to the dcraw path of ImageFileLoaderImpl,
 * with progress and cancellation reported through the monitor given at construction. Load failures
 * are wrapped in PGException, while a cancellation passes through unchanged.
 */
package org.melleno.client.service.imaging.rw.load.strategy;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGCanceledException;
import org.melleno.client.common.PGException;
import org.melleno.client.common.ProgressMonitorHelper;
import org.melleno.client.service.imaging.imageio.ImageIoSettings;
import org.melleno.client.service.imaging.imageservice.IImageContainer;
import org.melleno.client.service.imaging.imageservice.ImageContainer;
import org.melleno.client.service.imaging.rw.load.ImageFileLoaderImpl;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;
import org.melleno.client.service.imaging.rw.timeouts.IImageRwTimeouts;

public class DcrawLoadImageStrategy implements ILoadImageStrategy
{
    private IProgressMonitor progressMonitor;

    public DcrawLoadImageStrategy(IProgressMonitor progressMonitor)
    {
        this.progressMonitor = progressMonitor;
    }

    @Override
    public IImageContainer loadImage(File file, String path, ILoadImageParameter loadParam, ImageIoSettings imageIoSettings)
    {
        ImageContainer imageContainer;
        try {
            ImageFileLoaderImpl loader = new ImageFileLoaderImpl(imageIoSettings);
            imageContainer = loader.loadImageViaDcraw(file, loadParam, progressMonitor);
        } catch (PGCanceledException ex) {
            throw ex;
        } catch (Exception ex) {
            // The message carries the file and the cause's toString, and the cause is kept for its
            // stack trace.
            throw new PGException("Failed to load: " + file + " Cause: " + ex, ex);
        }

        System.gc();
        
        // When the monitor reports cancellation, the container is returned as it is, possibly
        // null, and the assertion below is skipped.
        ProgressMonitorHelper pmh = new ProgressMonitorHelper();
        if(pmh.isCanceled(progressMonitor)) {                
            return imageContainer;
        }
        
        PGAssert.assertNotNull("returned image container cannot be null", imageContainer);

        return imageContainer;
    }

    /**
     * loadParam must be non-null, while imageRwTimeouts is dereferenced only when at least one
     * loading flag is set.
     */
    @Override
    public long getRecommendedTimeout(ILoadImageParameter loadParam, IImageRwTimeouts imageRwTimeouts)
    {
        // the individual timeouts are queried but not used; no timeout is recommended
        long timeout = 0L;
        if(loadParam.isLoadingMetadata()) {
            imageRwTimeouts.getProcessTimeouts().getDcrawLoadMetadataTimeout();
        }
        if(loadParam.isLoadingEmbeddedThumbnail()) {
            imageRwTimeouts.getProcessTimeouts().getDcrawLoadEmbeddedThumbTimeout();
        }
        if(loadParam.isLoadingDisplayableImage() || loadParam.isLoadingOriginalImage()) {
            imageRwTimeouts.getProcessTimeouts().getDcrawLoadRawTimeout();
            imageRwTimeouts.getLibraryTimeouts().getImageMagickSaveImageTimeout();
        }            
        return timeout;
    }
}

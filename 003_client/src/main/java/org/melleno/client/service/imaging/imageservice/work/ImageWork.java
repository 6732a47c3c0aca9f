package org.melleno.client.service.imaging.imageservice.work;

import org.eclipse.core.runtime.IProgressMonitor;
import org.melleno.client.service.imaging.imageservice.IImageData;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;

/**
 * Interface for image work.
 */
public interface ImageWork {

    /**
     * Work to be performed for this object.
     * @param progressMonitor Progress monitor.
     */
    void run(IProgressMonitor progressMonitor);

    /**
     * Finish the work.
     */
    void finish();

    /**
     * Clear the status display.<br>
     */
    void clearStatus();

    /**
     * Get the image data.
     * @return The image data.
     */
    IImageData getImageData();

    /**
     * Get the load parameters from which this work object was constructed.
     * @return The load parameters from which this work object was constructed.
     */
    ILoadImageParameter getLoadParameter();

}

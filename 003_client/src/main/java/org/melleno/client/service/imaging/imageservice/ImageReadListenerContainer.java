/*
 * Holds one progress, one update and one warning listener for an image read, fixed when
 * constructed and returned unchanged by the three getters; any of them may be null, and
 * ImageReadProgressAggregate skips null ones when it takes listeners out of a container.
 */
package org.melleno.client.service.imaging.imageservice;

import javax.imageio.event.IIOReadProgressListener;
import javax.imageio.event.IIOReadUpdateListener;
import javax.imageio.event.IIOReadWarningListener;

public class ImageReadListenerContainer implements IImageReadListenerContainer
{
    private IIOReadProgressListener progressListener;
    private IIOReadUpdateListener updateListener;
    private IIOReadWarningListener warningListener;

    /**
     * Stores the references as given, with no null or other checks, so a container may carry only
     * some of the three listeners.
     */
    public ImageReadListenerContainer(IIOReadProgressListener progressListener,
            IIOReadUpdateListener updateListener,
            IIOReadWarningListener warningListener)
    {
        super();
        this.progressListener = progressListener;
        this.updateListener = updateListener;
        this.warningListener = warningListener;
    }

    @Override
    public IIOReadProgressListener getProgressListener()
    {
        return progressListener;
    }
    
    @Override
    public IIOReadUpdateListener getUpdateListener()
    {
        return updateListener;
    }
    
    @Override
    public IIOReadWarningListener getWarningListener()
    {
        return warningListener;
    }
}

/*
 * Base for image work items: holds the load parameter, the image data a subclass produces and the
 * progress monitor that signals cancellation. The constructor rejects a missing parameter or image
 * handle; subclasses store their result with setImageData, call checkCanceled between steps and
 * leave finish to close the monitor. progressMonitor is never assigned here, so a subclass must
 * set it for cancellation or progress to take effect.
 */
package org.melleno.client.service.imaging.imageservice.work;

import org.eclipse.core.runtime.IProgressMonitor;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGCanceledException;
import org.melleno.client.common.ProgressMonitorHelper;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.imageservice.IImageData;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract superclass for implementations of the {@link ImageWork} interface.
 */
public abstract class AbstractImageWork implements ImageWork {

    /** Logger. */
    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    /** Progress monitor. */
    protected IProgressMonitor progressMonitor;

    /**
     * Result of the work; null until a subclass calls setImageData.
     */
    private IImageData imageData;

    /** Load params. */
    private ILoadImageParameter loadParameter;

    /** Progress monitor helper. */
    private ProgressMonitorHelper progressHelper = new ProgressMonitorHelper();

    /**
     * Constructor.
     */
    public AbstractImageWork(ILoadImageParameter loadParameter) {

        // check for mandatory params
        PGAssert.assertNotNullParameter(ILoadImageParameter.class.getSimpleName(), loadParameter);
        // The handle inside the parameter is checked as well, so a parameter without an image
        // fails at construction rather than during the work.
        PGAssert.assertNotNullParameter("imageHandle", loadParameter.getImageHandle());

        this.loadParameter = loadParameter;
    }

    @Override
    public void finish() {
        // Guard for work that never had a monitor assigned.
        if (this.progressMonitor != null) {
            this.progressMonitor.done();
        }
    }

    @Override
    public final IImageData getImageData() {
        return imageData;
    }

    public final void setImageData(IImageData imageData) {
        this.imageData = imageData;
    }

    @Override
    public final ILoadImageParameter getLoadParameter() {
        return loadParameter;
    }

    @Override
    public void clearStatus() {
        // noop.
    }

    /**
     * Detect if this work item has been canceled.
     * @return True iff this {@link ImageWork} has been canceled.
     */
    protected final boolean isCanceled() {
        return this.progressHelper.isCanceled(this.progressMonitor);
    }

    /**
     * Helper method to check cancelation.
     * @param imageHandle
     */
    protected final void checkCanceled(IImageHandle imageHandle) {
        if (this.isCanceled()) {
            logger.debug("Canceled image data work for image handle {}.", imageHandle);
            // Aborts the work by exception instead of a return value, so the caller's remaining
            // steps are skipped.
            throw new PGCanceledException("Cancelation requested via the progress monitor for image handle " + imageHandle + ".");
        }
    }

}

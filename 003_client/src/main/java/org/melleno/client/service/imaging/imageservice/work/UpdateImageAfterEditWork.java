/*
 * Replaces an image's data in the image service after an edit. The edited PlanarImage is converted
 * to a displayable BufferedImage, wrapped in a new ImageContainer marked as Original quality, and
 * set as this work's image data. Status messages go to an optional listener during run, and
 * clearStatus sends an empty message. Cancellation is checked at the start of run and again in
 * finish.
 */
package org.melleno.client.service.imaging.imageservice.work;

import java.awt.image.BufferedImage;

import javax.media.jai.PlanarImage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PerformanceData;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.conversion.ImageConverter;
import org.melleno.client.service.imaging.imageservice.DisplayableImageQuality;
import org.melleno.client.service.imaging.imageservice.ImageContainer;
import org.melleno.client.service.imaging.imageservice.ImageData;
import org.melleno.client.service.imaging.imageservice.status.IImageStatusListener;
import org.melleno.client.service.imaging.imageservice.status.ImageStatus;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;

/**
 * Update images in Image Service after editing.
 */
public final class UpdateImageAfterEditWork extends AbstractImageWork {

    /**
     * May be null; in that case the container is still built, with a null displayable image.
     */
    private PlanarImage editedImage;
    /**
     * Optional; when null, status messages are only logged.
     */
    private IImageStatusListener statusListener = null;

    /**
     * Create image update work.
     * @param loadParam
     * @param statusListener 
     * @param editedImage
     */
    public UpdateImageAfterEditWork(ILoadImageParameter loadParam, IImageStatusListener statusListener, PlanarImage editedImage) {
        super(loadParam);
        this.statusListener = statusListener;
        this.editedImage = editedImage;
    }

    @Override
    public final void run(IProgressMonitor monitor) {
        this.progressMonitor = monitor;

        // handle cancel and monitor
        if (isCanceled()) {
            // Returning here means no image data is set for a canceled run.
            logger.debug("Canceled.");
            return;
        }
        ILoadImageParameter loadImageParameter = getLoadParameter();
        IImageHandle imageHandle = loadImageParameter.getImageHandle();
        // Asserted before the monitor task begins and before any status is sent, since both use
        // the handle.
        PGAssert.assertNotNull("imageHandle cannot be null", imageHandle);
        if (monitor != null) {
            // The total is unknown because the conversion reports no measurable steps.
            monitor.beginTask("Updating image data for " + imageHandle, IProgressMonitor.UNKNOWN);
        }

        notifyStatus("Applying edits");

        // populate image container
        ImageContainer imageContainer = null;
        BufferedImage displayableImage = null;
        if (editedImage != null) {
            // Timing covers only the conversion step.
            PerformanceData pd1 = new PerformanceData(this);
            pd1.begin("imageConverter.convertToDisplayableBufferedImage( processedImage )");
            ImageConverter imageConverter = new ImageConverter();

            displayableImage = imageConverter.convertToDisplayableBufferedImage(this.editedImage);

            pd1.end();
        }
        // The container is built outside the null check, so it exists even without an edited
        // image.
        imageContainer = new ImageContainer();
        imageContainer.setDisplayableImage(displayableImage);
        // Marking it Original lets the container getter accept it for requests that give no
        // displayable size.
        imageContainer.setDisplayableImageQuality(DisplayableImageQuality.Original);

        ImageData imageData = new ImageData(imageHandle);
        imageData.setImageContainer(imageContainer);
        // Only the displayable image and its quality are set on the container; the other parts are
        // not touched here.
        this.setImageData(imageData);
    }

    @Override
    public final void finish() {
        if (isCanceled()) {
            logger.debug("Canceled.");
            return;
        }
    }

    @Override
    public final void clearStatus() {
        // An empty string, unlike null, passes the check in notifyStatus and reaches the listener,
        // so the listener can blank its display.
        notifyStatus("");
    }

    private void notifyStatus(String message) {
        // A null message is dropped without being logged or sent.
        if (message == null) {
            return;
        }
        // Any exception from building the status or from the listener is caught, so reporting
        // cannot abort the work. The inner try also swallows a failure while logging that warning.
        try {
            logger.debug("STATUS: {}", message);
            if (statusListener == null) {
                return;
            }
            ImageStatus imageStatus = new ImageStatus(this, message, getLoadParameter());
            statusListener.onStatusUpdate(imageStatus);
        } catch (Exception e) {
            try {
                logger.warn("Failed to notify status listener.", e);
            } catch (Exception e2) {
                // We did our best...
            }
        }
    }

    @Override
    public final String toString() {
        return "[UpdateImageAfterEditWork: getLoadParam()=" + getLoadParameter() + "]";
    }

}

/*
 * Collects image-read listeners from containers and relays ImageIO read events to them, acting
 * itself as the progress, update and warning listener. Containers are unpacked in
 * addImageReadProgressListener into three synchronized sets, one per listener kind, and
 * clearImageReadProgressListeners swaps in empty sets. Only imageStarted, imageProgress,
 * imageComplete and readAborted reach the progress listeners, and passStarted reaches the update
 * listeners; the other callbacks return without doing anything. Every relayed call is wrapped per
 * listener, so one listener that throws is logged at debug level and the listeners after it still
 * get the event.
 */
package org.melleno.client.service.imaging.imageservice;

import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageReader;
import javax.imageio.event.IIOReadProgressListener;
import javax.imageio.event.IIOReadUpdateListener;
import javax.imageio.event.IIOReadWarningListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageReadProgressAggregate implements IIOReadProgressListener, IIOReadUpdateListener,
    IIOReadWarningListener, IImageReadProgressAggregate
{
    /**
     * Obtained for the runtime class, so a subclass logs under its own name.
     */
    private Logger logger;
    
    /**
     * A listener that arrives through several containers is stored once, going by its equals and
     * hashCode; the order in which listeners are called is unspecified.
     */
    private Set<IIOReadProgressListener> progressListeners;
    private Set<IIOReadUpdateListener> updateListeners;
    private Set<IIOReadWarningListener> warningListeners;
    
    public ImageReadProgressAggregate()
    {
        logger = LoggerFactory.getLogger(getClass());
        // The sets are created only here, so without this call adding a listener or relaying an
        // event would fail on a null field.
        clearImageReadProgressListeners();
    }
    
    @Override
    public void addImageReadProgressListener(IImageReadListenerContainer listenerContainer)
    {
        // A null container is ignored rather than rejected with an exception.
        if (listenerContainer == null)
        {
            return;
        }
        
        // The getters below return this, so registering the aggregate with itself would put it
        // into its own sets.
        if (listenerContainer == this || listenerContainer.equals(this))
        {
            // Don't add ourselves as a listener (that would lead to an infinite loop)
            return;
        }
        
        // Each getter is called once to test and once to add; a null part is skipped so that no
        // null ever enters a set.
        if (listenerContainer.getProgressListener() != null)
        {
            progressListeners.add(listenerContainer.getProgressListener());
        }
        if (listenerContainer.getUpdateListener() != null)
        {
            updateListeners.add(listenerContainer.getUpdateListener());
        }
        if (listenerContainer.getWarningListener() != null)
        {
            warningListeners.add(listenerContainer.getWarningListener());
        }
    }
    
    @Override
    public void clearImageReadProgressListeners()
    {
        // New sets replace the old ones rather than being emptied, so a relay loop already
        // iterating keeps going over the old set; the synchronized wrapper makes single adds
        // atomic.
        progressListeners = new HashSet<IIOReadProgressListener>();
        progressListeners = Collections.synchronizedSet(progressListeners);
        
        updateListeners = new HashSet<IIOReadUpdateListener>();
        updateListeners = Collections.synchronizedSet(updateListeners);
        
        warningListeners = new HashSet<IIOReadWarningListener>();
        warningListeners = Collections.synchronizedSet(warningListeners);
    }
    
    /**
     * All three getters return the aggregate itself, so it can be passed wherever a listener
     * container is expected.
     */
    @Override
    public IIOReadProgressListener getProgressListener()
    {
        return this;
    }

    @Override
    public IIOReadUpdateListener getUpdateListener()
    {
        return this;
    }

    @Override
    public IIOReadWarningListener getWarningListener()
    {
        return this;
    }

    /**
     * Sequence and thumbnail progress callbacks are not relayed to the registered listeners.
     */
    @Override
    public void sequenceStarted(ImageReader source, int minIndex) {
    }

    @Override
    public void sequenceComplete(ImageReader source) {
    }

    @Override
    public void imageStarted(ImageReader source, int imageIndex) {
        // Pass along to registered image read listeners
        
        for (IIOReadProgressListener listener : progressListeners)
        {
            // Only Exception is caught, so an Error thrown by a listener still ends the loop and
            // propagates to the caller.
            try
            {
                listener.imageStarted(source, imageIndex);
            }
            catch (Exception e)
            {
                logListenerFailure(listener, e);
            }
        }
    }

    @Override
    public void imageProgress(ImageReader source, float percentageDone) {
        // Pass along to registered image read listeners
        for (IIOReadProgressListener listener : progressListeners)
        {
            try
            {
                // The percentage is relayed exactly as the reader reported it, with no scaling or
                // clamping.
                listener.imageProgress(source, percentageDone);
            }
            catch (Exception e)
            {
                logListenerFailure(listener, e);
            }
        }
    }

    @Override
    public void imageComplete(ImageReader source) {
        
        // Pass along to registered image read listeners
        for (IIOReadProgressListener listener : progressListeners)
        {
            try
            {
                listener.imageComplete(source);
            }
            catch (Exception e)
            {
                logListenerFailure(listener, e);
            }
        }
    }

    @Override
    public void thumbnailStarted(ImageReader source, int imageIndex,
            int thumbnailIndex) {
        
    }

    @Override
    public void thumbnailProgress(ImageReader source,
            float percentageDone) {
        
    }

    @Override
    public void thumbnailComplete(ImageReader source) {
        
    }

    @Override
    public void readAborted(ImageReader source) {
        // Pass along to registered image read listeners
        for (IIOReadProgressListener listener : progressListeners)
        {
            try
            {
                // Abort is relayed like the other progress events, so listeners must not rely on
                // imageComplete following imageStarted.
                listener.readAborted(source);
            }
            catch (Exception e)
            {
                logListenerFailure(listener, e);
            }
        }
    }

    @Override
    public void imageUpdate(ImageReader source, BufferedImage theImage, int minX,
            int minY, int width, int height, int periodX, int periodY,
            int[] bands) {
        // TODO Pass along to registered image read listeners
        
    }

    @Override
    public void passComplete(ImageReader source, BufferedImage theImage) {
        // TODO Pass along to registered image read listeners
        
    }

    @Override
    public void passStarted(ImageReader source, BufferedImage theImage, int pass,
            int minPass, int maxPass, int minX, int minY, int periodX,
            int periodY, int[] bands) {
        // Pass along to registered image read listeners
        for (IIOReadUpdateListener listener : updateListeners)
        {
            try
            {
                // Every update listener receives the same image and bands array instances, so a
                // change one listener makes to them is visible to the listeners that run after it.
                listener.passStarted(source, theImage, pass, minPass, maxPass, minX, minY, periodX, periodY, bands);
            }
            catch (Exception e)
            {
                logListenerFailure(listener, e);
            }
        }
    }

    @Override
    public void thumbnailPassComplete(ImageReader source,
            BufferedImage thumbnail) {
        // TODO Pass along to registered image read listeners
        
    }

    @Override
    public void thumbnailPassStarted(ImageReader source, BufferedImage thumbnail,
            int pass, int minPass, int maxPass, int minX, int minY,
            int periodX, int periodY, int[] bands) {
        // TODO Pass along to registered image read listeners
        
    }

    @Override
    public void thumbnailUpdate(ImageReader source, BufferedImage theThumbnail,
            int minX, int minY, int width, int height, int periodX, int periodY,
            int[] bands) {
        // TODO Pass along to registered image read listeners
        
    }
    
    @Override
    public void warningOccurred(ImageReader source, String warning)
    {
        
    }
    
    private void logListenerFailure(Object listener, Exception e)
    {
        // The exception is appended as text rather than passed as a throwable argument, so only
        // its toString, without a stack trace, reaches the log.
        logger.debug(new StringBuilder().append("Failed to invoke image progress/update/warning listener: ").append(listener).append("  Cause: ").append(e).toString());
    }

}

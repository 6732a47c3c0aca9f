/*
 * Runs a background loop that serves rating and marker lookups for thumbnail widgets away from the
 * UI thread. Callers on any thread add a request, which pairs an image handle with a widget, to
 * one of two first-in-first-out lists and then wake the loop through a shared monitor. The loop
 * wakes on that signal or after 200 ms, then drains both lists, getting ratings from the assigner
 * and markers from its static lookup. Each result goes back to the display thread as a small
 * Runnable, which drops the result if its widget is disposed or now shows another handle.
 * removeRequests purges pending entries for given handles before they are served.
 */
package org.melleno.client.ui.infrastructure.thumbnailpart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.melleno.client.common.PGThreadBase;
import org.melleno.client.model.image.ImageRating;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.infrastructure.markers.ImageMarker;
import org.melleno.client.ui.infrastructure.widgets.thumbnail.ThumbnailWidget;
import org.melleno.client.ui.runtime.DisplayRunner;

/**
 * A dispatching thread that simulates asynchrony for low-level services by
 * requesting ratings and markers and dispatching them back to the UI thread.
 */
class ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread extends PGThreadBase {
    /**
     * Used only to sleep and wake the loop; each queue has its own lock, so requests can be added
     * while the loop waits here.
     */
    private Object retrievalMonitor = new Object();
    /**
     * Pending rating requests, oldest first; every access is synchronized on the list itself
     * because producers and the loop run on different threads.
     */
    private List rateRequestQueue = new ArrayList();
    private List markerRequestQueue = new ArrayList();
    private ThumbnailWidgetAssigner assigner;

    ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread(ThumbnailWidgetAssigner assigner) {
    	this.assigner = assigner;
    }
    
    protected void runImpl() {
        try {
            while (!isStopRequested()) {
                try {
                    synchronized (retrievalMonitor) {
                    	// A notify sent while the loop is busy draining is not remembered, so the
                    	// 200 ms timeout bounds how long such a request waits; it also lets the
                    	// stop flag be rechecked regularly.
                    	retrievalMonitor.wait(200);
                    }
                } catch (InterruptedException e) {
                    // An interrupt only ends this wait early; the queues are still drained and the
                    // stop flag rechecked.
                    log.debug("Interrupted", e);
                }
                
                // Drain all of the queues
                try {
					// Takes one request per pass, and every dispatch restarts at the rating queue,
					// so a marker is taken only when no rating is pending. Example: with ratings
					// R1, R2 and marker M1 queued, the order is R1, R2, M1. The loop ends once
					// both polls return null.
					while (true) {
					    // check for ratings first
					    ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread$RetrievalRequest retrievalTarget = pollRatingRequest();
					    if (retrievalTarget != null) {
					        dispatchRating(retrievalTarget);
					        continue;
					    }
					    
					    // ... and then markers
					    retrievalTarget = pollMarkerRequest();
					    if (retrievalTarget != null) {
					        dispatchMarkers(retrievalTarget);
					        continue;
					    }
					    
					    break;
					}
				} catch (Exception e) {
					 // The failing request was already removed from its queue, so it is dropped;
					 // requests still queued are served on the next wake-up, and the outer loop
					 // keeps running.
					 log.error("Failed to process retrieval request queues. Cause: " + e, e);
				}
            }
        } catch (Exception f) {
            // Reached only if something escapes the outer loop, which ends this thread for good.
            log.error("Async rating and marker retrieval thread died. Cause: " + f, f);
        }
    }
    
    /**
     * Same rating-first drain as the inner loop of runImpl.
     */
    private void drainQueues() {
        while (true) {
            // check for ratings first
            ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread$RetrievalRequest retrievalTarget = pollRatingRequest();
            if (retrievalTarget != null) {
                dispatchRating(retrievalTarget);
                continue;
            }
            
            // ... and then markers
            retrievalTarget = pollMarkerRequest();
            if (retrievalTarget != null) {
                dispatchMarkers(retrievalTarget);
                continue;
            }
            
            break;
        }
    }

    /**
     * Holds the queue lock only for the removal, so the slower lookup that follows runs without
     * blocking callers that add requests.
     */
    private ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread$RetrievalRequest pollRatingRequest() {
        ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread$RetrievalRequest retrievalTarget = null;
        synchronized (rateRequestQueue) {
            if (!rateRequestQueue.isEmpty()) {
                retrievalTarget = (ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread$RetrievalRequest) rateRequestQueue.remove(0);
            }
        }
        return retrievalTarget;
    }
    
    private void dispatchRating(ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread$RetrievalRequest retrievalTarget) {
        final ThumbnailWidget widget = retrievalTarget.getWidget();
        final IImageHandle imageHandle = retrievalTarget.getImageHandle();
        // The lookup runs here on the background thread; only the widget change is passed to the
        // display thread.
        final ImageRating rating = assigner.getRating(imageHandle);
        
        // asyncExec queues the update and returns without waiting, so the loop goes straight on to
        // the next request.
        DisplayRunner.asyncExec(new RatingUpdater(this, widget, imageHandle, rating));
    }
    
    private ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread$RetrievalRequest pollMarkerRequest() {
        ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread$RetrievalRequest retrievalTarget = null;
        synchronized (markerRequestQueue) {
            if (!markerRequestQueue.isEmpty()) {
                retrievalTarget = (ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread$RetrievalRequest) markerRequestQueue.remove(0);
            }
        }
        return retrievalTarget;
    }
    
    private void dispatchMarkers(ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread$RetrievalRequest retrievalTarget) {
        final ThumbnailWidget widget = retrievalTarget.getWidget();
        final IImageHandle imageHandle = retrievalTarget.getImageHandle();
        // Marker IDs for the handle are resolved into marker objects here, off the display thread.
        final ImageMarker[] markers = ThumbnailWidgetAssigner.lookupMarkers(imageHandle);
        
        DisplayRunner.asyncExec(new MarkersUpdater(this, widget, imageHandle, markers));
    }

    /**
     * Duplicate requests for the same handle are not merged; each one is looked up and dispatched.
     */
    public void requestRating(IImageHandle imageHandle, ThumbnailWidget widget) {
        log.trace("Rating requested for image handle {}.", imageHandle);

        ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread$RetrievalRequest retrievalTarget = new ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread$RetrievalRequest(this, imageHandle, widget);
        synchronized (rateRequestQueue) {
            rateRequestQueue.add(retrievalTarget);
        }

        // notify may only be called while holding the monitor's lock, and wakes the loop if it is
        // waiting.
        synchronized (retrievalMonitor) {
        	retrievalMonitor.notify();
        }            
    }
    
    /**
     * Markers queued here are served only after every pending rating request.
     */
    public void requestMarkers(IImageHandle imageHandle, ThumbnailWidget widget)
    {
        log.trace("Markers requested for image handle {}.", imageHandle);

        ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread$RetrievalRequest retrievalTarget = new ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread$RetrievalRequest(this, imageHandle, widget);
        synchronized (markerRequestQueue) {
            markerRequestQueue.add(retrievalTarget);
        }
        
        synchronized (retrievalMonitor) {
        	retrievalMonitor.notify();
        }            
    }

    /**
     * Removes all outstanding requests that refer to the specified
     * handles.
     * 
     * @param imageHandles the handles whose pending requests are removed
     */
    public void removeRequests(List imageHandles) {
        // Handles are matched with contains, that is equals; an empty list removes nothing. A
        // request already polled by the loop is not affected, and its result is then filtered by
        // the updater's handle check.
        synchronized (markerRequestQueue) {
            for (Iterator i = markerRequestQueue.iterator(); i.hasNext();) {
                ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread$RetrievalRequest request = (ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread$RetrievalRequest) i.next();
                IImageHandle imageHandle = request.getImageHandle();
                if (imageHandles.contains(imageHandle)) {
                    log.trace("Removing markers request for image handle {}.", imageHandle);
                    i.remove();
                }
            }
        }
        synchronized (rateRequestQueue) {
            for (Iterator i = rateRequestQueue.iterator(); i.hasNext();) {
                ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread$RetrievalRequest request = (ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread$RetrievalRequest) i.next();
                IImageHandle imageHandle = request.getImageHandle();
                if (imageHandles.contains(imageHandle)) {
                    log.trace("Removing rating request for image handle {}.", imageHandle);
                    i.remove();
                }
            }
        }
    }
    

    /**
     * Carries a looked-up rating to the display thread.
     */
    private static class RatingUpdater implements Runnable {
        private ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread thread;
        private final ThumbnailWidget widget;
        private final IImageHandle imageHandle;
        private final ImageRating rating;

        RatingUpdater(ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread thread, ThumbnailWidget widget, IImageHandle imageHandle, ImageRating rating) {
            this.widget = widget;
            this.imageHandle = imageHandle;
            this.rating = rating;
        }

        @Override
        public void run() {
            // The widget may have been disposed after the request was queued, so nothing is
            // applied to it.
            if (widget.isDisposed()) {
                return;
            }
        
            // Widgets are reused for other images: if the widget shows image A, a rating request
            // is queued, and the widget is then reassigned to B, the late rating for A is
            // discarded here.
            if (!widget.getImageHandle().equals(imageHandle)) {
                return;
            }
        
            // still valid. carry on.
            widget.setRating(rating.getId());
        }

    }

    /**
     * Carries looked-up markers to the display thread, with the same validity checks as
     * RatingUpdater.
     */
    private static class MarkersUpdater implements Runnable {
        private ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread thread;
        private final ThumbnailWidget widget;
        private final IImageHandle imageHandle;
        private final ImageMarker[] markers;

        MarkersUpdater(ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread thread, ThumbnailWidget widget, IImageHandle imageHandle, ImageMarker[] markers) {
            this.widget = widget;
            this.imageHandle = imageHandle;
            this.markers = markers;
        }

        @Override
        public void run() {
            // Skips widgets disposed since the request was made.
            if (widget.isDisposed()) {
                return;
            }
        
            // Drops markers meant for a handle the widget no longer shows.
            if (!widget.getImageHandle().equals(imageHandle)) {
                return;
            }
        
            // still valid. carry on.
            widget.setMarkers(markers);
        }

    }
}

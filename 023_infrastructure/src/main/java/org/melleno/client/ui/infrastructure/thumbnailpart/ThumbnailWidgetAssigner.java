package org.melleno.client.ui.infrastructure.thumbnailpart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.ImageData;
import org.melleno.client.PGCore;
import org.melleno.client.common.IDisposable;
import org.melleno.client.model.ModelDeltaProcessor;
import org.melleno.client.model.delta.IModelChangeListener;
import org.melleno.client.model.delta.IModelDelta;
import org.melleno.client.model.delta.ImageDeletedModelDelta;
import org.melleno.client.model.image.ImageRating;
import org.melleno.client.model.image.RatingHelper;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.thumbnail.ActualThumbnailImage;
import org.melleno.client.model.thumbnail.ILoadThumbnailParameterMutable;
import org.melleno.client.model.thumbnail.IThumbnailImage;
import org.melleno.client.model.thumbnail.IThumbnailProvider;
import org.melleno.client.service.imaging.PGSize;
import org.melleno.client.ui.infrastructure.markers.ImageMarker;
import org.melleno.client.ui.infrastructure.markers.ImageMarkerIconRegistry;
import org.melleno.client.ui.infrastructure.markers.ImageMarkerService;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelection;
import org.melleno.client.ui.infrastructure.widgets.thumbnail.ThumbnailWidget;

public class ThumbnailWidgetAssigner implements IDisposable, IModelChangeListener {
    
    private ThumbnailPartToolkit toolkit;
    private RatingHelper ratingHelper;
    private ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread asyncThread;
    
    public ThumbnailWidgetAssigner(ThumbnailPartToolkit toolkit) {
        ratingHelper = new RatingHelper();
        asyncThread = new ThumbnailWidgetAssigner$AsyncRetrievalAndUpdateThread(this);
        
        this.toolkit = toolkit;
        String threadName = ThumbnailWidgetAssigner.this.getClass().getCanonicalName() + "$" + asyncThread.getClass().getSimpleName();
        asyncThread.setInitialThreadName(threadName);
        asyncThread.start();
        
        PGCore.getInstance().getModel().addChangeListener(this);
    }

    public void dispose() {
        asyncThread.requestStop();
        PGCore.getInstance().getModel().removeChangeListener(this);
    }
    
    /**
     * Updates the contents of the specified widget to contain data for the
     * specified image handle. If the image handle is decorated with a rating,
     * the rating is applied in the current thread; otherwise it is retrieved
     * asynchronously. Markers are always retrieved asynchronously.
     * 
     * @param imageHandle The image handle to assign to the specified widget.
     * @param widget The widget to modify with the information within the handle.
     * @param thumbnailSize The size of the thumbnail to load (if necessary). 
     */
    public void assignAll(IImageHandle imageHandle, ThumbnailWidget widget, PGSize thumbnailSize) {
        assignSelection(imageHandle, widget);
        assignImageHandle(imageHandle, widget);
        assignThumbnailImage(imageHandle, widget, thumbnailSize);
        
        // try to update ratings immediately and asynchronously
        assignMarkersAsync(imageHandle, widget);
        applyRating(imageHandle, widget);
    }
    
    private void applyRating(IImageHandle imageHandle, ThumbnailWidget widget) {
        // Make a determination: can rating information be obtained immediately
        // from the handle itself? If so, continue with the UI thread. If not,
        // assign rating information to 0 and ask the asynchronous rating
        // retrieval dispatcher to asynchronously fetch the rating.
        
    	// Check to see if the handle has rating information
    	if (imageHandle instanceof IDecoratedImageHandle) {
    		IDecoratedImageHandle handle = (IDecoratedImageHandle) imageHandle;
    		Integer rating = (Integer) handle.getProperty("rating");
    		if (rating != null) {
    			widget.setRating(rating.intValue());
    			return;
    		}
    	}
    	
    	// Failing all else, request a rating asynchronously.
    	widget.setRating(0);
        asyncThread.requestRating(imageHandle, widget);
    }

    private void assignMarkersAsync(IImageHandle imageHandle, ThumbnailWidget widget) {
        // Exterminate all of the markers on the widget and update them later
        widget.setMarkers(new ImageMarker[0]);
        
        asyncThread.requestMarkers(imageHandle, widget);
    }

    public void assignRating(IImageHandle imageHandle, ThumbnailWidget widget) {
        ImageRating rating = getRating(imageHandle);
        widget.setRating(rating.getId());
    }

    public void assignMarkers(IImageHandle imageHandle, ThumbnailWidget widget) {
        ImageMarker[] markers = lookupMarkers(imageHandle);
        widget.setMarkers(markers);
    }

    static ImageMarker[] lookupMarkers(IImageHandle imageHandle) {
        String[] markerIds = ImageMarkerService.getInstance().getMarkerIds(imageHandle);
        ImageMarker[] markers = ImageMarkerIconRegistry.getInstance().getImageMarkers(markerIds);
        return markers;
    }

    protected void assignThumbnailImage(IImageHandle imageHandle, ThumbnailWidget widget, PGSize thumbnailSize) {
        IThumbnailProvider thumbnailProvider = PGCore.getInstance().getThumbnailProvider();
        IThumbnailImage thumbnail = thumbnailProvider.getThumbnailImageFromMemoryCache(imageHandle, thumbnailSize);
        
        // set the thumbnail in the widget immediately; a larger one is
        // requested below if it is missing or too small.
        widget.setImage(thumbnail);

        boolean thumbnailTooSmall = true;
        if (thumbnail instanceof ActualThumbnailImage) {
            ActualThumbnailImage actualThumbnail = (ActualThumbnailImage) thumbnail;
            ImageData thumbnailData = actualThumbnail.getImage().getImageData();
            
            if (thumbnailData.width >= thumbnailSize.getWidth() && thumbnailData.height >= thumbnailSize.getHeight()) {
                thumbnailTooSmall = false;
            }
        }

        if (thumbnailTooSmall) {
            ILoadThumbnailParameterMutable loadParams = thumbnailProvider.createLoadThumbnailParameter(toolkit.getWidgetManager().getLoadScenarioType(), null); 
            loadParams.setRequestedThumbnailSize(thumbnailSize);
            
            thumbnailProvider.requestThumbnail(imageHandle, loadParams);
        }
    }

    protected void assignImageHandle(IImageHandle imageHandle, ThumbnailWidget widget) {
        widget.setImageHandle(imageHandle);
    }

    public void assignSelection(IImageHandle imageHandle, ThumbnailWidget widget) {
        IThumbnailPartSelection selection = toolkit.getSelectionHandler().getSelection();
        
        boolean isSelected = selection.isSelected(imageHandle);
        widget.setSelected(isSelected);
        
        boolean isActive = selection.isActive(imageHandle);
        widget.setActive(isActive);
    }
    
    final ImageRating getRating(IImageHandle imageHandle) {
        return ratingHelper.getRating(imageHandle);
    }
    
    /*
     * (non-Javadoc)
     * @see org.melleno.client.model.delta.IModelChangeListener#onModelChanged(org.melleno.client.model.delta.IModelDelta)
     */
    public void onModelChanged(IModelDelta change) {
        ModelDeltaProcessor changeProcessor = new ModelDeltaProcessor();
        if (changeProcessor.isImageDeletedModelDelta(change)) {
            List<ImageDeletedModelDelta> deleteEvents = changeProcessor.getImageDeletedModelDeltas(change);
            List<IImageHandle> removed = new ArrayList<IImageHandle>();
            for (ImageDeletedModelDelta deleteEvent : deleteEvents) {
                removed.add(deleteEvent.getImageHandle());
            }
            
            // Remove all pending requests that pertain to the removed handles
            asyncThread.removeRequests(removed);
        }
    }

}

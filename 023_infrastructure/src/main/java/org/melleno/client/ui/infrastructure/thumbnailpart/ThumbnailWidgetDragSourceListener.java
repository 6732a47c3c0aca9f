/*
 * Acts as the drag source for one thumbnail widget, moving its current selection through the JFace
 * local selection transfer. The selection is found through a tracker stored on the widget under a
 * fixed data key; dragStart and dragSetData both look it up through findSelection. dragStart
 * cancels the drag when nothing is selected. dragSetData supplies the data for each requested
 * type, with an HTML comment as a fallback.
 */
package org.melleno.client.ui.infrastructure.thumbnailpart;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelection;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelectionTracker;
import org.melleno.client.ui.infrastructure.widgets.thumbnail.ThumbnailWidget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The drag-and-drop listener that populates or drags and drops
 * events for a gallery. This requires cooperation from a selection
 * handler and a gallery widget.
 */
class ThumbnailWidgetDragSourceListener implements DragSourceListener {
	
	private Logger log;
	private ThumbnailWidget widget;

	public ThumbnailWidgetDragSourceListener(ThumbnailWidget widget) {
	    log = LoggerFactory.getLogger(getClass());
	    
	    this.widget = widget;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.dnd.DragSourceListener#dragStart(org.eclipse.swt.dnd.DragSourceEvent)
	 */
	public void dragStart(DragSourceEvent event) {        
	    log.debug("ThumbnailWidgetDragSourceListener.dragStart");
	    IThumbnailPartSelection selection = findSelection(widget);
	    // A null selection, whether missing or from a failed lookup, cancels the drag just as an
	    // empty one does.
	    if (selection == null || selection.isEmpty()) {
	        event.doit = false;
	    }
	    else {
	        LocalSelectionTransfer transfer = LocalSelectionTransfer.getTransfer();
	        // The selection is published here so that local drop targets can read it during the
	        // drag, before any data is requested.
	        transfer.setSelection(selection);
	        event.doit = true;
	    }
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.dnd.DragSourceListener#dragSetData(org.eclipse.swt.dnd.DragSourceEvent)
	 */
	public void dragSetData(DragSourceEvent event) {
	    Exception error = null;
	    try {
            event.data = selectionForTransfer(event.dataType);
	    } catch (Exception e) {
            error = e;
            event.data = null;
	        log.error("Failed to complete dragSetData for drag and drop (drag source).", e);
	    }

        // An HTML request never gets a selection object, so it always gets this comment; if no
        // exception was thrown, error is null and the text reads "Error: null".
        if (event.data == null && HTMLTransfer.getInstance().isSupportedType(event.dataType)) {
            event.data = "<!-- Error: " + error + " -->\n";
        }
	}
	
    private Object selectionForTransfer(TransferData type) {
        IThumbnailPartSelection data = null;
        log.debug("ThumbnailWidgetDragSourceListener.dragSetData");
        LocalSelectionTransfer transfer = LocalSelectionTransfer.getTransfer();
        // Only the local selection type gets data; any other type returns null and leaves the
        // caller's fallback to decide.
        if (transfer.isSupportedType(type)) {
            // The selection is read again here, so a change made after dragStart is what gets
            // transferred.
            data = findSelection(widget);
            transfer.setSelection(data);
        }
        return data;
    }
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.dnd.DragSourceListener#dragFinished(org.eclipse.swt.dnd.DragSourceEvent)
	 */
	public void dragFinished(DragSourceEvent event) {
	}
	
	private IThumbnailPartSelection findSelection(ThumbnailWidget widget) {
        IThumbnailPartSelection selection = null;
        try {
            // Whatever code registers the selection tracker must store it under exactly this key,
            // or every drag is cancelled.
            Object provider = widget.getData("org.melleno.client.ui.thumbnailpart.SelectionData");
            if (provider instanceof IThumbnailPartSelectionTracker) {
                IThumbnailPartSelectionTracker selectionProvider = (IThumbnailPartSelectionTracker) provider;
                selection = selectionProvider.getCurrentSelection();
            }
        } catch (Exception e) {
            // Only the exception's text is logged, with no stack trace; the method then returns
            // null, which callers treat as no selection.
            log.error("Failed to get gallery selection during drag and drop event. Cause: " + e);
        }
        return selection;
    }

}

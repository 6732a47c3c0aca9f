package org.melleno.client.ui.actions.rating;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.melleno.client.model.image.ImageRating;
import org.melleno.client.model.image.RatingHelper;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelection;

/**
 * Abstract rating action.
 */
public abstract class RatingAction
    extends Action 
    implements ISelectionListener, IWorkbenchAction {
    
	/** Workbench window. */
	private IWorkbenchWindow window;
	
	/** Selection. */
	private IThumbnailPartSelection selection;

	/**
	 * Ctor.
	 * @param window Workbench window.
	 */
	public RatingAction(IWorkbenchWindow window) {
		
		this.window = window;
		
		setId(getRatingId());
		setActionDefinitionId(getRatingId());
		setText(getLabel());
		setToolTipText(getTooltip());
		setEnabled(false);
		window.getSelectionService().addSelectionListener(this);

	}
	
	/**
	 * Get the ID of this rating action.
	 */
	protected abstract String getRatingId();
	
	/**
	 * Get label.
	 * @return Label.
	 */
	protected String getLabel() {
		return getRating().toString();
	}
	
	/**
	 * Get tooltip.
	 * @return Tooltip.
	 */
	protected String getTooltip() {
		return "Rate photos " + getRating().toString();
	}
	
	/**
	 * Get image rating that this action will set.
	 * @return Image rating that this action will set.
	 */
	protected abstract ImageRating getRating();

    /**
     * Run action.
     */
    public void run() {
		
		IImageHandle[] handles;
		ImageRating rating;

		if ((selection == null) || selection.isEmpty()) {
			return;
		}
		
		handles = (IImageHandle[])selection.toArray();
		rating = getRating();
		
		applyRating(handles, rating);
		
    }
    
    /**
     * Apply rating to handles.
     * @param handles Handles.
     * @param rating Rating.
     * @return
     *   <code>true</code> if a rating has changed, <code>false</code> otherwise.
     */
    private static boolean applyRating(IImageHandle[] handles, ImageRating rating) {
    	
		boolean result;
		RatingHelper helper;

		result = false;
		
		if (handles != null) {
			
			helper = new RatingHelper();
			
			for (IImageHandle handle: handles) {
				if (helper.setRating(handle, rating)) {
					result = true;
				}
			}
			
		}
		
		return result;
		
    }
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		
		if (selection instanceof IThumbnailPartSelection) {
			this.selection = (IThumbnailPartSelection)selection;
			setEnabled(selection.isEmpty() == false);
		} else {
			setEnabled(false);
		}
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.actions.ActionFactory.IWorkbenchAction#dispose()
	 */
	@Override
	public void dispose() {
		
		window.getSelectionService().removeSelectionListener(this);
		
	}

}

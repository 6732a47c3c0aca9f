/*
 * Rotates images by 90 degrees through the imaging engine from PGCore, in a direction fixed when
 * the action is built. The images come from a handle array given at construction or, when that
 * array is null, from the active page's selection if it is a thumbnail-part selection. Each image
 * is rotated in its own try block, so a failure on one is logged and the loop moves on. run does
 * this work inline, while rotateSelection uses resolveHandles for the same steps.
 */
package org.melleno.client.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.melleno.client.PGCore;
import org.melleno.client.common.PGAssert;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rotate the selected images.
 */
public class RotateImageActionBase
	extends Action
	implements IWorkbenchAction {

	/**
	 * Rotation direction.
	 */
	public enum RotateDirection {
		
		/**
		 * Rotate clockwise.
		 */
		Clockwise, 
		
		/**
		 * Rotate counterclockwise.
		 */
		Counterclockwise
		
	}
	
	/** Log. */
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	/** Window. */
	private IWorkbenchWindow window;
	
	/** Direction to rotate. */
	private RotateDirection direction;
	
	/** Handles to rotate. */
	private IImageHandle[] handles;

	/**
	 * Ctor.
	 * @param window Workbench window.
	 * @param handles Image handles that this action will operate on. If <code>null</code>,
	 *                operates on the current selection.
	 * @param direction Rotate direction.
	 */
	public RotateImageActionBase(IWorkbenchWindow window, IImageHandle[] handles, RotateDirection direction) {
		super();

		// Rejects a null direction up front, because run compares direction against each constant
		// and a null would match neither, so nothing would be rotated.
		PGAssert.assertNotNullParameter("rotateDirection", direction);

		this.window = window;
		// A null array has a meaning here: run and resolveHandles then read the page selection on
		// every call instead of using a fixed set.
		this.handles = handles;
		this.direction = direction;
		
	}
	
	/**
	 * Ctor, requires workbench window.
	 * @param window Workbench window.
	 * @param direction Rotate direction.
	 */
	public RotateImageActionBase(IWorkbenchWindow window, RotateDirection direction) {
		// Passes null handles, so this action acts on whatever is selected when it runs.
		this(window, null, direction);
	}

	/**
	 * Run action.
	 */
	public void run() {

		ISelection selection;
		IWorkbenchPage page;
		IThumbnailPartSelection tpselection;
		IImageHandle[] handles;

		// Without an active page there is no selection to read, so the action returns before doing
		// anything.
		if ((page = window.getActivePage()) == null) {
			return;
		}
		
		try {
			
			handles = null;
			
			// The local handles hides the field of the same name, so the field is read through
			// this.handles.
			if (this.handles == null) {
				
				handles = null;
				
				selection = page.getSelection();
				// Any other selection type, or a null selection (instanceof is false for null),
				// leaves handles null, so nothing is rotated.
				if (selection instanceof IThumbnailPartSelection) {
					if ((tpselection = (IThumbnailPartSelection)selection) != null) {
						handles = tpselection.toArrayTyped();
					}
				}
				
			} else {
				
				handles = this.handles;
				
			}
				
			// A null or empty array makes no engine call and writes no log.
			if ((handles != null) && (handles.length > 0)) {
		
				for (IImageHandle handle: handles) {
				
					// If the second of three images throws, the error is logged and the third is
					// still rotated.
					try {
						
						if (RotateDirection.Clockwise.equals(direction)) {
						
							logger.debug("Rotate clockwise {}.", handle);
							
							PGCore.getInstance().getImagingEngine().rotateClockwise90Degrees(handle);
							
						} else if (RotateDirection.Counterclockwise.equals(direction)) {
							
							logger.debug("Rotate counterclockwise {}.", handle);
							
							PGCore.getInstance().getImagingEngine().rotateCounterclockwise90Degrees(handle);
							
						}
						
					} catch (Exception e) {
						logger.error("Failed to rotate image: " + handle, e);
					}
					
				}
				
			}
			
		} catch (Exception e) {
			
			// Catches failures outside the per-image loop, such as reading the selection, so they
			// are logged instead of being thrown out of run.
			logger.error("Failed to rotate images. ", e);
			
		}

	}

	/**
	 * Resolve handles.
	 * @param page
	 *   Workbench page.
	 * @return
	 *   The resolved handles.
	 */
	private IImageHandle[] resolveHandles(IWorkbenchPage page) {
		
		ISelection selection;
		IThumbnailPartSelection tpselection;
		IImageHandle[] resolved;

		// An array given at construction takes priority over the page selection, the same rule run
		// applies.
		if (handles != null) {
			return handles;
		}
		
		resolved = null;
		
		selection = page.getSelection();
		if (selection instanceof IThumbnailPartSelection) {
			if ((tpselection = (IThumbnailPartSelection)selection) != null) {
				resolved = tpselection.toArrayTyped();
			}
		}

		return resolved;
		
	}
	
	/**
	 * Rotate selected images.
	 * @param page
	 *   Workbench page.
	 */
	private void rotateSelection(IWorkbenchPage page) {
		
		// Same steps as run: resolve the handles, then rotate each one with its own error
		// handling.
		IImageHandle[] handles = resolveHandles(page);
		
		if ((handles != null) && (handles.length > 0)) {
	
			for (IImageHandle handle: handles) {
			
				try {
					
					if (RotateDirection.Clockwise.equals(direction)) {
					
						logger.debug("Rotate clockwise {}.", handle);
						
						PGCore.getInstance().getImagingEngine().rotateClockwise90Degrees(handle);
						
					} else if (RotateDirection.Counterclockwise.equals(direction)) {
						
						logger.debug("Rotate counterclockwise {}.", handle);
						
						PGCore.getInstance().getImagingEngine().rotateCounterclockwise90Degrees(handle);
						
					}
					
				} catch (Exception e) {
					logger.error("Failed to rotate image: " + handle, e);
				}
				
			}
			
		}
		
	}
	
	/**
	 * Rotate an image.
	 * @param handle
	 *   Handle to image.
	 */
	private void rotateImage(IImageHandle handle) {
	
		// There is no catch here, so an exception from the engine reaches the caller.
		if (RotateDirection.Clockwise.equals(direction)) {
		
			logger.debug("Rotate clockwise {}.", handle);
			
			PGCore.getInstance().getImagingEngine().rotateClockwise90Degrees(handle);
			
		} else if (RotateDirection.Counterclockwise.equals(direction)) {
			
			logger.debug("Rotate counterclockwise {}.", handle);
			
			PGCore.getInstance().getImagingEngine().rotateCounterclockwise90Degrees(handle);
			
		}
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.actions.ActionFactory.IWorkbenchAction#dispose()
	 */
	@Override
	public void dispose() {
	
	}

}

/*
 * Opens the active image of the current thumbnail selection in the full-screen image browser. run
 * goes through three checks in order: the add-on with the given id must be enabled, the window
 * needs an active page, and the page selection must be a thumbnail-part selection with an active
 * image. If any check fails, it returns without any message. The image is passed to the
 * full-screen controller held by the library controller.
 */
package org.melleno.client.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.melleno.client.PGRuntime;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.imagebrowser.FullScreenImageBrowserController;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelection;

/**
 * View image full screen.
 */
public class ViewImageFullScreenAction
	extends Action
	implements IWorkbenchAction {

	/** ID. */
	public static final String ID = "org.melleno.client.ui.actions.ViewImageFullScreenAction";

	/** Window. */
	private IWorkbenchWindow window;
	
	/**
	 * Ctor.
	 * @param window
	 *   Workbench window.
	 */
	public ViewImageFullScreenAction(IWorkbenchWindow window) {
		super();

		this.window = window;
		
		// The same ID serves as the action id and the command definition id, so key bindings for
		// that command reach this action.
		setId(ID);
		setActionDefinitionId(ID);
		setText("View Photo Full-screen");
		setToolTipText("Full screen mode shows the photo using the entire display.");
		setEnabled(true);
		
	}

	/**
	 * Run action.
	 */
	public void run() {

		ISelection selection;
		IWorkbenchPage page;
		IThumbnailPartSelection tpselection;
		IImageHandle selected;
		FullScreenImageBrowserController fscontroller;
		
		// The add-on manager gates the feature; when the add-on is off, the action does nothing
		// even though it stays enabled.
		if (PGRuntime.getInstance().getAddOnManager().isEnabled("org.melleno.addon.imagebrowser.ViewImageFullScreen") == false) {
			return;
		}
		
		if ((page = window.getActivePage()) == null) {
			return;
		}
		
		selection = page.getSelection();
		if (selection instanceof IThumbnailPartSelection) {
			if ((tpselection = (IThumbnailPartSelection)selection) != null) {
				// getActive gives a single image, so when several thumbnails are selected only the
				// active one opens.
				if ((selected = tpselection.getActive()) != null) {
	
					fscontroller = PGUI.getInstance().getLibraryController().getFullScreenImageBrowserController();
					
					fscontroller.openImage(selected);
					
				}
			}
		}
		
	}

	/**
	 * Dispose.
	 */
	public void dispose() {
	
		// There is nothing to release; the action holds only the window reference.
		return;
		
	}

}

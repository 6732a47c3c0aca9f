/*
 * Adds the photos selected in a thumbnail view to a newly created album. The action listens to the
 * window's selection service from construction until dispose, and it keeps the last thumbnail
 * selection and the part that produced it. It is enabled only while that selection is non-empty.
 * On run it asks for a non-blank name, then creates the shoot and adds each resolvable image
 * inside one model transaction.
 */
package org.melleno.client.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.melleno.client.PGCore;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWork;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.IImageManager;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.shoot.IShoot;
import org.melleno.client.model.shoot.IShootManager;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelection;

public class FileImagesIntoShootAction extends Action implements ISelectionListener, IWorkbenchAction {

	/**
	 * The action id.
	 */
	public static final String ID = "org.melleno.client.ui.actions.FileImagesIntoShoot"; //$NON-NLS-1$

	private IWorkbenchWindow window;

	/**
	 * Last thumbnail selection seen; a later selection of another kind disables the action but
	 * leaves this value in place.
	 */
	IThumbnailPartSelection selection;
	
	/**
	 * Part that delivered the selection; run takes its shell for the dialog, and it is always set
	 * together with the selection.
	 */
	private IWorkbenchPart part;

	/**
	 * Constructor
	 * 
	 * @param window the window
	 */
	public FileImagesIntoShootAction(final IWorkbenchWindow window) {
		this.window = window;
		setId(ID);
		setActionDefinitionId(ID);
		setText("Move Photo Into Album");
		setToolTipText("Move the selected photos into an album");
		setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_OBJS_INFO_TSK"));
		setEnabled(false);
		// Pairs with the removal in dispose; until then this instance keeps receiving selection
		// changes.
		window.getSelectionService().addSelectionListener(this);
	}

	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		if (selection == null || selection.isEmpty()) {
			return;
		}
		
		final Shell shell = part.getSite().getShell();
		IInputValidator validator = new IInputValidator() {
			@Override
			public String isValid(String newText) {
				// Returning null marks the text valid, and any other string is shown as the error,
				// e.g. "   " trims to length 0 and is rejected.
				if (newText != null && newText.trim().length()!= 0) {
					return null;
				}
				return "The album name cannot be empty";
			}};
			
        InputDialog dialog = new InputDialog(shell, "File images into an album", "Please enter the name of the new album:",
    			"Album", validator);
    	int result = dialog.open();
    	
		if (result == Window.OK) {
			final String value = dialog.getValue();
			IModel model=PGCore.getInstance().getModel(); 
        	// The callback ignores the model it is given and returns null;
        	// addSelectedImagesToShoot fetches the model again from PGCore.
        	model.doInTransaction(new ITransactionalWork() {
    			@Override
    			public Object doInTransaction(IModel model) {
    				addSelectedImagesToShoot(value);
    				return null;
    			}});
		}	
	}

	private void addSelectedImagesToShoot(String name) {
	
		IShoot shoot=null;
	    IShootManager shootManager = PGCore.getInstance().getModel().getShootManager();
		// The shoot is created before any handle is resolved, so it exists even when none of the
		// selected images is found.
		shoot = shootManager.createShoot(null,name);
		IImageManager imageManager = PGCore.getInstance().getModel().getImageManager();
		// The cast requires toArray to return an IImageHandle[] at runtime; handles with no
		// matching image are skipped.
		for (IImageHandle imageHandle : (IImageHandle[]) selection.toArray()) {
			IImage image = imageManager.findImage(imageHandle);
			if (image != null) {
				shoot.addImage(image);
			}
		}		
	}
	
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Only thumbnail selections update the stored state; any other selection just turns the
		// action off.
		if (selection instanceof IThumbnailPartSelection) {
 			this.selection = (IThumbnailPartSelection) selection; 
 			this.part = part;
 			setEnabled(!selection.isEmpty());
		} else {
			setEnabled(false);
		}
	}

	@Override
	public void dispose() {
		window.getSelectionService().removeSelectionListener(this);
	}
}

package org.melleno.client.ui.library.info;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Synchronizes the selection between the workbench and the metadata view
 * 
 *  
 */
final class SelectionSyncListener implements ISelectionListener {
	
	/**
	 * Parent view
	 */
	private MetadataView view;
	
	/**
	 * Constructor
	 * 
	 * @param view parent
	 */
	SelectionSyncListener(final MetadataView view) {
		this.view = view;
	}
    
	public final void selectionChanged(IWorkbenchPart part, ISelection selection) {	
		//Sync the current selection
		view.selectionProvider.setSelection(selection);
	}
}

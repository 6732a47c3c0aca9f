/*
 * Workbench action for the left pane that flips the visibility of the primary screen controller's
 * library view group each time it runs.
 */
package org.melleno.client.ui.actions.toggle;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.screen.LibraryViewGroup;

public final class ToggleLeftPaneAction 
extends Action implements IWorkbenchAction {

	private static String ID = "org.melleno.client.ui.actions.panetoggle.ToggleLeftPaneAction";  
	
    public ToggleLeftPaneAction() {
		super();
		setId(ToggleLeftPaneAction.ID);
		setActionDefinitionId("org.melleno.client.ui.actions.panetoggle.ToggleLeftPaneAction");
		setText("Toggle Left Pane");
		setToolTipText("Toggles the left pane");
	}
	
    @Override
    public final void run() {

    	// The group is looked up through the shared PGUI instance on every run rather than kept in
    	// a field, so the action always acts on the group the controller returns now.
    	final LibraryViewGroup libraryViewGroup = PGUI.getInstance().getPrimaryScreenController().getLibraryGroup();
    	libraryViewGroup.toggle();
    	
    }
	
	@Override
	public final void dispose() {}
}

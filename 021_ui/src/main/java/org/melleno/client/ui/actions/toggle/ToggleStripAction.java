/*
 * Workbench action that flips the visibility of the primary screen controller's strip view group
 * each time it runs.
 */
package org.melleno.client.ui.actions.toggle;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.screen.StripViewGroup;

public final class ToggleStripAction 
extends Action implements IWorkbenchAction {
	
	private static String ID = "org.melleno.client.ui.actions.panetoggle.ToggleStripAction";  
	
    public ToggleStripAction() {
		super();
		setId(ToggleStripAction.ID);
		setActionDefinitionId("org.melleno.client.ui.actions.panetoggle.ToggleStripAction");
		setText("Toggle Strip");
		setToolTipText("Toggles the strip");
	}
	
    @Override
    public final void run() {
    	final StripViewGroup stripViewGroup = PGUI.getInstance().getPrimaryScreenController().getStripGroup();
    	// Only the strip group is touched here; ToggleAllPanesAction is the path that moves it
    	// together with the library group.
    	stripViewGroup.toggle();
    }
	
	@Override
	public final void dispose() { }
}

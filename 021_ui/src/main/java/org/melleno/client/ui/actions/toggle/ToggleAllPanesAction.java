/*
 * Workbench action that treats the library and strip groups of the primary screen controller as
 * one unit, either hiding both or restoring both on each run.
 */
package org.melleno.client.ui.actions.toggle;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.screen.ViewGroupManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ToggleAllPanesAction
extends Action implements IWorkbenchAction {
	
	/**
	 * The same literal is also passed to setActionDefinitionId in the constructor, so the action
	 * id and the command definition id match.
	 */
	private static String ID = "org.melleno.client.ui.actions.panetoggle.ToggleAllPanesAction";
	
	private Logger logger;
	
    public ToggleAllPanesAction() {
        super();
        LoggerFactory.getLogger(getClass());
        setId(ToggleAllPanesAction.ID);
        setActionDefinitionId("org.melleno.client.ui.actions.panetoggle.ToggleAllPanesAction");
        setText("Toggle All Panes");
        setToolTipText("Toggles all panes");
        setEnabled(true);
    }
    
    @Override
    public final void run() {
    	final ViewGroupManager screenController = PGUI.getInstance().getPrimaryScreenController();
    	// Hiding wins if either group is shown, so a mixed state (library shown, strip hidden)
    	// ends with both hidden; only when both are already hidden does the next run restore them.
    	final boolean anyVisible = 
    		screenController.getLibraryGroup().isShown() 
    		|| screenController.getStripGroup().isShown();
    	if (anyVisible) {
    		screenController.getLibraryGroup().hide();
        	screenController.getStripGroup().hide();
    	} else {
    		screenController.getLibraryGroup().restore();
        	screenController.getStripGroup().restore();
    	}
    }
	
	@Override
	public final void dispose() { }
}

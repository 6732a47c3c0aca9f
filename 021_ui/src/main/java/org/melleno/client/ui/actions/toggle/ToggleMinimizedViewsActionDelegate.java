/*
 * Window action delegate whose run creates a ToggleAllPanesAction and runs it, so it follows the
 * same hide-both or restore-both rule for the library and strip groups.
 */
package org.melleno.client.ui.actions.toggle;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public final class ToggleMinimizedViewsActionDelegate
implements IWorkbenchWindowActionDelegate {
	
	private static String ID = "org.melleno.client.ui.actions.ToggleMinimizedViewsActionDelegate";  
		
	private IWorkbenchWindow window;

	@Override
	public final void init(IWorkbenchWindow window) {
		 this.window = window;
	}
	
	@Override
	public final void dispose() { }

	@Override
	public final void run(IAction action) {
		// A new action per run loses nothing, because the hide-or-restore decision reads the view
		// groups' state, not anything held by the action.
		final ToggleAllPanesAction toggleAllPanesAction = new ToggleAllPanesAction();
		toggleAllPanesAction.run();
	}

	@Override
	public final void selectionChanged(IAction action, ISelection selection) { }
	
}

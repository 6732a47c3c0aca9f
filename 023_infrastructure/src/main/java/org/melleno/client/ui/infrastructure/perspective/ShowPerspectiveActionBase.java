package org.melleno.client.ui.infrastructure.perspective;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * PG base class for action delegates that show perspectives.
 */
public abstract class ShowPerspectiveActionBase extends ActionDelegate implements IWorkbenchWindowActionDelegate {

	protected IWorkbenchWindow window;


	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}


	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	@Override
	public void run(IAction action) {
		String perspectiveId = getPerspectiveID();
		try {
			PlatformUI.getWorkbench().showPerspective(perspectiveId, window);
			
		} catch (WorkbenchException e) {
			MessageDialog.openError(window.getShell(), "Error", "Error opening perspective (ID: " + perspectiveId + ") : " + e.getMessage());
		}
	}


	/**
	 * Return the ID of the perspective to display.
	 * 
	 * @return the ID of the perspective to display.
	 */
	protected abstract String getPerspectiveID();

}

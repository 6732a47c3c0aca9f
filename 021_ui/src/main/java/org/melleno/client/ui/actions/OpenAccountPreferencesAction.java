/*
 * Opens the workbench preference dialog with the services page selected. The constructor rejects a
 * null window. dispose clears the window, and run checks for that, so the action does nothing once
 * disposed.
 */
package org.melleno.client.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

/**
 * Open the preferences pages for the Account tab
 *
 */
public class OpenAccountPreferencesAction extends Action implements
		IWorkbenchAction {

	/**
	 * The action id.
	 */
	public static final String ID = "org.melleno.client.ui.actions.OpenAccountPreferencesAction"; //$NON-NLS-1$

	private IWorkbenchWindow window;

	/**
	 * Constructor
	 * @param window the window
	 */
	public OpenAccountPreferencesAction(final IWorkbenchWindow window) {
		if (window == null) {
			throw new IllegalArgumentException();
		}
		this.window = window;
		setId(ID);
		setActionDefinitionId(ID);
		setText("Services...");
		setEnabled(true);
	}
	
	@Override
	public void run() {
		if (window == null) {
			// action has been disposed
			return;
		}
		String referencePrefPageId =  "org.melleno.client.ui.preferences.ServicesPreferencesPage";
		PreferenceManager pm = PlatformUI.getWorkbench().getPreferenceManager();
		// A new dialog over the shared workbench preference tree is built on each run.
		PreferenceDialog dlg = new PreferenceDialog(window.getShell(), pm);
		// Minimum page area of 300 by 100 pixels.
		dlg.setMinimumPageSize(300,100);
		
		// The page must be selected by id before open for the dialog to start on it.
		dlg.setSelectedNode(referencePrefPageId);
		dlg.open();
	}

	@Override
	public void dispose() {
		// Clearing the window is what makes later run calls return early.
		window = null;
	}


}

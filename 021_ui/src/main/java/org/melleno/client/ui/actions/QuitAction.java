/*
 * On run, reads the confirm-quitting preference (true by default), shows QuitConfirmationDialog
 * when it is set, and once confirmed closes the whole workbench rather than only this window.
 */
package org.melleno.client.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.preferences.PGPreferencesHelper;
import org.melleno.client.ui.dialogs.QuitConfirmationDialog;

/**
 * The action used to quit the program. Unless the user chose not to be asked again, it asks
 * for a confirmation first.
 */
public class QuitAction extends Action implements IWorkbenchAction
{
	public static final String ID = "org.melleno.client.ui.actions.QuitAction";

	private IWorkbenchWindow window;

	public QuitAction(IWorkbenchWindow window)
	{
		this.window = window;
		setId(ID);
		// The definition id equals the action id, so key bindings of the command with that id
		// reach this action.
		setActionDefinitionId(ID);
		setText("Quit");
		setToolTipText("Quit melleno");
		setEnabled(true);
	}

	public void run()
	{
		// A fresh helper on each run, so a preference changed after construction is seen.
		PGPreferencesHelper preferences = PGBootstrap.getInstance().createPreferencesHelper();
		if (preferences.getBoolean("org.melleno.client.ConfirmQuitting", true))
		{
			QuitConfirmationDialog dialog = new QuitConfirmationDialog(window.getShell());
			// Cancelling or closing the dialog leaves the program running.
			if (dialog.open() != Window.OK)
				return;
		}
		window.getWorkbench().close();
	}

	public void dispose()
	{
	}
}

/*
 * Shows an offline notice with Try Again and Cancel buttons. Try Again asks the injected checker
 * for connectivity on the UI thread. Only when the checker reports true is a close of the dialog
 * queued; a false result leaves the dialog open for another try. createDefaultConnectivityChecker
 * supplies a checker backed by the core connectivity service, for callers that have none of their
 * own.
 */
package org.melleno.client.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.melleno.client.PGCore;
import org.melleno.client.common.PGAssert;
import org.melleno.client.service.connectivity.IConnectivityService;

/**
 * Dialog telling the user they are offline and letting them retry the
 * connectivity check.
 */
public class NetworkConnectivityDialog extends Dialog
{
	private Composite dialogArea;
	final NetworkConnectivityDialog$IConnectivityChecker connectivityChecker;

	/**
	 * Creates a new NetworkConnectivityDialog.
	 * 
	 * @param parentShell
	 *            the parent shell, or null to create a top-level shell
	 * @param connChecker
	 *            the checker used when the user asks to try again.
	 */
	public NetworkConnectivityDialog(final Shell parentShell, final NetworkConnectivityDialog$IConnectivityChecker connChecker)
	{
		super(parentShell);
		
		// A null checker is rejected here, so the Try Again listener can call it without a null
		// check.
		PGAssert.assertNotNullParameter("connectivityChecker", connChecker);
		
		this.connectivityChecker = connChecker;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		// Reuses the composite built by the superclass, which already carries the dialog's grid
		// layout, and adds the two message lines to it.
		dialogArea = (Composite) super.createDialogArea(parent);

		Label label = new Label(dialogArea, SWT.NONE);
        
		label.setText("You appear to be currently offline.");
        
		Label label2 = new Label(dialogArea, SWT.NONE);
        
		label2.setText("Please connect to the Internet and try again.");
        
        getShell().setText("Network Connectivity");

		return dialogArea;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Try Again is the default button, so pressing Enter runs the check.
		Button tryAgainButton = createButton(parent, IDialogConstants.RETRY_ID, "Try Again", true);
		
		// Closes the dialog once connectivity is back.
		tryAgainButton.addSelectionListener(new TryAgainButtonListener(this));
		
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	public static NetworkConnectivityDialog$IConnectivityChecker createDefaultConnectivityChecker()
	{
		return new ConnectivityServiceChecker();
	}

	private static class CloseDialogRunnable implements Runnable
	{
		private TryAgainButtonListener owner;

		CloseDialogRunnable(TryAgainButtonListener listener)
		{
			this.owner = listener;
		}

		@Override
		public void run()
		{
			owner.dialog.close();
		}
	};

	private static class TryAgainButtonListener extends SelectionAdapter
	{
		final NetworkConnectivityDialog dialog;

		TryAgainButtonListener(NetworkConnectivityDialog dialog)
		{
			this.dialog = dialog;
		}

		@Override
		public void widgetSelected(SelectionEvent event)
		{
			boolean haveConnectivity = dialog.connectivityChecker.checkConnectivity();
		
			if (haveConnectivity)
			{
				// The close is queued with asyncExec, so the dialog is disposed after this
				// selection event finishes rather than from inside its own button's listener.
				// Display.getCurrent is non-null here because SWT delivers the event on the UI
				// thread.
				Display.getCurrent().asyncExec(new CloseDialogRunnable(this));
			}
		}
	};

	private static class ConnectivityServiceChecker implements NetworkConnectivityDialog$IConnectivityChecker
	{			
		@Override
		public boolean checkConnectivity()
		{
			// Looks up the core singleton and its service on every call instead of holding on to
			// them.
			PGCore core = PGCore.getInstance();
			IConnectivityService svc = core.getConnectivityService();
			boolean result = svc.checkGeneralConnectivity();
			return result;
		}
	};
}

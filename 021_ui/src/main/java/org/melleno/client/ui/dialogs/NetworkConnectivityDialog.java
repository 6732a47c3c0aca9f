package org.melleno.client.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.melleno.client.common.PGAssert;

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
		
		PGAssert.assertNotNullParameter("connectivityChecker", connChecker);
		
		this.connectivityChecker = connChecker;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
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
		Button tryAgainButton = createButton(parent, IDialogConstants.RETRY_ID, "Try Again", true);
		
		// Closes the dialog once connectivity is back.
		tryAgainButton.addSelectionListener(new NetworkConnectivityDialog$1(this));
		
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	public static NetworkConnectivityDialog$IConnectivityChecker createDefaultConnectivityChecker()
	{
		return new NetworkConnectivityDialog$2();
	}
}

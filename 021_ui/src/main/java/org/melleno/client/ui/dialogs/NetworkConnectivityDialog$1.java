package org.melleno.client.ui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class NetworkConnectivityDialog$1 extends SelectionAdapter
{
	final NetworkConnectivityDialog dialog;

	NetworkConnectivityDialog$1(NetworkConnectivityDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent event)
	{
		boolean haveConnectivity = dialog.connectivityChecker.checkConnectivity();
		
		if (haveConnectivity)
		{
			Display.getCurrent().asyncExec(new NetworkConnectivityDialog$1$1(this));
		}
	}
};

package org.melleno.client.ui.dialogs;

import org.melleno.client.PGCore;
import org.melleno.client.service.connectivity.IConnectivityService;

class NetworkConnectivityDialog$2 implements NetworkConnectivityDialog$IConnectivityChecker
{			
	@Override
	public boolean checkConnectivity()
	{
		PGCore core = PGCore.getInstance();
		IConnectivityService svc = core.getConnectivityService();
		boolean result = svc.checkGeneralConnectivity();
		return result;
	}
};

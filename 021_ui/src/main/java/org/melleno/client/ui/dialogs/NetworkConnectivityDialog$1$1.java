package org.melleno.client.ui.dialogs;

class NetworkConnectivityDialog$1$1 implements Runnable
{
	private NetworkConnectivityDialog$1 owner;

	NetworkConnectivityDialog$1$1(NetworkConnectivityDialog$1 netDialog$1)
	{
		this.owner = netDialog$1;
	}

	@Override
	public void run()
	{
		owner.dialog.close();
	}
};

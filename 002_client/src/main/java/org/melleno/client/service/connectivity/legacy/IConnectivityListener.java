/*
 * Callbacks fired when the network or a service becomes available again.
 */
package org.melleno.client.service.connectivity.legacy;

public interface IConnectivityListener {

	public void onNetworkAvailable();
	
	public void onServiceAvailable();
	
}

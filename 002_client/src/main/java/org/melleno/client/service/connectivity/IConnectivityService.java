package org.melleno.client.service.connectivity;

public interface IConnectivityService {

	/**
	 * Quick way to verify that the user is connected to the Internet.
	 * 
	 * @return true if the user has Internet connectivity, false otherwise
	 */
	boolean checkGeneralConnectivity();

}

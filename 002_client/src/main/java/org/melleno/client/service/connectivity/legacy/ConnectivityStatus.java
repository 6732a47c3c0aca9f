/*
 * Mutable pair of flags recording whether the network and a service were last seen available. The
 * check thread reads the old value, overwrites it and compares the two to detect a transition.
 */
package org.melleno.client.service.connectivity.legacy;

public class ConnectivityStatus {
	
	private boolean networkAvailable;	
	private boolean serviceAvailable;
	
	public ConnectivityStatus(boolean network, boolean service) {
		this.networkAvailable = network;
		this.serviceAvailable = service;
	}
	
	public boolean isNetworkAvailable() {
		return networkAvailable;
	}
	
	public void setNetworkAvailable(boolean networkAvailability) {
		this.networkAvailable = networkAvailability;
	}
	
	public boolean isServiceAvailable() {
		return serviceAvailable;
	}
	
	public void setServiceAvailable(boolean serviceAvailability) {
		this.serviceAvailable = serviceAvailability;
	}	
}

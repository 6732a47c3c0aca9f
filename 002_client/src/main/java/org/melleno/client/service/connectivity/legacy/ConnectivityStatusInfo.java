/*
 * Bundles, for one service, its last known connectivity status and the background thread that
 * refreshes it. The status starts with network and service both available. The thread therefore
 * raises no notification until one check finds a failure and a later check finds recovery. The
 * subscription flags live on the thread, not here, and are read and written through it.
 */
package org.melleno.client.service.connectivity.legacy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectivityStatusInfo {

	private Logger log = LoggerFactory.getLogger(this.getClass());

	private IConnectivityRequiredService		service;
	private NetworkConnectivityCheckThread 		connectivityCheck;
	private ConnectivityStatus                  connectivityStatus;
	
	public ConnectivityStatusInfo(ConnectivityServiceRegistry connectivityServiceRegistry, IConnectivityRequiredService service, boolean subscribeToNetworkAvailability, boolean subscribeToServiceAvailability) {
		this.service = service;
		this.connectivityStatus = new ConnectivityStatus(true, true);
    	this.connectivityCheck = new NetworkConnectivityCheckThread(connectivityServiceRegistry, 
    			                                                    service, 
    			                                                    subscribeToNetworkAvailability, 
    			                                                    subscribeToServiceAvailability);
	}
	
	public ConnectivityStatus getConnectivityStatus() {
		return this.connectivityStatus;
	}
	
	public void setConnectivityStatus(ConnectivityStatus connectivityStatus) {
		this.connectivityStatus = connectivityStatus;
	}

	public void startConnectivityCheckThread() {
		this.connectivityCheck.start();
		// The check polls in the background every few seconds, so it runs at the lowest thread
		// priority.
		this.connectivityCheck.getThread().setPriority(Thread.MIN_PRIORITY);
	}
	
	public void stopConnectivityCheckThread() {
		try {
			log.debug("Stopping connectivity check thread for " + this.service.getName() + " ..." );
			this.connectivityCheck.requestStop();
			// Once stopped, the field is null, so the subscription accessors must not be called
			// again and the check cannot be restarted; a second stop call ends in the catch below.
			this.connectivityCheck = null;
        }
        catch (Exception anyException) {
            log.error("Failed to stop connectivity check thread: " + anyException, anyException);
        }
	}
	
	/**
	 * The thread rereads its flags on every polling pass, so a change made through these setters
	 * takes effect from the next pass.
	 */
	public boolean isSubscribedToNetworkAvailability() {
		return this.connectivityCheck.notifyOnNetworkReconnect();
	}
	
	public void setSubscribedToNetworkAvailability(boolean subscribeToNetworkAvailability) {
		this.connectivityCheck.setNotifyOnNetworkReconnect(subscribeToNetworkAvailability);
	}
	
	public boolean isSubscribedToServiceAvailability() {
		return this.connectivityCheck.notifyOnServiceAvailable();
	}
	
	public void setSubscribedToServiceAvailability(boolean subscribeToServiceAvailability) {
		this.connectivityCheck.setNotifyOnServiceAvailable(subscribeToServiceAvailability);
	}	
}

/*
 * Polls one service on a loop until a stop is requested, checking network reachability, service
 * availability or both, as set by the two flags. Each check reads the service's status object from
 * the registry, writes the new result back and tells the registry's listeners only when a value
 * goes from false to true. Network reachability counts as true once any of the service's URLs
 * connects.
 */
package org.melleno.client.service.connectivity.legacy;

import java.util.List;

import org.melleno.client.common.PGThreadBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkConnectivityCheckThread extends PGThreadBase {

	private Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * Milliseconds to sleep between rounds of checks.
	 */
	private static final long IntervalBetweenChecks = 5000;

	private ConnectivityServiceRegistry registry;
	private IConnectivityRequiredService service;
	private boolean notifyOnNetworkReconnect = false;
	private boolean notifyOnServiceAvailable = false;

	public NetworkConnectivityCheckThread(ConnectivityServiceRegistry registry, IConnectivityRequiredService service, boolean notifyOnNetworkReconnect, boolean notifyOnServiceAvailable) {
		this.registry = registry;
		this.service = service;
		this.notifyOnNetworkReconnect = notifyOnNetworkReconnect;
    	this.notifyOnServiceAvailable = notifyOnServiceAvailable;
	}

	@Override
	protected void runImpl() throws Exception {
		// The stop flag is tested before each round and again after the checks, so a stop
		// requested during a round exits without the 5000 ms sleep.
		while (this.isStopRequested() == false) {
			// Get current and check their statuses
	        try {
	        	if (this.notifyOnNetworkReconnect == true) {
	        		this.checkAndUpdateNetworkAvailability();
	        	}
	        	if (this.notifyOnServiceAvailable == true) {
	        		this.checkAndUpdateServiceAvailability();
	        	}
	        }
	        catch (Exception anyException) {
	            // Logging rather than rethrowing keeps the polling loop alive after a single
	            // failed round.
	            log.error(anyException.getMessage(), anyException);
	        }
	        
	        // Sleep a little before checking again
	        if (this.isStopRequested() == true) {
	        	return;
	        }
	        try {
	        	// An interrupt is ignored here; the loop re-tests the stop flag before the next
	        	// round.
	        	Thread.sleep(NetworkConnectivityCheckThread.IntervalBetweenChecks);
	        }
	        catch (InterruptedException eyeEx) {
	        }
		}
	}
	
	private void checkAndUpdateNetworkAvailability() {
		// The old value is read from the stored status before being overwritten, so each round
		// compares against the previous round's result.
		ConnectivityStatus connectivityStatus = this.registry.getConnectivityStatus(this.service);

		boolean newNetworkStatus = this.checkNetworkConnectivity();
		boolean oldNetworkStatus = connectivityStatus.isNetworkAvailable();
		connectivityStatus.setNetworkAvailable(newNetworkStatus);
		this.registry.setConnectivityStatus(this.service, connectivityStatus);
		
		// Only an offline-to-online edge notifies: old false and new true sends NETWORK_ONLINE
		// once, while the next round (old true, new true) sends nothing.
		if (oldNetworkStatus == false && newNetworkStatus == true) {
			// Notify listeners that we are now online
			this.registry.notifyNetworkConnectivityAvailable(this.service, ConnectivityServiceRegistry.ConnectivityType.NETWORK_ONLINE);
		}
	}

	private void checkAndUpdateServiceAvailability() {
		ConnectivityStatus connectivityStatus = this.registry.getConnectivityStatus(this.service);

		boolean newServiceStatus = this.service.isServiceAvailable();
		boolean oldServiceStatus = connectivityStatus.isServiceAvailable();
		connectivityStatus.setServiceAvailable(newServiceStatus);
		this.registry.setConnectivityStatus(this.service, connectivityStatus);

		if (oldServiceStatus == false && newServiceStatus == true) {
			// Notify listeners that the service is now available
			this.registry.notifyNetworkConnectivityAvailable(this.service, ConnectivityServiceRegistry.ConnectivityType.SERVICE_AVAILABLE);
		}
	}
	
	/**
	 * Stops at the first URL that connects; a null or empty list gives false.
	 */
	protected boolean checkNetworkConnectivity() {
		boolean isConnected = false;
		
		List<String> urls = this.service.getURLs();
		if (urls != null) {
	        for (String url : urls) {
				isConnected = this.registry.checkIsConnected(url);
				if (isConnected == true) {
		        	break;
				}
	        }
		}
		
        return isConnected;
	}

	protected boolean notifyOnNetworkReconnect() {
		return this.notifyOnNetworkReconnect;
	}
	
	protected void setNotifyOnNetworkReconnect(boolean checkNetworkAvailability) {
		this.notifyOnNetworkReconnect = checkNetworkAvailability;
	}
	
	protected boolean notifyOnServiceAvailable() {
		return this.notifyOnServiceAvailable;
	}
	
	protected void setNotifyOnServiceAvailable(boolean checkServiceAvailability) {
		this.notifyOnServiceAvailable = checkServiceAvailability;
	}
}

package org.melleno.client.service.connectivity.legacy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectivityServiceRegistry implements IConnectivityServiceRegistry {

    public enum ConnectivityType {
    	NETWORK_ONLINE,
    	NETWORK_OFFLINE,
    	SERVICE_AVAILABLE,
    	SERVICE_UNAVAILABLE
    }
    
	private Logger log = LoggerFactory.getLogger(this.getClass());
	
	private Map<IConnectivityRequiredService, ConnectivityListeners> listenerMap = null;
    private Map<IConnectivityRequiredService, ConnectivityStatusInfo> statusInfoMap = null;
    
    private static final int CONNECT_TIMEOUT = 2000;

    public ConnectivityServiceRegistry() {
    	this.listenerMap = new HashMap<IConnectivityRequiredService, ConnectivityListeners>();
    	this.statusInfoMap = new HashMap<IConnectivityRequiredService, ConnectivityStatusInfo>();
    }

    @Override
	public void subscribeToNetworkAvailability(IConnectivityRequiredService requiredService, IConnectivityListener listener) {
    	// Add listener to list for this service, if not already in it
    	this.addListenerToMap(requiredService, listener);
    	
    	// Start connectivity check thread if this is the first call
    	ConnectivityStatusInfo listenerInfo = this.statusInfoMap.get(requiredService);
    	if ( listenerInfo == null) {
    		listenerInfo = new ConnectivityStatusInfo(this, requiredService, true, false);
    		this.statusInfoMap.put(requiredService, listenerInfo);

    		// Start the connectivity check thread
    		listenerInfo.startConnectivityCheckThread();
    	}
    	else {
    		// We get here if this is not the first call
    		listenerInfo.setSubscribedToNetworkAvailability(true);
    		this.statusInfoMap.put(requiredService, listenerInfo);
    	}
    	
    }
    
    @Override
	public void subscribeToServiceAvailability(IConnectivityRequiredService requiredService, IConnectivityListener listener) {
    	// Add listener to list for this service, if not already in it
    	this.addListenerToMap(requiredService, listener);
    	
    	// Start connectivity check thread if this is the first call
    	ConnectivityStatusInfo listenerInfo = this.statusInfoMap.get(requiredService);
    	if ( listenerInfo == null) {
    		listenerInfo = new ConnectivityStatusInfo(this, requiredService, false, true);
    		this.statusInfoMap.put(requiredService, listenerInfo);

    		// Start the connectivity check thread
    		listenerInfo.startConnectivityCheckThread();
    	}
    	else {
    		// We get here if this is not the first call
    		listenerInfo.setSubscribedToServiceAvailability(true);
    		this.statusInfoMap.put(requiredService, listenerInfo);
    	}
    }
        
	private boolean removeConnectivityListener(IConnectivityRequiredService requiredService, IConnectivityListener listener) {
    	boolean listenerFound = false;
    	
    	ConnectivityListeners listeners = this.listenerMap.get(requiredService); 
    	if (listeners != null) {
    		listenerFound = listeners.removeListener(listener);
    	}
    	return listenerFound;
    }
    
    @Override
	public void unsubscribeFromNetworkAvailability(IConnectivityRequiredService requiredService, IConnectivityListener listener) {
        
		ConnectivityStatusInfo listenerInfo = this.statusInfoMap.get(requiredService);
		if (listenerInfo != null) {
			listenerInfo.setSubscribedToNetworkAvailability(false);
			this.statusInfoMap.put(requiredService, listenerInfo);
		
			// If no longer subscribed to either check type, then stop the thread and clean up
			if (listenerInfo.isSubscribedToServiceAvailability() == false) {
				// Stop the thread
				listenerInfo.stopConnectivityCheckThread();

				// Remove the listener from the registry
				this.removeConnectivityListener(requiredService, listener);
				
				// Remove the info map entry
				this.statusInfoMap.remove(requiredService);
			}
		}
    }

    @Override
	public void unsubscribeFromServiceAvailability(IConnectivityRequiredService requiredService, IConnectivityListener listener) {
		
		ConnectivityStatusInfo listenerInfo = this.statusInfoMap.get(requiredService);
		if (listenerInfo != null) {
			listenerInfo.setSubscribedToServiceAvailability(false);
			this.statusInfoMap.put(requiredService, listenerInfo);

			// If no longer subscribed to either check type, then stop the thread and clean up
			if (listenerInfo.isSubscribedToNetworkAvailability() == false) {
				// Stop the thread
				listenerInfo.stopConnectivityCheckThread();
				
				// Remove the listener from the registry
				this.removeConnectivityListener(requiredService, listener);
				
				// Remove the info map entry
				this.statusInfoMap.remove(requiredService);
			}
		}
    }

    protected void notifyNetworkConnectivityAvailable(IConnectivityRequiredService checkedService, ConnectivityType connectivityType) {
    	this.notifyNetworkConnectivityAvailableImpl(checkedService, connectivityType);
    }
    
    private void notifyNetworkConnectivityAvailableImpl(IConnectivityRequiredService checkedService, ConnectivityType connectivityType) {
    	// Only the listeners of the service whose check found it online or available
    	ConnectivityListeners listenerContainer = this.listenerMap.get(checkedService);
    	if (listenerContainer != null) {        
        	if (listenerContainer.getListeners() != null) {
            	Set<IConnectivityListener> listeners = listenerContainer.getListeners();
            		
            	for (IConnectivityListener listener : listeners) {
                    try {
                    	if (connectivityType == ConnectivityType.NETWORK_ONLINE) {
                    		listener.onNetworkAvailable();
                    	}
                    	if (connectivityType == ConnectivityType.SERVICE_AVAILABLE) {
                    		listener.onServiceAvailable();
                    	}
                    }
                    catch (Exception anyException) {
                        log.error(anyException.getMessage(), anyException);
                    }
            	}
        	}
    	}
    }	    
   
    @Override
	public boolean checkIsConnected(String urlString) {
        return this.checkIsConnected(urlString, CONNECT_TIMEOUT);
    }

    @Override
	public boolean checkIsConnected(String urlString, int timeout) {
    	URL url = this.getURL(urlString);
    	if (url == null) {
    		return false;
    	}
    	
        HttpURLConnection connection = null;
        try {
	    	connection = (HttpURLConnection) url.openConnection();
	        connection.setConnectTimeout(timeout);
    
	        connection.connect();
        }
        catch (IOException e) {
            return false;
        }
        finally {
        	if (connection != null ) {
        		connection.disconnect();
        	}
        }        

        return true;
    }
    
    private URL getURL(String urlString) {
    	URL url = null;
        try {
        	url = new URL(urlString);
        }
        catch (MalformedURLException e) {
            log.error("Malformed URL : " + urlString, e);
            // Allow return of null here
        }
        return url;
    }

    protected ConnectivityStatus getConnectivityStatus(IConnectivityRequiredService service) {
    	ConnectivityStatus status = null;
    	
    	ConnectivityStatusInfo listenerInfo = this.statusInfoMap.get(service);
    	if (listenerInfo != null) {
    		status = listenerInfo.getConnectivityStatus();
    	}
    	
    	return status;
    }

    protected void setConnectivityStatus(IConnectivityRequiredService service, ConnectivityStatus status) {
    	ConnectivityStatusInfo listenerInfo = this.statusInfoMap.get(service);
    	if (listenerInfo != null) {
    		listenerInfo.setConnectivityStatus(status);
    	}
    }
    
    private void addListenerToMap(IConnectivityRequiredService requiredService, IConnectivityListener listener) {
    	// Add listener to list for this service, if not already in it
    	ConnectivityListeners listeners = this.listenerMap.get(requiredService);
    	if (listeners == null) {
    		listeners = new ConnectivityListeners();
    	}
    	listeners.addListener(listener);
    	this.listenerMap.put(requiredService, listeners);
    }
}

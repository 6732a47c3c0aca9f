package org.melleno.client.service.connectivity.legacy;

public interface IConnectivityServiceRegistry {

	/**
	 * Register a service that requires Internet connectivity.
	 * 
	 * @param requiredService service to require Internet access
	 * @param listener the object that will be notified when the connection status of the service changes
	 */
	void subscribeToNetworkAvailability(IConnectivityRequiredService requiredService, IConnectivityListener listener);

	/**
	 * Register a service that requires a dependent service to be available.
	 * 
	 * @param requiredService service to require Internet access
	 * @param listener the object that will be notified when the connection status of the service changes
	 */
	void subscribeToServiceAvailability(IConnectivityRequiredService requiredService, IConnectivityListener listener);

	/**
	 * Remove this service from receiving connectivity status change updates.
	 * 
	 * @param requiredService service to require Internet access
	 * @param listener the object that will be notified when the connection status of the service changes
	 */
	void unsubscribeFromNetworkAvailability(IConnectivityRequiredService requiredService, IConnectivityListener listener);

	/**
	 * Remove this service from receiving connectivity status change updates.
	 * 
	 * @param requiredService service to require Internet access
	 * @param listener the object that will be notified when the connection status of the service changes
	 */
	void unsubscribeFromServiceAvailability(IConnectivityRequiredService requiredService, IConnectivityListener listener);

	/**
	 * Check if user is connected to Internet.
	 * 
	 * @param urlString
	 * @return true if connected, false otherwise
	 */
	boolean checkIsConnected(String urlString);

	/**
	 * Check if user is connected to Internet with custom timeout
	 * 
	 * @param urlString
	 * @param timeout
	 * @return true if connected, false otherwise
	 */
	boolean checkIsConnected(String urlString, int timeout);

}

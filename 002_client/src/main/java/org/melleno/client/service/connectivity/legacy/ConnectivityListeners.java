/*
 * Holds connectivity listeners in a hash set, so adding the same listener twice keeps one entry.
 * getListeners returns the live set itself, and removeListener reports whether the listener was
 * present.
 */
package org.melleno.client.service.connectivity.legacy;

import java.util.HashSet;
import java.util.Set;

public class ConnectivityListeners {

	private final Set<IConnectivityListener> listeners = new HashSet<IConnectivityListener>();
	
	public Set<IConnectivityListener> getListeners() {
		return this.listeners;
	}
	
	public void addListener(IConnectivityListener listener) {
		this.listeners.add(listener);
	}
	
	public boolean removeListener(IConnectivityListener listener) {
		return this.listeners.remove(listener);
	}
}

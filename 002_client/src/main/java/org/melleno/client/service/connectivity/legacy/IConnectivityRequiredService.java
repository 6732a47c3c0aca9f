/*
 * A service whose name, own availability check and probe URLs drive the connectivity polling.
 */
package org.melleno.client.service.connectivity.legacy;

import java.util.List;

public interface IConnectivityRequiredService {
	
	public String getName();
	
	public boolean isServiceAvailable();
	
	public List<String> getURLs();
}

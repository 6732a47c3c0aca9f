package org.melleno.client.service.connectivity.legacy;

import java.util.Arrays;
import java.util.List;

/**
 * What the connectivity-required services share: the URLs whose reachability tells that the network is up
 * (see NetworkConnectivityCheckThread), the same sites ConnectivityService checks.
 */
public class ConnectivityServiceToolkit {

	private static final String[] GENERAL_CONNECTIVITY_URLS = { "http://www.google.com", "http://www.baidu.cn" };

	public List<String> getURLs() {
		return Arrays.asList(GENERAL_CONNECTIVITY_URLS);
	}
}

/*
 * Decides whether the client can reach the network by opening an HTTP connection to a URL. When
 * the system property holds a URL, only that URL is tried; otherwise two fixed public sites are
 * tried in order, the second only if the first fails. A malformed URL or any I/O failure while
 * connecting counts as offline.
 */
package org.melleno.client.service.connectivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectivityService implements IConnectivityService {

	private Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Connect timeout in milliseconds, so each probe waits about one second to establish a
     * connection.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 1000;

    /** URL to check instead of the public sites (a local stand-in of the services) */
    public static final String CONNECTIVITY_URL_PROPERTY = "org.melleno.client.connectivity.url";

    public ConnectivityService() {
    }
    
    @Override
	public boolean checkGeneralConnectivity() {
    	// When the property is set, its result is final: the public sites are not tried even if
    	// this check fails.
    	if (System.getProperty(CONNECTIVITY_URL_PROPERTY) != null) {
    		return checkCanConnect(System.getProperty(CONNECTIVITY_URL_PROPERTY));
    	}
    	boolean googleComOk = checkCanConnect("http://www.google.com");
    	if (googleComOk == true) {
    		return true;
    	}
    	else {
    		boolean baiduCnOk = checkCanConnect("http://www.baidu.cn");
    		return baiduCnOk;
    	}
    }
    
    private boolean checkCanConnect(String urlString) {
    	return checkCanConnect(urlString, DEFAULT_CONNECT_TIMEOUT);
    }
    
    /**
     * Success means connect returned without an IOException; no response is read, so the HTTP
     * status is never checked.
     */
    private boolean checkCanConnect(String urlString, int timeout) {
    	URL url = null;
        try {
        	url = new URL(urlString);
        }
        catch (MalformedURLException e) {
            log.error("Malformed URL : " + urlString, e);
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
        	// The connection is released whether connect succeeded or threw.
        	if (connection != null ) {
        		connection.disconnect();
        	}
        }        

        return true;
    }
}

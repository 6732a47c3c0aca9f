/*
 * Interface view of stored credentials: every site and HTTP authentication field is readable and
 * writable, but the plugin id is read-only, fixed when CredentialsManager.createCredentials builds
 * the object.
 */
package org.melleno.client.model.credentials;

import org.melleno.client.model.persistence.IPersistentObject;

public interface ICredentials extends IPersistentObject {
	
	String getPluginId();
	
	String getSiteName();
	String getSiteUrl();
	String getSiteUsername();
	/**
	 * Returns the working value, which after a CredentialsManager find holds the copied stored
	 * value.
	 */
	String getSitePassword();
	String getSiteSpecificData();

	String getHttpAuthUsername();
	String getHttpAuthPassword();
	String getHttpAuthRealm();
	
	void setSiteName(String siteName);
	void setSiteUrl(String siteUrl);
	void setSiteUsername(String siteUsername);
	void setSitePassword(String sitePassword);
	void setSiteSpecificData(String siteSpecificData);

	void setHttpAuthUsername(String httpAuthUsername);
	void setHttpAuthPassword(String httpAuthPassword);
	void setHttpAuthRealm(String httpAuthRealm);
}

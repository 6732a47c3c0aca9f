/*
 * Persistent login details a plugin keeps for one site, plus optional HTTP authentication. Each
 * secret has two fields: a transient working value that callers read and write through
 * ICredentials, and an Encrypted counterpart. CredentialsManager fills the counterparts from the
 * working values before saving and copies them back into the working fields after every find. Code
 * outside the manager reads and writes the working fields; the Encrypted accessors serve the
 * manager's copying.
 */
package org.melleno.client.model.credentials;

import org.melleno.client.model.persistence.PersistentBase;

@SuppressWarnings("serial")
public class Credentials extends PersistentBase implements ICredentials {

	/**
	 * Set by CredentialsManager.createCredentials; ICredentials offers only the getter, so
	 * interface users cannot change it, and both CredentialsDao queries filter on it.
	 */
	private String pluginId;
	
	private String siteName;
	private String siteUrl;
	private String siteUsername;
	/**
	 * Transient working value; after a find it holds data only because CredentialsManager copies
	 * sitePasswordEncrypted into it.
	 */
	private transient String sitePassword;
	/**
	 * Stored counterpart of sitePassword, overwritten from it on every saveCredentials.
	 */
	private String sitePasswordEncrypted;
	/**
	 * Transient like sitePassword; paired with siteSpecificDataEncrypted and copied the same way
	 * on save and find.
	 */
	private transient String siteSpecificData;
	private String siteSpecificDataEncrypted;

	private String httpAuthUsername;
	/**
	 * Transient working value paired with httpAuthPasswordEncrypted, copied on save and find like
	 * the site password.
	 */
	private transient String httpAuthPassword;
	private String httpAuthPasswordEncrypted;
	private String httpAuthRealm;

	public String getPluginId() {
		return pluginId;
	}

	public String getSiteName() {
		return siteName;
	}

	public String getSiteUrl() {
		return siteUrl;
	}

	public String getSiteUsername() {
		return siteUsername;
	}

	public String getSitePassword() {
		return sitePassword;
	}

	public String getSiteSpecificData() {
		return siteSpecificData;
	}

	public String getSiteSpecificDataEncrypted() {
		return siteSpecificDataEncrypted;
	}

	public void setSiteSpecificDataEncrypted(String siteSpecificDataEncrypted) {
		this.siteSpecificDataEncrypted = siteSpecificDataEncrypted;
	}

	public String getHttpAuthUsername() {
		return httpAuthUsername;
	}

	public String getHttpAuthPassword() {
		return httpAuthPassword;
	}

	public String getHttpAuthRealm() {
		return httpAuthRealm;
	}

	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setSiteUsername(String siteUsername) {
		this.siteUsername = siteUsername;
	}

	public void setSitePassword(String sitePassword) {
		this.sitePassword = sitePassword;
	}

	public void setSiteSpecificData(String siteSpecificData) {
		this.siteSpecificData = siteSpecificData;
	}

	public void setHttpAuthUsername(String httpAuthUsername) {
		this.httpAuthUsername = httpAuthUsername;
	}

	public void setHttpAuthPassword(String httpAuthPassword) {
		this.httpAuthPassword = httpAuthPassword;
	}

	public void setHttpAuthRealm(String httpAuthRealm) {
		this.httpAuthRealm = httpAuthRealm;
	}

	public String getSitePasswordEncrypted() {
		return sitePasswordEncrypted;
	}

	public void setSitePasswordEncrypted(String sitePasswordEncrypted) {
		this.sitePasswordEncrypted = sitePasswordEncrypted;
	}

	public String getHttpAuthPasswordEncrypted() {
		return httpAuthPasswordEncrypted;
	}

	public void setHttpAuthPasswordEncrypted(String httpAuthPasswordEncrypted) {
		this.httpAuthPasswordEncrypted = httpAuthPasswordEncrypted;
	}
}

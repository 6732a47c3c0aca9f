/*
 * Contract for credential lifecycle; CredentialsManager implements it and requires an already open
 * transaction on every call.
 */
package org.melleno.client.model.credentials;

public interface ICredentialsManager {
	public ICredentials createCredentials(String pluginId);
	public void saveCredentials(ICredentials credentials);
	public ICredentials[] findCredentials(String pluginId, String siteName);
	public ICredentials[] findCredentials(String pluginId);
	public ICredentials findCredentials(long credentialsId);
	public void deleteCredentials(ICredentials credentials);
}

/*
 * Converts between the model's ICredentials and the UI's IAccount by copying fields one by one,
 * mapping the site name, username, password, URL and specific data onto the account name,
 * username, password, main URL and account-specific data. The HTTP auth fields keep their names on
 * both sides.
 */
package org.melleno.client.ui.accounts;

import org.melleno.client.model.credentials.Credentials;
import org.melleno.client.model.credentials.ICredentials;

public class AccountAdapter {
	/**
	 * Always builds a new Account, including the plugin id, so the result is independent of later
	 * changes to the account.
	 */
	public IAccount toAccount(ICredentials credentials) {
		Account account = new Account();
		
		account.setAccountName(credentials.getSiteName());
		account.setPluginId(credentials.getPluginId());
		account.setUsername(credentials.getSiteUsername());
		account.setPassword(credentials.getSitePassword());
		account.setMainUrl(credentials.getSiteUrl());
		account.setAccountSpecificData(credentials.getSiteSpecificData());
		account.setHttpAuthPassword(credentials.getHttpAuthPassword());
		account.setHttpAuthRealm(credentials.getHttpAuthRealm());
		account.setHttpAuthUsername(credentials.getHttpAuthUsername());
		
		return account;
	}
	
	/**
	 * Only a fresh Credentials gets the plugin id, set here before the shared field copy.
	 */
	public ICredentials toCredentials(IAccount account) {
		Credentials credentials = new Credentials();
		
		credentials.setPluginId(account.getPluginId());
		updateCredentialsFromAccount(account, credentials);
		
		return credentials;
	}
	
	/**
	 * Leaves the plugin id untouched, so updating an existing credentials object keeps its
	 * provider and changes only the editable fields.
	 */
	public void updateCredentialsFromAccount(IAccount account, ICredentials credentials) {
		credentials.setSiteName(account.getAccountName());
		credentials.setSiteUsername(account.getUsername());
		credentials.setSitePassword(account.getPassword());
		credentials.setSiteUrl(account.getMainUrl());
		credentials.setSiteSpecificData(account.getAccountSpecificData());
		credentials.setHttpAuthPassword(account.getHttpAuthPassword());
		credentials.setHttpAuthRealm(account.getHttpAuthRealm());
		credentials.setHttpAuthUsername(account.getHttpAuthUsername());
	}
}

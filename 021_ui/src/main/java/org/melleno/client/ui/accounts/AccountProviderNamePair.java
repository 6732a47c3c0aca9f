/*
 * Pairs an account name with a provider plugin id, writes them as "name @ id", and parses that
 * form back. Equality and hash code use both fields, so pairs can serve as map keys.
 */
package org.melleno.client.ui.accounts;

import org.melleno.client.common.PGStringUtility;

public class AccountProviderNamePair {
	private String providerPluginId;
	private String accountName;
	
	public static final String SEPARATOR = " @ ";
	
	public AccountProviderNamePair(String accountName, String providerPluginId) {
		this.accountName = accountName;
		this.providerPluginId = providerPluginId;
	}

	public String getProviderPluginId() {
		return providerPluginId;
	}

	public void setProviderPluginId(String providerPluginId) {
		this.providerPluginId = providerPluginId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	
	@Override
	public String toString() {
		return accountName + SEPARATOR + providerPluginId;
	}
	
	/**
	 * Attempts to create an AccountProviderNamePair.  If the string is not of the proper format, null will
	 * be returned.
	 */
	public static AccountProviderNamePair createNamePair(String s) {
		AccountProviderNamePair pair = null;
		if (PGStringUtility.isNonEmptyString(s)) {
			// Splits at the last separator, so the text before it may itself contain " @ ". Index
			// 0 is rejected because nothing would come before it.
			int i = s.lastIndexOf(SEPARATOR);
			if (i > 0) {
				String pPart = s.substring(0, i).trim();
				// Index i+2 is the space after '@', and trim removes it. For example, "acct @
				// prov" gives i=4, "acct" before the separator and "prov" after it.
				String nPart = s.substring(i + 2, s.length()).trim();
				if (PGStringUtility.isNonEmptyString(pPart) && PGStringUtility.isNonEmptyString(nPart)) {
					// The constructor takes the account name first, so the text before the
					// separator becomes the account name. Here "acct" and "prov" round-trip with
					// toString, and an empty side such as in "acct @ " yields null.
					pair = new AccountProviderNamePair(pPart, nPart);
				}
			}
		}
		return pair;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((accountName == null) ? 0 : accountName.hashCode());
		result = prime
				* result
				+ ((providerPluginId == null) ? 0 : providerPluginId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		AccountProviderNamePair other = (AccountProviderNamePair) obj;
		if (accountName == null) {
			if (other.accountName != null) {
				return false;
			}
		} else if (!accountName.equals(other.accountName)) {
			return false;
		}
		if (providerPluginId == null) {
			if (other.providerPluginId != null) {
				return false;
			}
		} else if (!providerPluginId.equals(other.providerPluginId)) {
			return false;
		}
		return true;
	}
	
}

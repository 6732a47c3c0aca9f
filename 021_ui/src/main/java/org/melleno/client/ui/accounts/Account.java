/*
 * Holds the nine string fields of one account as a mutable bean behind IAccount: plugin id, name,
 * main URL, site username and password, free-form specific data, and HTTP auth username, password
 * and realm. Setters and getters only store and return the fields, with no checks. Equality and
 * hash code both cover all nine fields, with null equal only to null, so two instances filled from
 * the same credentials compare equal. createCopy uses Object.clone, so the copy is a
 * field-by-field copy that shares the same String instances.
 */
package org.melleno.client.ui.accounts;

import org.melleno.client.common.PGException;

public class Account implements Cloneable, IAccount {
	private String pluginId;
	private String accountName;
	private String mainUrl;
	private String username;
	private String password;
	private String accountSpecificData;
	private String httpAuthUsername;
	private String httpAuthPassword;
	private String httpAuthRealm;

	@Override
	public String getPluginId() {
		return pluginId;
	}

	@Override
	public String getAccountName() {
		return accountName;
	}

	@Override
	public String getMainUrl() {
		return mainUrl;
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public String getAccountSpecificData() {
		return accountSpecificData;
	}

	@Override
	public String getHttpAuthUsername() {
		return httpAuthUsername;
	}

	@Override
	public String getHttpAuthPassword() {
		return httpAuthPassword;
	}

	@Override
	public String getHttpAuthRealm() {
		return httpAuthRealm;
	}

	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	@Override
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	@Override
	public void setMainUrl(String mainUrl) {
		this.mainUrl = mainUrl;
	}

	@Override
	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public void setAccountSpecificData(String accountSpecificData) {
		this.accountSpecificData = accountSpecificData;
	}

	@Override
	public void setHttpAuthUsername(String httpAuthUsername) {
		this.httpAuthUsername = httpAuthUsername;
	}

	@Override
	public void setHttpAuthPassword(String httpAuthPassword) {
		this.httpAuthPassword = httpAuthPassword;
	}

	@Override
	public void setHttpAuthRealm(String httpAuthRealm) {
		this.httpAuthRealm = httpAuthRealm;
	}

	@Override
	public int hashCode() {
		// Folds the fields in with multiplier 31, starting from 1, and a null field adds 0. For
		// example, with only accountName "a" set (hash 97), the first step gives 31*1+97 = 128,
		// and the next eight steps multiply by 31 with int overflow wrapping. The fields must stay
		// the same set as in equals so that equal accounts hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((accountName == null) ? 0 : accountName.hashCode());
		result = prime
				* result
				+ ((accountSpecificData == null) ? 0 : accountSpecificData
						.hashCode());
		result = prime
				* result
				+ ((httpAuthPassword == null) ? 0 : httpAuthPassword.hashCode());
		result = prime * result
				+ ((httpAuthRealm == null) ? 0 : httpAuthRealm.hashCode());
		result = prime
				* result
				+ ((httpAuthUsername == null) ? 0 : httpAuthUsername.hashCode());
		result = prime * result
				+ ((password == null) ? 0 : password.hashCode());
		result = prime * result
				+ ((pluginId == null) ? 0 : pluginId.hashCode());
		result = prime * result + ((mainUrl == null) ? 0 : mainUrl.hashCode());
		result = prime * result
				+ ((username == null) ? 0 : username.hashCode());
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
		// Compares exact runtime classes, so a subclass instance is never equal to a plain Account
		// even when every field matches.
		if (getClass() != obj.getClass()) {
			return false;
		}
		Account other = (Account) obj;
		// Each field uses the same null-safe test: both null counts as a match, and otherwise
		// String.equals decides. The first differing field ends the check with false.
		if (accountName == null) {
			if (other.accountName != null) {
				return false;
			}
		} else if (!accountName.equals(other.accountName)) {
			return false;
		}
		if (accountSpecificData == null) {
			if (other.accountSpecificData != null) {
				return false;
			}
		} else if (!accountSpecificData.equals(other.accountSpecificData)) {
			return false;
		}
		if (httpAuthPassword == null) {
			if (other.httpAuthPassword != null) {
				return false;
			}
		} else if (!httpAuthPassword.equals(other.httpAuthPassword)) {
			return false;
		}
		if (httpAuthRealm == null) {
			if (other.httpAuthRealm != null) {
				return false;
			}
		} else if (!httpAuthRealm.equals(other.httpAuthRealm)) {
			return false;
		}
		if (httpAuthUsername == null) {
			if (other.httpAuthUsername != null) {
				return false;
			}
		} else if (!httpAuthUsername.equals(other.httpAuthUsername)) {
			return false;
		}
		if (password == null) {
			if (other.password != null) {
				return false;
			}
		} else if (!password.equals(other.password)) {
			return false;
		}
		if (pluginId == null) {
			if (other.pluginId != null) {
				return false;
			}
		} else if (!pluginId.equals(other.pluginId)) {
			return false;
		}
		if (mainUrl == null) {
			if (other.mainUrl != null) {
				return false;
			}
		} else if (!mainUrl.equals(other.mainUrl)) {
			return false;
		}
		if (username == null) {
			if (other.username != null) {
				return false;
			}
		} else if (!username.equals(other.username)) {
			return false;
		}
		return true;
	}

	@Override
	public IAccount createCopy() {
		try {
			return (Account)clone();
		} catch (Exception e) {
			throw new PGException("Failed to create copy of: " + this);
		} 
	}
}

/*
 * Holds one stored account: site URL and credentials, optional HTTP auth credentials and realm,
 * free-form account-specific data, and the owning plugin id. The plugin id has no setter. equals
 * and hashCode are redeclared for comparing accounts, and createCopy yields another account
 * instance.
 */
package org.melleno.client.ui.accounts;

public interface IAccount {
    String getPluginId();

    String getAccountName();

    String getMainUrl();

    String getUsername();

    String getPassword();

    String getAccountSpecificData();

    String getHttpAuthUsername();

    String getHttpAuthPassword();

    String getHttpAuthRealm();

    void setAccountName(String accountName);

    void setMainUrl(String mainUrl);

    void setUsername(String username);

    void setPassword(String password);

    void setAccountSpecificData(String accountSpecificData);

    void setHttpAuthUsername(String httpAuthUsername);

    void setHttpAuthPassword(String httpAuthPassword);

    void setHttpAuthRealm(String httpAuthRealm);

    int hashCode();

    boolean equals(Object obj);

    IAccount createCopy();
}

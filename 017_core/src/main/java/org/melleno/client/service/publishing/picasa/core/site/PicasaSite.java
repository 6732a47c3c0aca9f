/*
 * Holds the account name and credentials the Picasa publisher works with, behind IPicasaSite;
 * getMainUrl returns the same fixed service address for every site. equals and hashCode use site
 * name and user name only, both null-tolerant, so a password change does not alter a site's
 * identity in hash-based collections.
 */
package org.melleno.client.service.publishing.picasa.core.site;

/**
 * A Picasa Web account as the publisher uses it: the account (site) name, the Google user name and password.
 * Two sites are the same when site name and user name agree.
 */
public class PicasaSite implements IPicasaSite {
    private static final String MAIN_URL = "http://picasaweb.google.com";

    private String siteName;
    private String username;
    private String password;

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMainUrl() {
        return MAIN_URL;
    }

    @Override
    public int hashCode() {
        // Computes 31 * hash(siteName) + hash(username), with 0 for a null field, so both null
        // gives 0; it uses the same two fields as equals, keeping the two consistent.
        int result = (siteName == null) ? 0 : siteName.hashCode();
        return 31 * result + ((username == null) ? 0 : username.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null, and lets a subclass instance compare equal.
        if (!(obj instanceof PicasaSite)) {
            return false;
        }
        PicasaSite other = (PicasaSite) obj;
        return (siteName == null ? other.siteName == null : siteName.equals(other.siteName))
                && (username == null ? other.username == null : username.equals(other.username));
    }

    @Override
    public String toString() {
        // The password is left out of the text.
        return "PicasaSite [" + siteName + ", " + username + "]";
    }
}

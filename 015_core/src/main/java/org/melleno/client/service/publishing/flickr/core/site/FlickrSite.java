package org.melleno.client.service.publishing.flickr.core.site;

/**
 * A Flickr account as the publisher uses it: the account (site) name, the Flickr user name and the auth token.
 */
public class FlickrSite implements IFlickrSite {
    private String sitename;
    private String username;
    private String token;

    public String getSitename() {
        return sitename;
    }

    public void setSiteName(String sitename) {
        this.sitename = sitename;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

package org.melleno.client.service.publishing.facebook.core.site;

/**
 * A Facebook account as the publisher uses it: the account (site) name, the user name and the OAuth access token.
 */
public class FacebookSite implements IFacebookSite {

	private String siteName;
	private String username;
	private String accessToken;
	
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
	
	public String getAccessToken() {
		return accessToken;
	}
	
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}

/*
 * A read-only view of a Facebook site: its name, account username and access token.
 */
package org.melleno.client.service.publishing.facebook.core.site;

public interface IFacebookSite {

	public String getSiteName();
	public String getUsername();
	public String getAccessToken();

}

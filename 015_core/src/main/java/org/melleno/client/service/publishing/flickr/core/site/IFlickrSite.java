/*
 * Read-only view of one Flickr account: site name, username and token.
 */
package org.melleno.client.service.publishing.flickr.core.site;

public interface IFlickrSite {
	String getToken();

	String getUsername();

	String getSitename();
}

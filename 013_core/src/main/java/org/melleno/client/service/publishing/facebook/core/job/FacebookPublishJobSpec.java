/*
 * Holds the Facebook-specific settings of a publish job on top of the shared spec from the base
 * class. These settings are whether to create a new album (with its name, description, location
 * and privacy), whether to add to an existing album by id, and which site to publish to. The
 * accessors only store and return values. Nothing here checks the flags against each other or
 * against their matching fields.
 */
package org.melleno.client.service.publishing.facebook.core.job;

import org.melleno.client.service.publishing.core.AbstractPublishJobSpec;
import org.melleno.client.service.publishing.facebook.core.FacebookPublisherObjectPrivacy;
import org.melleno.client.service.publishing.facebook.core.site.IFacebookSite;

public class FacebookPublishJobSpec extends AbstractPublishJobSpec {

	// Settings for a new album to create and publish into, if any.
	//
	private boolean addToNewAlbum;
	private String newAlbumName;
	private String newAlbumDescription;
	private String newAlbumLocation;
	private FacebookPublisherObjectPrivacy newAlbumPrivacy;
	
	/**
	 * Existing-album settings. When the flag is set, existingAlbumId names the album to publish
	 * into. The flag and the id are set separately, and neither setter touches the new-album
	 * fields.
	 */
	private boolean addToExistingAlbum;
	private String existingAlbumId;

	/**
	 * Target site, an IFacebookSite carrying the site name, username and access token, such as one
	 * built by FacebookSiteManager.createSite.
	 */
	private IFacebookSite facebookSite;
	
	@Override
	public String getServiceName() {
		return "Facebook";
	}
	
	public boolean isAddToNewAlbum() {
		return this.addToNewAlbum;
	}

	public void setAddToNewAlbum(boolean addToNewAlbum) {
		this.addToNewAlbum = addToNewAlbum;
	}

	public String getNewAlbumName() {
		return newAlbumName;
	}

	public void setNewAlbumName(String newAlbumName) {
		this.newAlbumName = newAlbumName;
	}

	public String getNewAlbumDescription() {
		return newAlbumDescription;
	}

	public void setNewAlbumDescription(String newAlbumDescription) {
		this.newAlbumDescription = newAlbumDescription;
	}

	public String getNewAlbumLocation() {
		return newAlbumLocation;
	}

	public void setNewAlbumLocation(String newAlbumLocation) {
		this.newAlbumLocation = newAlbumLocation;
	}
	
	public boolean isAddToExistingAlbum() {
		return addToExistingAlbum;
	}
	
	public void setAddToExistingAlbum(boolean isAddToExistingAlbum) {
		this.addToExistingAlbum = isAddToExistingAlbum;
	}

	public String getExistingAlbumId() {
		return this.existingAlbumId;
	}
	
	public void setExistingAlbumId(String existingAlbumId) {
		this.existingAlbumId = existingAlbumId;
	}
	
	public IFacebookSite getFacebookSite() {
		return this.facebookSite;
	}
	
	public void setFacebookSite(IFacebookSite site) {
		this.facebookSite = site;
	}

	public void setNewAlbumPrivacy(FacebookPublisherObjectPrivacy newAlbumPrivacy) {
		this.newAlbumPrivacy = newAlbumPrivacy;
	}

	public FacebookPublisherObjectPrivacy getNewAlbumPrivacy() {
		return newAlbumPrivacy;
	}
	
}

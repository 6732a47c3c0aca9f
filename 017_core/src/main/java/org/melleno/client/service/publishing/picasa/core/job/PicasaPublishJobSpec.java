/*
 * Holds the options PicasaPublishJob reads for one publish run: target site, album choice (new
 * with name, description and location, or existing by ID), album access, tags or PG keywords, and
 * whether to post a Facebook link. Setters store values without checks. The job gives the
 * new-album flag priority over the existing-album flag.
 */
package org.melleno.client.service.publishing.picasa.core.job;

import org.melleno.client.service.publishing.core.AbstractPublishJobSpec;
import org.melleno.client.service.publishing.picasa.core.PicasaPublisherAlbumAccess;
import org.melleno.client.service.publishing.picasa.core.site.IPicasaSite;

public class PicasaPublishJobSpec extends AbstractPublishJobSpec {

	/**
	 * When true, the job creates an album from the three fields below and ignores the
	 * existing-album settings.
	 */
	private boolean addToNewAlbum;
	private String newAlbumName;
	private String newAlbumDescription;
	private String newAlbumLocation;
	
	private boolean addToExistingAlbum;
	/**
	 * Read by the job only when addToExistingAlbum is set, the new-album flag is not, and
	 * albumAccess is non-null.
	 */
	private String existingAlbumId;
	
	/**
	 * Applied to a newly created album, or pushed to an existing album whose access differs; a
	 * null value stops the job from using the existing album ID at all.
	 */
	private PicasaPublisherAlbumAccess albumAccess;
	
	private boolean postLinkToFacebook;
	/**
	 * When true, each image's own keywords replace the tags array entirely.
	 */
	private boolean usePGKeywords;
	
	/**
	 * Tags to apply to the published images when MelleNo keywords are not used.
	 */
	private String[] tags;
	
	/**
	 * Website for publishing.
	 */
	private IPicasaSite picasaSite;
	
	public String getServiceName() {
		return "Picasa Web";
	}

	/**
	 * Returns the stored array directly, not a copy.
	 */
	public String[] getTags() {
		return tags;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public boolean isAddToNewAlbum() {
		return addToNewAlbum;
	}

	public void setAddToNewAlbum(boolean isAddToNewAlbum) {
		this.addToNewAlbum = isAddToNewAlbum;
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

	public boolean isAddToExistingAlbum() {
		return addToExistingAlbum;
	}

	public void setAddToExistingAlbum(boolean addToExistingAlbum) {
		this.addToExistingAlbum = addToExistingAlbum;
	}

	public String getExistingAlbumId() {
		return existingAlbumId;
	}

	public void setExistingAlbumId(String existingAlbumPicasaId) {
		this.existingAlbumId = existingAlbumPicasaId;
	}

	/**
	 * The job authenticates with this site's username and password, and only when both are
	 * non-empty.
	 */
	public IPicasaSite getPicasaSite() {
		return picasaSite;
	}

	public void setPicasaSite(IPicasaSite picasaSite) {
		this.picasaSite = picasaSite;
	}
	
	public String getNewAlbumLocation() {
		return newAlbumLocation;
	}

	public void setNewAlbumLocation(String newAlbumLocation) {
		this.newAlbumLocation = newAlbumLocation;
	}
	
	public boolean isUsePGKeywords() {
        return usePGKeywords;
    }

    public void setUsePGKeywords(boolean usePGKeywords) {
        this.usePGKeywords = usePGKeywords;
    }

    public void setAlbumAccess(PicasaPublisherAlbumAccess albumAccess) {
		this.albumAccess = albumAccess;
	}
	
	public PicasaPublisherAlbumAccess getAlbumAccess() {
		return albumAccess;
	}
    
    public void setPostLinkToFacebook(boolean postLinkToFacebook) {
        this.postLinkToFacebook = postLinkToFacebook;
    }
    
    public boolean isPostLinkToFacebook() {
        return postLinkToFacebook;
    }
}

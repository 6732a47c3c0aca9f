/*
 * Holds the Flickr-specific options for one publish job, set by callers and read by
 * FlickrPublishJob during its run. These options are the visibility flags, the tags and keyword
 * choice, set placement, the Facebook link flag and the site whose token authenticates. The class
 * has plain fields with getters and setters and does no validation, so combinations such as both
 * set flags being true are resolved by the job.
 */
package org.melleno.client.service.publishing.flickr.core.job;

import org.melleno.client.service.publishing.core.AbstractPublishJobSpec;
import org.melleno.client.service.publishing.flickr.core.site.IFlickrSite;

public class FlickrPublishJobSpec extends AbstractPublishJobSpec {

	private boolean publicSharing;
	private boolean shareWithFriends;
	private boolean shareWithFamily;
	private boolean postLinkToFacebook;

	private boolean usePGKeywords;
	/**
	 * Passed unchanged to the shared image params for every image; null is not checked here.
	 */
	private String[] tags;

	/**
	 * If this and isAddToExistingSet are both true, the job creates the new set and ignores the
	 * existing-set ID.
	 */
	private boolean addToNewSet;
	private String newSetName;
	/**
	 * The new-set name and description are used only when addToNewSet is true.
	 */
	private String newSetDescription;

	private boolean isAddToExistingSet;
	/**
	 * Flickr ID of the target set, read only when isAddToExistingSet is true and addToNewSet is
	 * false.
	 */
	private String existingSetFlickrId;

	/**
	 * The job reads this site's token only when the Flickr service is not already authenticated.
	 */
	private IFlickrSite flickrSite;

	@Override
	public String getServiceName() {
		// Fixed service name for this spec type.
		return "Flickr";
	}

	public boolean isPublicSharing() {
		return this.publicSharing;
	}

	public void setPublicSharing(boolean isPublic) {
		this.publicSharing = isPublic;
	}

	public boolean isShareWithFriends() {
		return this.shareWithFriends;
	}

	public void setShareWithFriends(boolean isFriends) {
		this.shareWithFriends = isFriends;
	}

	public boolean isShareWithFamily() {
		return this.shareWithFamily;
	}

	public void setShareWithFamily(boolean isFamily) {
		this.shareWithFamily = isFamily;
	}

	public String[] getTags() {
		return this.tags;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public boolean isAddToNewSet() {
		return this.addToNewSet;
	}

	public void setAddToNewSet(boolean isAddToNewSet) {
		this.addToNewSet = isAddToNewSet;
	}

	public String getNewSetName() {
		return this.newSetName;
	}

	public void setNewSetName(String newSetName) {
		this.newSetName = newSetName;
	}

	public String getNewSetDescription() {
		return this.newSetDescription;
	}

	public void setNewSetDescription(String newSetDescription) {
		this.newSetDescription = newSetDescription;
	}

	public boolean isAddToExistingSet() {
		return this.isAddToExistingSet;
	}

	public void setAddToExistingSet(boolean isAddToExistingSet) {
		this.isAddToExistingSet = isAddToExistingSet;
	}

	public String getExistingSetId() {
		return this.existingSetFlickrId;
	}

	public void setExistingSetId(String existingSetFlickrId) {
		this.existingSetFlickrId = existingSetFlickrId;
	}

	public IFlickrSite getFlickrSite() {
		return this.flickrSite;
	}

	public void setFlickrSite(IFlickrSite flickrSite) {
		this.flickrSite = flickrSite;
	}

	/**
	 * Read by the job into the image params; the name lacks the usual is/get prefix, so bean-style
	 * lookups of this property would not find it.
	 */
	public boolean usePGKeywords() {
		return this.usePGKeywords;
	}

	public void setUsePGKeywords(boolean usePGKeywords) {
		this.usePGKeywords = usePGKeywords;
	}

	public void setPostLinkToFacebook(boolean postLinkToFacebook) {
		this.postLinkToFacebook = postLinkToFacebook;
	}

	public boolean isPostLinkToFacebook() {
		return this.postLinkToFacebook;
	}
}

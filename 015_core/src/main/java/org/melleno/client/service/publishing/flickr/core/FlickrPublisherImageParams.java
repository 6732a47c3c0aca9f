/*
 * Mutable bean that FlickrPublisherService.publishImage reads to build the upload request; fields
 * start null or false and nothing is validated here.
 */
package org.melleno.client.service.publishing.flickr.core;

/**
 * The attributes of a photo uploaded to Flickr: title, description, tags (or the photo's melleno tags) and
 * with whom it is shared.
 */
public class FlickrPublisherImageParams {
    private String title;
    private String description;
    /**
     * Ignored by publishImage when usePGKeywords is true; a null or empty array sends no tags
     * parameter.
     */
    private String[] tags;
    /**
     * When true, publishImage replaces the tags with the image's keywords from ImageKeywordHelper.
     */
    private boolean usePGKeywords;
    /**
     * Together with friends and family, sent to Flickr as is_public, is_friend and is_family, each
     * as 1 or 0.
     */
    private boolean isPublic;
    private boolean friends;
    private boolean family;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public boolean isUsePGKeywords() {
        return usePGKeywords;
    }

    public void setUsePGKeywords(boolean usePGKeywords) {
        this.usePGKeywords = usePGKeywords;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public boolean isFriends() {
        return friends;
    }

    public void setFriends(boolean friends) {
        this.friends = friends;
    }

    public boolean isFamily() {
        return family;
    }

    public void setFamily(boolean family) {
        this.family = family;
    }
}

package org.melleno.client.service.publishing.flickr.core;

/**
 * Provides the URLs of the Flickr web pages that show a user's photos:
 * 
 * Photo stream url:
 * http://www.flickr.com/photos/{userId}/
 * 
 * Photo page url:
 * http://www.flickr.com/photos/{userId}/{photoId}/
 * 
 * Set page url:
 * http://www.flickr.com/photos/{userId}/sets/{setId}/
 */
public class FlickrUrls {
    /**
     * Every URL below begins with this prefix and ends with a slash.
     */
    public static final String PHOTOS_PREFIX = "http://www.flickr.com/photos/";

    private FlickrUrls() {
        // utility class, not instantiable
    }

    public static String getStreamPageUrl(String userId) {
        final String rv = new StringBuilder(
            PHOTOS_PREFIX)
            .append(userId)
            .append("/")
            .toString();
        return rv;
    }

    /**
     * Built on the stream URL: user 123 and photo 9 give .../photos/123/9/.
     */
    public static String getPhotoPageUrl(String userId, String photoId) {
        final String rv = new StringBuilder(
            getStreamPageUrl(userId))
            .append(photoId)
            .append("/")
            .toString();
        return rv;
    }

    /**
     * User 123 and set 7 give .../photos/123/sets/7/.
     */
    public static String getSetPageUrl(String userId, String setId) {
        final String rv = new StringBuilder(
            getStreamPageUrl(userId))
            .append("sets/")
            .append(setId)
            .append("/")
            .toString();
        return rv;
    }
}

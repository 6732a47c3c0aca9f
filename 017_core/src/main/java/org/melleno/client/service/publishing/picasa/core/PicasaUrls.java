/*
 * Builds Picasa Web Albums API URL strings by concatenation: a feed or entry prefix, the username,
 * optional "/albumid/" and "/photoid/" path segments, and a "?kind=album" or "?kind=photo" query.
 * The host part of both prefixes comes from a system property, with the public picasaweb host as
 * the fallback. The album-scoped methods put in the album id "default" whenever
 * PGStringUtility.isNonEmptyString rejects the given album id. All methods are static and share no
 * mutable state.
 */
package org.melleno.client.service.publishing.picasa.core;

import org.melleno.client.common.PGStringUtility;

/**
 * Provides the base URL string to be used for Picasa album operations.
 * Following types of URLs are typical for Picasa Web Albums API:
 * 
 * Base feed url:
 * http://picasaweb.google.com/data/feed/api/user/{username}
 * 
 * Base entry url:
 * http://picasaweb.google.com/data/entry/api/user/{username}
 * 
 * Album feed url:
 * http://picasaweb.google.com/data/feed/api/user/{username}?kind=album
 * 
 * Album entry (of a certain album) url:
 * http://picasaweb.google.com/data/entry/api/user/{username}/albumid/1234?kind=album
 * 
 * Photo feed (of a certain album) url:
 * http://picasaweb.google.com/data/feed/api/user/{username}/albumid/1234?kind=photo
 * 
 * Photo entry (of a certain photo) url:
 * http://picasaweb.google.com/data/entry/api/user/{username}/albumid/4096/photoid/5678?kind=photo
 *
 */
public class PicasaUrls {
    /** Base URL of GData feeds and ClientLogin to use instead of Google's (a local stand-in) */
    public static final String   PICASA_URL_PROPERTY = "org.melleno.client.publishing.picasa.url";
    public static final String   API_FEED_PREFIX  = System.getProperty(PICASA_URL_PROPERTY, "http://picasaweb.google.com") + "/data/feed/api/user/";
    public static final String   API_ENTRY_PREFIX = System.getProperty(PICASA_URL_PROPERTY, "http://picasaweb.google.com") + "/data/entry/api/user/";
    
    /**
     * Each suffix begins with "?", so it must be appended after every path segment.
     */
    private static final String KIND_ALBUM_SUFFIX = "?kind=album";
    private static final String KIND_PHOTO_SUFFIX = "?kind=photo";
    
    private static final String DEFAULT_ALBUM_ID  = "default";
    
	private PicasaUrls() {
		// utility class, not instantiable
	}
	
    public static String getBaseFeedUrl(String username) {
        final String rv = new StringBuilder(
        	API_FEED_PREFIX)
        	.append(username)
        	.toString();
        return rv;
    }
    
    public static String getBaseEntryUrl(String username) {
        final String rv = new StringBuilder(
        		API_ENTRY_PREFIX)
        		.append(username)
        		.toString();
        return rv;
    }

	public static String getAlbumFeedUrl(String username) {
	    final String rv = new StringBuilder(
        	getBaseFeedUrl(username))
        		.append(KIND_ALBUM_SUFFIX)
        		.toString();
	    return rv;
	}

	public static String getAlbumEntryUrl(String username, String albumId) {
	    final String rv;
	    // Album id "1234" gives .../data/entry/api/user/bob/albumid/1234?kind=album, while an
	    // empty album id gives .../albumid/default?kind=album.
	    if(PGStringUtility.isNonEmptyString(albumId)) {
	        rv = new StringBuilder(
	            getBaseEntryUrl(username))
	            .append("/albumid/")
	            .append(albumId)
	            .append(KIND_ALBUM_SUFFIX)
	            .toString();
	    } else {
	        rv = new StringBuilder(
	            getBaseEntryUrl(username))
	            .append("/albumid/")
	            .append(DEFAULT_ALBUM_ID)
	            .append(KIND_ALBUM_SUFFIX)
	            .toString();
	    }
	    return rv;
	}
	
	/**
	 * Same album-id fallback as getAlbumEntryUrl, but built on the feed prefix with the photo
	 * kind, so it addresses the photos of that album.
	 */
	public static String getPhotoFeedUrl(String username, String albumId) {
	    final String rv;
	    if(PGStringUtility.isNonEmptyString(albumId)) {
	        rv = new StringBuilder(
	            getBaseFeedUrl(username))
	            .append("/albumid/")
	            .append(albumId)
	            .append(KIND_PHOTO_SUFFIX)
	            .toString();
	    } else {
	        rv = new StringBuilder(
	            getBaseFeedUrl(username))
	            .append("/albumid/")
	            .append(DEFAULT_ALBUM_ID)
	            .append(KIND_PHOTO_SUFFIX)
	            .toString();
	    }
	    return rv;
	}

    /**
     * The photo id comes before the album id in the argument list. Only the album id falls back to
     * "default"; the photo id is appended unchecked, so a null one becomes the text "null".
     */
    public static String getPhotoEntryUrl(String username, String imageId, String albumId) {
        final String rv;
        if(PGStringUtility.isNonEmptyString(albumId)) {
            rv = new StringBuilder(
                getBaseEntryUrl(username))
                .append("/albumid/")
                .append(albumId)
                .append("/photoid/")
                .append(imageId)
                .append(KIND_PHOTO_SUFFIX)
                .toString();
        } else {
            rv = new StringBuilder(
                getBaseEntryUrl(username))
                .append("/albumid/")
                .append(DEFAULT_ALBUM_ID)
                .append("/photoid/")
                .append(imageId)
                .append(KIND_PHOTO_SUFFIX)
                .toString();
        }
        return rv;
    }
}

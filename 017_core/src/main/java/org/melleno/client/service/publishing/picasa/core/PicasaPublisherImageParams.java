/*
 * Carries a photo's attributes between the publisher and Picasa Web entries; fromPhotoEntry reads
 * album id, title, description and keywords from a PhotoEntry, reusing
 * PicasaPublisherAlbumParams.getPlainText for the text parts.
 */
package org.melleno.client.service.publishing.picasa.core;

import com.google.gdata.data.media.mediarss.MediaKeywords;
import com.google.gdata.data.photos.PhotoEntry;

import java.util.List;

/**
 * The attributes of a photo published to Picasa Web: the album it goes into, its title, description and tags.
 */
public class PicasaPublisherImageParams {
    private String albumId;
    private String title;
    private String description;
    /**
     * Null, not an empty array, when the entry had no media keywords element.
     */
    private String[] tags;

    public static PicasaPublisherImageParams fromPhotoEntry(PhotoEntry photoEntry) {
        PicasaPublisherImageParams rv = new PicasaPublisherImageParams();
        rv.albumId = photoEntry.getAlbumId();
        rv.title = PicasaPublisherAlbumParams.getPlainText(photoEntry.getTitle());
        rv.description = PicasaPublisherAlbumParams.getPlainText(photoEntry.getDescription());
        MediaKeywords keywords = photoEntry.getMediaKeywords();
        // Only a present keywords element fills tags, copied into a fresh array in list order; for
        // example keywords [a, b] give tags {"a", "b"}, while no element leaves tags null.
        if (keywords != null) {
            List<String> keywordList = keywords.getKeywords();
            rv.tags = keywordList.toArray(new String[keywordList.size()]);
        }
        return rv;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }
}

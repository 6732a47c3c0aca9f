/*
 * Holds album attributes as plain strings so the publisher can work without gdata types.
 * fromAlbumEntry copies an AlbumEntry's id, title, description, location and access into a new
 * instance, turning text constructs into plain text through getPlainText, which
 * PicasaPublisherImageParams also uses. The id has no setter, so only fromAlbumEntry fills it; an
 * instance built to describe a new album keeps a null id.
 */
package org.melleno.client.service.publishing.picasa.core;

import com.google.gdata.data.TextConstruct;
import com.google.gdata.data.photos.AlbumEntry;

/**
 * The attributes of a Picasa Web album: an album to create, or one read back from an album entry.
 */
public class PicasaPublisherAlbumParams {
    private String id;
    private String title;
    private String description;
    private String location;
    private PicasaPublisherAlbumAccess access;

    /**
     * Title and description come back null when the entry has none, by way of getPlainText; access
     * is mapped by PicasaPublisherAlbumAccess.fromGphotoAccess.
     */
    public static PicasaPublisherAlbumParams fromAlbumEntry(AlbumEntry albumEntry) {
        PicasaPublisherAlbumParams rv = new PicasaPublisherAlbumParams();
        rv.id = albumEntry.getGphotoId();
        rv.title = getPlainText(albumEntry.getTitle());
        rv.description = getPlainText(albumEntry.getDescription());
        rv.location = albumEntry.getLocation();
        rv.access = PicasaPublisherAlbumAccess.fromGphotoAccess(albumEntry.getAccessExt());
        return rv;
    }

    /**
     * Package-private so that PicasaPublisherImageParams can share it; a null construct gives null
     * rather than an exception.
     */
    static String getPlainText(TextConstruct textConstruct) {
        return textConstruct != null ? textConstruct.getPlainText() : null;
    }

    public String getId() {
        return id;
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

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public PicasaPublisherAlbumAccess getAccess() {
        return access;
    }

    public void setAccess(PicasaPublisherAlbumAccess access) {
        this.access = access;
    }
}

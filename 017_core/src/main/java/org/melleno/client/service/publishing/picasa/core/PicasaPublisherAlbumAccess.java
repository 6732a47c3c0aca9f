/*
 * Converts the three album visibility choices to and from GData photo access values, passing null
 * through in both directions.
 */
package org.melleno.client.service.publishing.picasa.core;

import com.google.gdata.data.photos.GphotoAccess;

public enum PicasaPublisherAlbumAccess {
    PublicOnTheWeb, AnyoneWithTheLink, Private;

    public static GphotoAccess toGphotoAccess(PicasaPublisherAlbumAccess access) {
        if (access == null) {
            return null;
        }

        // Private falls through the switch without replacing this default, so it maps to
        // "protected".
        GphotoAccess rv = new GphotoAccess("protected");

        switch (access) {
        case PublicOnTheWeb:
            rv = new GphotoAccess("public");
            break;

        case AnyoneWithTheLink:
            // AnyoneWithTheLink is stored as "private", so fromGphotoAccess reads "private" back
            // as link access rather than Private.
            rv = new GphotoAccess("private");
            break;

        case Private:
        default:
            break;

        }

        return rv;

    }

    public static PicasaPublisherAlbumAccess fromGphotoAccess(
            GphotoAccess gphotoAccess) {
        if (gphotoAccess == null) {
            return null;
        }

        String value = gphotoAccess.getValue();

        if (value == null) {
            return null;
        }

        // Any value other than the three known strings, such as an unrecognised access level,
        // yields null.
        PicasaPublisherAlbumAccess rv = null;

        if (value.equals("private")) {
            rv = AnyoneWithTheLink;
        } else if (value.equals("public")) {
            rv = PublicOnTheWeb;
        } else if (value.equals("protected")) {
            rv = Private;
        }

        return rv;
    }
}

package org.melleno.client.service.imaging.rendercache;

public enum RenderedImageCacheEntryType {
    /** An image which is loaded, decoded, oriented and ready for display. */
    Displayable,

    /** An image which is a copy of the original and probably only valid for image format conversion. */
    Original,

    /** An image used as a thumbnail in displayable contexts. Probably has no or minimal orientation. */
    EmbeddedThumbnail
}

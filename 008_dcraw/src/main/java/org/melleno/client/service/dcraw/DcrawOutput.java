/*
 * Holds the result of one dcraw load: decoded image bytes, embedded thumbnail bytes and parsed
 * metadata. Each part is filled by its setter and stays null when that part was not loaded.
 */
package org.melleno.client.service.dcraw;

import java.io.ByteArrayInputStream;

import org.melleno.client.metadata.IImageMetadata;

public class DcrawOutput implements IDcrawOutput {

    /**
     * DcrawService fills at most one of the two byte streams, because one decode run yields a
     * single stdout stream.
     */
    private ByteArrayInputStream fullImageBytes;

    private ByteArrayInputStream embeddedThumbnailBytes;

    private IImageMetadata metadata;

    public ByteArrayInputStream getFullImageBytes() {
        return fullImageBytes;
    }

    public void setFullImageBytes(ByteArrayInputStream fullImageBytes) {
        this.fullImageBytes = fullImageBytes;
    }

    public ByteArrayInputStream getEmbeddedThumbnailBytes() {
        return embeddedThumbnailBytes;
    }

    public void setEmbeddedThumbnailBytes(ByteArrayInputStream embeddedThumbnailBytes) {
        this.embeddedThumbnailBytes = embeddedThumbnailBytes;
    }

    public IImageMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(IImageMetadata metadata) {
        this.metadata = metadata;
    }

}

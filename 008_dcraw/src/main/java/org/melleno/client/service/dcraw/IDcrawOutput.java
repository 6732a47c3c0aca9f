/*
 * Read-only view of one dcraw load result: image bytes, thumbnail bytes and metadata.
 */
package org.melleno.client.service.dcraw;

import java.io.ByteArrayInputStream;

import org.melleno.client.metadata.IImageMetadata;

public interface IDcrawOutput {

    ByteArrayInputStream getFullImageBytes();

    ByteArrayInputStream getEmbeddedThumbnailBytes();

    IImageMetadata getMetadata();

}

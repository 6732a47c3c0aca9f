/*
 * Declares a service that runs jhead to copy an image's embedded thumbnail to its own file and to
 * load its metadata, with a one-time start and a separate millisecond timeout for each operation.
 */
package org.melleno.client.service.jhead;

import java.io.File;

import org.melleno.client.metadata.IImageMetadata;

public interface IJheadService {

   public abstract void start();

   public abstract boolean isStarted();

   public abstract void extractEmbeddedThumbnail(File sourceImageFile, File destThumbnailFile);

   public abstract IImageMetadata loadMetadata(File sourceImageFile);

   public abstract long getLoadMetadataTimeoutMillis();

   public abstract void setLoadMetadataTimeoutMillis(long loadMetadataTimeoutMillis);

   public abstract long getLoadEmbeddedThumbTimeoutMillis();

   public abstract void setLoadEmbeddedThumbTimeoutMillis(long loadEmbeddedThumbTimeoutMillis);

}

/*
 * Creates each kind of property namespace and turns any exception thrown while building it into a
 * PGException that names the image handle and keeps the original exception as its cause. Because
 * PGException is thrown from methods with no throws clause, it is unchecked, so callers are not
 * forced to handle it. Each method returns a new namespace, and the factory holds no state.
 */
package org.melleno.client.model.image.property;

import org.melleno.client.common.PGException;
import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.model.image.handle.IImageHandle;

public class ImagePropertyNamespaceFactory {
    /**
     * The image handle is used only in the error message; the namespace itself is built from the
     * metadata alone.
     */
    public CaptureImagePropertyNamespace createCaptureImagePropertyNamespace(IImageHandle imageHandle, IImageMetadata metadata) {
        CaptureImagePropertyNamespace namespace;

        try {
            namespace = new CaptureImagePropertyNamespace(metadata);
        } catch (Exception e) {
            throw new PGException("Failed to extract metadata from: " + imageHandle + " Cause: " + e, e);
        }

        return namespace;
    }

    public ExifImagePropertyNamespace createExifImagePropertyNamespace(IImageHandle imageHandle, IImageMetadata metadata) {
        ExifImagePropertyNamespace namespace;

        try {
            namespace = new ExifImagePropertyNamespace(metadata);
        } catch (Exception e) {
            throw new PGException("Failed to extract metadata from: " + imageHandle + " Cause: " + e, e);
        }
        return namespace;
    }

    /**
     * Unlike the other methods, this one builds its namespace from the handle itself, and its
     * error message refers to the database.
     */
    public LibraryImagePropertyNamespace createLibraryImagePropertyNamespace(IImageHandle imageHandle) {
        LibraryImagePropertyNamespace namespace;

        try {
            namespace = new LibraryImagePropertyNamespace(imageHandle);
        } catch (Exception e) {
            throw new PGException("Failed to retrieve metadata from database for: " + imageHandle + " Cause: " + e, e);
        }
        return namespace;
    }

    public IptcImagePropertyNamespace createIptcImagePropertyNamespace(IImageHandle imageHandle, IImageMetadata metadata) {
        IptcImagePropertyNamespace namespace;

        try {
            namespace = new IptcImagePropertyNamespace(metadata);
        } catch (Exception e) {
            throw new PGException("Failed to extract metadata from: " + imageHandle + " Cause: " + e, e);
        }
        return namespace;
    }

    /**
     * Uses the same wrapping as the other methods, building the All namespace from the full
     * metadata.
     */
    public AllMetadataImagePropertyNamespace createAllMetadataImagePropertyNamespace(IImageHandle imageHandle, IImageMetadata metadata) {
        AllMetadataImagePropertyNamespace namespace;

        try {
            namespace = new AllMetadataImagePropertyNamespace(metadata);
        } catch (Exception e) {
            throw new PGException("Failed to extract metadata from: " + imageHandle + " Cause: " + e, e);
        }
        return namespace;
    }
}

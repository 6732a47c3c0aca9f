package org.melleno.client.model.image.provider;

import java.io.File;

import org.melleno.client.common.PGException;
import org.melleno.client.model.image.handle.FilesystemImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;

/**
 * Retrieves {@link File}s from the filesystem based on {@link FilesystemImageHandle}s.
 * 
 * @see ImageProviderRegistry
 * @see IImageProvider
 */
public class FilesystemImageProvider implements IImageProvider {

    /**
     * Returns a short-lived {@link File} object from the given handle. Note that the handle is
     * assumed to be a {@link FilesystemImageHandle}. If not, an exception will be thrown. 
     */
    @Override
    public File getImageFile(IImageHandle imageHandle) {
        if (!(imageHandle instanceof FilesystemImageHandle)) {
            throw new PGException("ImageHandle was the wrong type: " +
                    (imageHandle != null ? imageHandle.getClass() : null) +
                    "  Expected: " + FilesystemImageHandle.class.getSimpleName());
        }
        FilesystemImageHandle fsImageHandle = (FilesystemImageHandle) imageHandle;
        return fsImageHandle.getFile();
    }
}

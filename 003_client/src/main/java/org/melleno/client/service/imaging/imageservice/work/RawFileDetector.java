package org.melleno.client.service.imaging.imageservice.work;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.RawFilenameHelper;

/**
 * Detect if a file is raw
 */
final class RawFileDetector {

    /** If the file is raw this is true, otherwise it is false. */
    private boolean raw;

    /** The image file to check. */
    private IImageHandle imageHandle = null;

    /** Raw file helper. */
    private RawFilenameHelper rawFilenameHelper = new RawFilenameHelper();

    /**
     * Check whether the image handle is a raw type.
     * @param imageHandle
     * @return True iff the imageHandle is detected to be a raw type.
     */
    public final boolean checkRaw(IImageHandle imageHandle) {
        this.raw = this.rawFilenameHelper.isRaw(imageHandle);
        return this.raw;
    }
}

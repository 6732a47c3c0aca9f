/*
 * Answers questions about optional external image tools by querying the services held by the
 * PGCore singleton. When a service is absent, the answer is false.
 */
package org.melleno.client.service.imaging.rw;

import org.melleno.client.PGCore;
import org.melleno.client.service.dcraw.IDcrawService;
import org.melleno.client.service.imagemagick.IImageMagickService;
import org.melleno.client.service.jhead.IJheadService;

public class ImageRwServicesSupport {
    public ImageRwServicesSupport() {
        super();
    }

    /**
     * Lowercases the extension before the lookup, so "CR2" is checked as "cr2". A null argument
     * throws NullPointerException when dcraw is present.
     */
    public boolean isDcrawSupportedExtension(String extensionParameter) {
        boolean result;
        IDcrawService dcrawService;
        result = false;
        if ((dcrawService = PGCore.getInstance().getDcrawService()) != null) {
            if (dcrawService.getSupportedImageFilenameExtensions().contains(extensionParameter.toLowerCase())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Needs the service to exist and to report started; a present but stopped service counts as
     * not in use.
     */
    public boolean isUsingImageMagick() {
        boolean result;
        IImageMagickService imageMagickService;
        result = false;
        if ((imageMagickService = PGCore.getInstance().getImageMagickService()) != null) {
            if (imageMagickService.isStarted()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Same presence-and-started rule as for ImageMagick.
     */
    public boolean isUsingJhead() {
        boolean result;
        IJheadService jheadService;
        result = false;
        if ((jheadService = PGCore.getInstance().getJheadService()) != null) {
            if (jheadService.isStarted()) {
                result = true;
            }
        }
        return result;
    }

}

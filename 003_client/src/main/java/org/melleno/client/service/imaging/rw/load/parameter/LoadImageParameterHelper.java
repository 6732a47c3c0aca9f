/*
 * Compares image-load requests and checks whether image data that is already loaded covers a
 * request. isSuperset decides whether one request asks for at least everything another asks for.
 * isLoadParamSatisfiedByImageData asks ImageContainerDataGetter whether the data holds a matching
 * container.
 */
package org.melleno.client.service.imaging.rw.load.parameter;

import org.melleno.client.service.imaging.imageservice.DisplayableImageQuality;
import org.melleno.client.service.imaging.imageservice.IImageContainer;
import org.melleno.client.service.imaging.imageservice.IImageData;
import org.melleno.client.service.imaging.imageservice.work.ImageContainerDataGetter;

public class LoadImageParameterHelper
{
    /**
     * Returns true when both requests name equal handles and superset asks for every part subset
     * asks for. Two null requests, or two requests without handles, also count as a superset.
     * Size, rendered image index, priority, listeners, blocking time and preview saving are not
     * compared.
     */
    public boolean isSuperset(ILoadImageParameter superset, ILoadImageParameter subset)
    {
        boolean result = false;

        if((superset == null) && (subset == null)) {
            result = true;
        } else if((superset == null) || (subset == null)) {
            result = false;
        } else {
            // both are not null

            if((superset.getImageHandle() == null) && (subset.getImageHandle() == null)) {
                result = true;
            } else if((superset.getImageHandle() == null) || (subset.getImageHandle() == null)) {
                result = false;
            } else {
                // both image handle not null

                if(superset.getImageHandle().equals(subset.getImageHandle()) == false) {
                    result = false;
                } else {
                    // Each check below sets reload when subset needs something superset lacks, and
                    // a single hit makes the result false.
                    boolean reload = false;

                    if(subset.isLoadingDisplayableImage() && !superset.isLoadingDisplayableImage()) {
                        reload = true;
                    }

                    // Quality matters only when subset wants the displayable image. Example: if
                    // subset asks for a quality that isBetterQuality reports as better than
                    // superset's, reload is set; if superset names no quality while subset names
                    // one, reload is set as well.
                    if(subset.isLoadingDisplayableImage()) {
                        DisplayableImageQuality superQuality = superset.getRequestedDisplayableImageQuality();
                        DisplayableImageQuality subQuality = subset.getRequestedDisplayableImageQuality();

                        if((subset.getRequestedDisplayableImageQuality() != null) && (superQuality == null)) {
                            reload = true;
                        }

                        if((subQuality != null) && subQuality.isBetterQuality(superQuality)) {
                            reload = true;
                        }
                    }

                    if(subset.isLoadingEmbeddedThumbnail() && !superset.isLoadingEmbeddedThumbnail()) {
                        reload = true;
                    }

                    if(subset.isLoadingOriginalImage() && !superset.isLoadingOriginalImage()) {
                        reload = true;
                    }

                    if(subset.isLoadingMetadata() && !superset.isLoadingMetadata()) {
                        reload = true;
                    }

                    if(reload == false) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns false for a null request or null data; otherwise returns true only when
     * ImageContainerDataGetter finds a container for the request in the data.
     */
    public boolean isLoadParamSatisfiedByImageData(IImageData imageData, ILoadImageParameter loadParam)
    {
        IImageContainer imageContainer;
        boolean satisfied;

        if((loadParam == null) || (imageData == null)) {
            return false;
        }

        ImageContainerDataGetter getter = new ImageContainerDataGetter();
        imageContainer = getter.get(loadParam, imageData);
        satisfied = (imageContainer != null);

        return satisfied;
    }
}

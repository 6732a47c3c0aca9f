/*
 * Decides whether the image container held in image data can satisfy a load request, and returns
 * that container or null. A shared helper first checks that the load parameter and the image data
 * match. Then each part the request asks for must be present: the displayable image (with a
 * suitable quality), the embedded thumbnail, the original image and the metadata. The checks run
 * in sequence, and once one of them sets the container to null it stays null, so the result is
 * returned only when every requested part is present.
 */
package org.melleno.client.service.imaging.imageservice.work;

import org.melleno.client.service.imaging.imageservice.DisplayableImageQuality;
import org.melleno.client.service.imaging.imageservice.IImageContainer;
import org.melleno.client.service.imaging.imageservice.IImageData;
import org.melleno.client.service.imaging.imageservice.ImageDataCache$ISpecificImageDataGetter;
import org.melleno.client.service.imaging.imageservice.SpecificImageDataGetterHelper;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;

/**
 * Caching for image containers.
 */
public final class ImageContainerDataGetter implements ImageDataCache$ISpecificImageDataGetter<IImageContainer> {

    /**
     * The helper is built around this getter and used only as the first gate in get.
     */
    private SpecificImageDataGetterHelper helper = new SpecificImageDataGetterHelper(this);

    @Override
    public final IImageContainer get(ILoadImageParameter loadImageParameter, IImageData imageData) {
        // A mismatch yields null, which tells the caller this image data cannot serve the request.
        if (!helper.isMatchingLoadParamAndImageData(loadImageParameter, imageData)) {
            return null;
        }

        IImageContainer imageContainer = imageData.getImageContainer();
        // With no load parameter there are no requirements to check, so the container is returned
        // as is; a null container is simply returned as null.
        if (imageContainer == null || loadImageParameter == null) {
            return imageContainer;
        }

        // check that the image data meets or exceeds the requirements of the load parameters
        if (loadImageParameter.isLoadingDisplayableImage()) {
            // Rejects the container when there is no displayable image. It also rejects it when no
            // size is requested and the quality is not Original, since only the full image fits an
            // unsized request. Finally, when a quality is requested, the stored quality must be
            // set and equal or better. Example: requested size null and stored quality not
            // Original gives null.
            if (imageContainer.getDisplayableImage() == null
                    || (loadImageParameter.getRequestedDisplayableImageSize() == null && !DisplayableImageQuality.Original.equals(imageContainer.getDisplayableImageQuality()))
                    || (loadImageParameter.getRequestedDisplayableImageQuality() != null && (imageContainer.getDisplayableImageQuality() == null || !imageContainer.getDisplayableImageQuality().isEqualOrBetterQuality(
                            loadImageParameter.getRequestedDisplayableImageQuality())))) {
                imageContainer = null;
            }
        }
        // Each later check tests imageContainer for null first, because an earlier check may
        // already have rejected it.
        if (loadImageParameter.isLoadingEmbeddedThumbnail()) {
            if (imageContainer != null && imageContainer.getEmbeddedThumbnail() == null) {
                imageContainer = null;
            }
        }
        if (loadImageParameter.isLoadingOriginalImage()) {
            if (imageContainer != null && imageContainer.getOriginalImage() == null) {
                imageContainer = null;
            }
        }
        if (loadImageParameter.isLoadingMetadata()) {
            if (imageContainer != null && imageContainer.getImageMetadata() == null) {
                imageContainer = null;
            }
        }
        return imageContainer;
    }

}

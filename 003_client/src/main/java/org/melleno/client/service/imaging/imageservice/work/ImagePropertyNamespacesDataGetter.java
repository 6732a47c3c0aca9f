/*
 * Returns the property namespaces stored in image data when the helper confirms the data matches
 * the load parameter, and null otherwise.
 */
package org.melleno.client.service.imaging.imageservice.work;

import org.melleno.client.model.image.property.IImagePropertyNamespace;
import org.melleno.client.service.imaging.imageservice.IImageData;
import org.melleno.client.service.imaging.imageservice.ImageDataCache$ISpecificImageDataGetter;
import org.melleno.client.service.imaging.imageservice.SpecificImageDataGetterHelper;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;

/**
 * Caching for image property namespaces.
 */
public final class ImagePropertyNamespacesDataGetter implements ImageDataCache$ISpecificImageDataGetter<IImagePropertyNamespace[]> {

    private SpecificImageDataGetterHelper helper = new SpecificImageDataGetterHelper(this);

    @Override
    public final IImagePropertyNamespace[] get(ILoadImageParameter loadImageParameter, IImageData imageData) {
        // Unlike the container getter, no check is made against what the request asks for. A match
        // returns the stored array as it is, which may itself be null.
        if (!helper.isMatchingLoadParamAndImageData(loadImageParameter, imageData)) {
            return null;
        }

        return imageData.getImagePropertyNamespaces();
    }

}

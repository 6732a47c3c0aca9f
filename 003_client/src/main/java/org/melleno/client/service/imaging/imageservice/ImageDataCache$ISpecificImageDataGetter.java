package org.melleno.client.service.imaging.imageservice;

import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;

/**
 * Object for fetching a specific type of image data from an IImageData.
 */
public interface ImageDataCache$ISpecificImageDataGetter<T> {
  public T get(final ILoadImageParameter loadParam,
               final IImageData imageData);
}

/*
 * Pairs a load parameter with the listener to call for it, as a value that is fixed once built. No
 * setters exist, and neither field is checked for null, so either getter may return null.
 */
package org.melleno.client.service.imaging.imageservice;

import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;

class ImageDataCallbackTracker$CallbackMapVal {
  private ILoadImageParameter loadParam;
  private IImageDataListener callback;
  
  // The owning tracker is not retained.
  public ImageDataCallbackTracker$CallbackMapVal(final ImageDataCallbackTracker tracker,
                                                 final ILoadImageParameter loadParam,
                                                 final IImageDataListener callback) {
    this.loadParam = loadParam;
    this.callback = callback;
  }
  
  public ILoadImageParameter getLoadParam() {
    return loadParam;
  }
  
  public IImageDataListener getCallback() {
    return callback;
  }
}

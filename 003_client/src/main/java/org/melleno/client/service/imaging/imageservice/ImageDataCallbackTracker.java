/*
 * Records listeners against image handles, each with the load parameter it registered with, and
 * returns the listeners whose parameters a given request satisfies. Registrations sit in
 * per-handle insertion-ordered sets, while a second map points each listener at its latest
 * registration. Every lookup and removal reaches the per-handle set through callbackSetFor, which
 * creates it on demand. The class takes no lock of its own.
 */
package org.melleno.client.service.imaging.imageservice;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;
import org.melleno.client.service.imaging.rw.load.parameter.LoadImageParameterHelper;

/**
 * Keeps track of IImageDataListeners and their associated ILoadImageParameters.
 */
class ImageDataCallbackTracker {
  /**
   * Per-handle registrations in insertion order, so getCallbacks returns listeners in the order
   * they were added.
   */
  private Map<IImageHandle, Set<ImageDataCallbackTracker$CallbackMapVal>> callbacksByHandle;
  /**
   * Points each listener at the registration last added for it; addCallback overwrites any earlier
   * entry, even one made under another handle.
   */
  private Map<IImageDataListener, ImageDataCallbackTracker$CallbackMapVal> valsByListener;
  private LoadImageParameterHelper parameterHelper;
  
  public ImageDataCallbackTracker() {
    this.callbacksByHandle = new HashMap<IImageHandle, Set<ImageDataCallbackTracker$CallbackMapVal>>();
    this.valsByListener = new HashMap<IImageDataListener, ImageDataCallbackTracker$CallbackMapVal>();
    this.parameterHelper = new LoadImageParameterHelper();
  }

  /**
   * Creates and stores an empty set on first use, so even a plain lookup through getCallbacks
   * leaves an entry for the handle.
   */
  private Set<ImageDataCallbackTracker$CallbackMapVal> callbackSetFor(final IImageHandle imageHandle) {
    if (this.callbacksByHandle.get(imageHandle) == null) {
      this.callbacksByHandle.put(imageHandle,
                                 new LinkedHashSet<ImageDataCallbackTracker$CallbackMapVal>());
    }
    
    return this.callbacksByHandle.get(imageHandle);
  }

  //========================================================
  // Callback Tracking methods
  
  public void addCallback(final IImageHandle imageHandle,
                          final ILoadImageParameter loadParam,
                          final IImageDataListener imageDataCallback) {
    Set<ImageDataCallbackTracker$CallbackMapVal> callbackSet = null;
    callbackSet = this.callbackSetFor(imageHandle);
    
    ImageDataCallbackTracker$CallbackMapVal mapVal = null;
    mapVal = new ImageDataCallbackTracker$CallbackMapVal(this, loadParam, imageDataCallback);
    callbackSet.add(mapVal);
    this.valsByListener.put(imageDataCallback, mapVal);
  }
  
  /**
   * Gets all of the callbacks that match the specified load parameters
   */
  public Set<IImageDataListener> getCallbacks(final IImageHandle imageHandle,
                                              final ILoadImageParameter loadParam) {
    Set<ImageDataCallbackTracker$CallbackMapVal> callbackSet = null;
    
    callbackSet = this.callbackSetFor(imageHandle);
    
    // Both branches return a new set, so callers can change the result without touching the
    // tracker's own sets.
    if (callbackSet.isEmpty()) {
      return new LinkedHashSet<IImageDataListener>();
    } else {
      return this.matchingCallbacks(callbackSet, loadParam);
    }
  }
  
  /**
   * Get all of the callbacks whose load parameters the specified load
   * parameters are a superset of (see LoadImageParameterHelper)
   */
  private Set<IImageDataListener> matchingCallbacks(final Set<ImageDataCallbackTracker$CallbackMapVal> callbackSet,
                                                    final ILoadImageParameter loadParam) {
    Set<IImageDataListener> results = null;
    
    results = new LinkedHashSet<IImageDataListener>();
    for (ImageDataCallbackTracker$CallbackMapVal mapVal : callbackSet) {
      // Argument order matters: the incoming loadParam is tested as the superset of each stored
      // parameter, not the reverse.
      if (this.parameterHelper.isSuperset(loadParam, mapVal.getLoadParam())) {
        results.add(mapVal.getCallback());
      }
    }
    
    return results;
  }
  
  /**
   * Removes all callbacks of the image handle.
   * See Also: removeCallbacks(final IImageHandle,
   *                          final Set<IImageDataListener>)
   * @param imageHandle
   */
  public void removeCallbacks(final IImageHandle imageHandle) {
    Set<ImageDataCallbackTracker$CallbackMapVal> callbackSet = null;
    // Going through callbackSetFor guarantees a non-null set to loop over; the remove on the next
    // line then also drops any empty set this call just created.
    callbackSet = this.callbackSetFor(imageHandle);
    this.callbacksByHandle.remove(imageHandle);
    
    for (ImageDataCallbackTracker$CallbackMapVal invoker : callbackSet) {
      // Drops the listener's index entry outright, even when its latest registration was made
      // under a different handle.
      this.valsByListener.remove(invoker.getCallback());
    }
  }
    
  /**
   * Removes the specified callbacks of the image handle.
   */
  public void removeCallbacks(final IImageHandle imageHandle,
                              final Set<IImageDataListener> invokers) {
    Set<ImageDataCallbackTracker$CallbackMapVal> callbackList;
    ImageDataCallbackTracker$CallbackMapVal invoker = null;
    
    callbackList = this.callbackSetFor(imageHandle);
    for (IImageDataListener invokeCallback : invokers) {
      // The inner scan has no break, so every registration of this listener under the handle is
      // removed, not just the first; the emptied set stays in the map.
      for (Iterator<ImageDataCallbackTracker$CallbackMapVal> it = callbackList.iterator(); it.hasNext();) {
        invoker = it.next();
        if (invokeCallback.equals(invoker.getCallback())) {
          it.remove();
          // Identity comparison: the index entry is cleared only when it points at the
          // registration just removed, so a later registration elsewhere keeps its entry.
          if (this.valsByListener.get(invokeCallback) == invoker) {
            this.valsByListener.remove(invokeCallback);
          }
        }
      }
    }
  }
}

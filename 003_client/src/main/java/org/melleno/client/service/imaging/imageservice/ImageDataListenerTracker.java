/*
 * Keeps image data listeners in insertion order, adding and removing them under the set's own lock
 * so calls from different threads do not interleave.
 */
package org.melleno.client.service.imaging.imageservice;

import java.util.LinkedHashSet;
import java.util.Set;

public class ImageDataListenerTracker {
  private Set<IImageDataListener> listeners;
  
  public ImageDataListenerTracker() {
    this.listeners = new LinkedHashSet<IImageDataListener>();
  }
  
  public void addListener(final IImageDataListener listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }
  
  public void removeListener(final IImageDataListener listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }
  
  /**
   * Gets an array of listeners.
   */
  public IImageDataListener[] getListeners() {
    synchronized (listeners) {
      // Returns a snapshot array so callers can notify listeners without holding the lock. A
      // listener added twice appears once, and an empty set gives a zero-length array.
      return listeners.toArray(new IImageDataListener[0]);
    }
  }
}

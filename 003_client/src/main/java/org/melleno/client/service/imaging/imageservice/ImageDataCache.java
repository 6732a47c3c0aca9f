package org.melleno.client.service.imaging.imageservice;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.imageservice.work.ImageWork;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;
import org.melleno.client.service.imaging.rw.load.parameter.LoadImageParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches the best available image data per image handle, held through soft
 * references. Missing data is retrieved by an ImageDataRetrievalThreadManager.
 * Access to the cache itself is controlled by the 'lock'.
 */
public class ImageDataCache implements IImageDataListener {
  private Logger logger = LoggerFactory.getLogger(getClass());
  private boolean unusedFlag;
  private boolean started;
  private final String cacheName;
  
  private ReentrantLock lock = new ReentrantLock();
  
  private ImageDataRetrievalThreadManager retrievalManager;
  private ImageDataListenerTracker listenerTracker;
  
  private Map<IImageHandle, SoftReference<IImageData>> cachedData;
  
  public ImageDataCache(String cacheName) {
    this(cacheName, 
         new LoadImagePriority[] { LoadImagePriority.High });
  }
  
  public ImageDataCache(String cacheName, LoadImagePriority[] workPriorities) {
    this.cacheName = cacheName;
    this.listenerTracker = new ImageDataListenerTracker();
    this.retrievalManager = new ImageDataRetrievalThreadManager(this, workPriorities);
    purge();
  }
  
  /**
   * Clears all cached data.
   */
  public void purge() {
    lock.lock();
    try {
      cachedData = new HashMap<IImageHandle, SoftReference<IImageData>>();
    } finally {
      lock.unlock();
    }
  }
  
  /**
   * Evicts the specified handle from the cache
   */
  public void evict(final IImageHandle imageHandle) {
    if (imageHandle == null) {
      return;
    }
    
    this.lock.lock();
    try {
      this.cachedData.remove(imageHandle);
    } finally {
      this.lock.unlock();
    }
  }

  /**
   * Gets the name of the cache.
   */
  public String getCacheName() {
    return this.cacheName;
  }

  public void start() {
    retrievalManager.start();
    started = true;
  }
  
  public void stop() {
    started = false;
    retrievalManager.stop();
  }
  
  private void assertStarted() {
    if (!started) {
      throw new PGException(getClass().getSimpleName() + ".start() " +
                            "was not called.");
    }
  }
  
  private void logMessage(final String message) {
  }
  
  private static boolean isDisabled() {
    return false;
  }
  
  //==========================================
  // Implementation of IImageDataListener
    
  /**
   * Callback when image is loaded.
   */
  @Override
  public void onImageDataAvailable(final IImageData imageData,
                                   final ILoadImageParameter loadParam) {
    PGAssert.assertNotNull("imageData", imageData);
    PGAssert.assertNotNull("imageHandle cannot be null in imageData",
                           imageData.getImageHandle());
    
    // Note: any other threads calling Callbacks or interacting with the
    // cache of image data must have the lock!
    IImageData headImageData = null;
    this.lock.lock();
    try {
      headImageData = this.mergeIntoCache(imageData);
    } finally {
      this.lock.unlock();
    }
    
    this.notifyListeners(headImageData, loadParam, true);
  }
  
  /**
   * Queues the specified work for the image handle on the retrieval threads.
   */
  public <T> void addWork(final IImageHandle imageHandle,
                          final ImageWork imageWork) {
    validateWork(imageHandle, imageWork);
    assertStarted();

    this.lock.lock();
    try {
      queueWork(imageHandle, imageWork);
    } finally {
      this.lock.unlock();
    }
  }
  
  /**
   * Clears the displayable image and its quality from the cached data of the
   * specified handle, keeping the rest of the cached data.
   */
  public void removeDisplayableImageCacheEntry(final IImageHandle imageHandle) {
    this.assertStarted();

    this.lock.lock();
    try {
      IImageData imageData = null;
      if ((imageData = this.getCachedData(imageHandle)) != null &&
          imageData.getImageContainer() != null) {
        IImageContainerMutable imageContainer = null;
        imageContainer = new ImageContainer(imageData.getImageContainer());
        imageContainer.setDisplayableImage(null);
        imageContainer.setDisplayableImageQuality(null);
        
        ImageData strippedData = new ImageData(imageData);
        strippedData.setImageContainer(imageContainer);
        this.storeInCache(strippedData);
      }
    } finally {
      this.lock.unlock();
    }
  }
  
  /**
   * Merge the data passed in with any data in the cache and return a single
   * IImageData object. It's important to create new merges because otherwise
   * callbacks will cause other callbacks to be invoked with the same data.
   * The new data should be updated in the cache, but only re-notified by the
   * caller.
   * 
   * The lock must be held before calling this method.
   */
  private IImageData mergeIntoCache(final IImageData imageData) {
    assertLockHeld();
    
    final IImageHandle imageHandle = imageData.getImageHandle();
    PGAssert.assertNotNull("imageHandle cannot be null in imageData", imageHandle);
    
    ImageData cumulatedData = null;
    IImageData cachedData = null;
    if ((cachedData = getCachedData(imageHandle)) != null) {
      // Assert that the data returned from the cache has the same ImageHandle
      // as the one requested
      PGAssert.assertEquals("ImageHandle in cache entry must equal the cache key.",
                            imageHandle, cachedData.getImageHandle());
      
      // Cumulate the data
      cumulatedData = new ImageData(cachedData);
      cumulatedData.cumulateImageData(imageData);
    }

    IImageData headData = imageData;
    if (cumulatedData != null) {
      headData = cumulatedData;
    }
    
    this.storeInCache(headData);
    
    return headData;
  }

  /**
   * The lock must be held before calling this method.
   */
  private void storeInCache(final IImageData imageData) {
    assertLockHeld();
    
    final IImageHandle imageHandle = imageData.getImageHandle();
    PGAssert.assertNotNull("imageHandle cannot be null in imageData",
                           imageHandle);
    
    
    final SoftReference<IImageData> softRef = new SoftReference<IImageData>(imageData);
    this.cachedData.put(imageHandle, softRef);
  }
  
  private void assertLockHeld() {
    PGAssert.assertTrue("Current thread does not hold the cache lock.",
                        this.lock.isHeldByCurrentThread());
  }

  /**
   * Lock must be held before calling this method.
   */
  private IImageData getCachedData(final IImageHandle imageHandle) {
    // If we utilize a caching strategy that is more than putting soft references into a hashmap,
    // we will have to adjust for the fact that this method may modify the cache, meaning that
    // callers would have to release the lock after calling it.
    assertLockHeld();

    IImageData cachedData = null;
    SoftReference<IImageData> ref = null;
    if ((ref = this.cachedData.get(imageHandle)) != null) {
      cachedData = ref.get();
    }
    
    return cachedData;
  }

  
  @Override
  public void onImageDataUnavailable(final IImageData imageData,
                                     final ILoadImageParameter loadParam) {
    PGAssert.assertNotNullParameter("imageData", imageData);
    PGAssert.assertNotNull("imageHandle cannot be null in imageData",
                           imageData.getImageHandle());
    
    this.notifyListeners(imageData, loadParam, false);
  }

  //==========================================
  // Image Data Callback handling
  
  public void addImageDataListener(final IImageDataListener imageDataListener) {
    this.listenerTracker.addListener(imageDataListener);
  }
  
  public void removeImageDataListener(final IImageDataListener imageDataListener) {
    this.listenerTracker.removeListener(imageDataListener);
  }

  private void notifyListeners(final IImageData imageData,
                               final ILoadImageParameter loadParam,
                               final boolean success) {
    PGAssert.assertNotNullParameter("loadParam", loadParam);

    IImageDataListener[] callbacks;
    if ((callbacks = this.listenerTracker.getListeners()) != null) {
      for (IImageDataListener callback : callbacks) {
        try {
          if (success) {
            callback.onImageDataAvailable(imageData, loadParam);
          } else {
            callback.onImageDataUnavailable(imageData, loadParam);
          }
        } catch (Exception ex) {
          logger.warn("Failed to notify listener: " + callback + " of image data for: " +
                        loadParam.getImageHandle());
        }
      }
    }
  }

  
  private void queueWork(final IImageHandle imageHandle,
                         final ImageWork imageWork) {
    if (imageWork != null) {
      retrievalManager.addWork(imageHandle, imageWork);
    }
  }
  
  public void cancelWork(final IImageHandle imageHandle) {
    this.assertStarted();

    // Work is added while holding the lock, so cancel while holding it too
    // to keep cancellations ordered with added work.
    this.lock.lock();
    try {
      this.retrievalManager.cancelWork(imageHandle);
    } finally {
      this.lock.unlock();
    }
  }

  /**
   * Ensures that the parameters to getSpecificImageData and waitForImageData are all valid
   */
  private static <T> void validateWork(final IImageHandle imageHandle,
                                       final ImageWork imageWork) {
    PGAssert.assertNotNullParameter("imageHandle", imageHandle);
    PGAssert.assertNotNullParameter(ImageWork.class.toString(), imageWork);
  }

  /**
   * Returns the value the getter extracts from the cached data of the image,
   * or null when there is none; in that case the work is queued.
   */
  public <T> T getSpecificImageData(final ILoadImageParameter loadParam,
                                    final ImageDataCache$ISpecificImageDataGetter<T> getter,
                                    final ImageWork imageWork) {
    PGAssert.assertNotNullParameter("ILoadImageParameter", loadParam);
    PGAssert.assertNotNullParameter("getter", getter);
    validateWork(loadParam.getImageHandle(), imageWork);
    assertStarted();
    
    T cachedData = null;
    IImageHandle imageHandle = loadParam.getImageHandle();
    
    this.lock.lock();
    try {
      SoftReference<IImageData> cacheRef = null;
      IImageData imageData = null;
      if ((cacheRef = this.cachedData.get(imageHandle)) != null &&
          (imageData = cacheRef.get()) != null) {
        cachedData = getter.get(loadParam, imageData);
      }
      
      if (cachedData == null) {
        queueWork(imageHandle, imageWork);
      }
    } finally {
      this.lock.unlock();
    }
    return cachedData;
  }
  
  /**
   * Ensures data is available, blocking until it is, or the timeout is reached. If there is data
   * available that matches the specified load parameter, the getter is called immediately.
   */
  public <T> T waitForImageData(final ILoadImageParameter loadParam,
                                final ImageDataCache$ISpecificImageDataGetter<T> getter,
                                final ImageWork imageWork) {
    final long waitTimeMilliseconds = loadParam.getMaxBlockingTimeMilliseconds();
    PGAssert.assertTrue("maxBlockingTimeMilliseconds must be > 0",
                        waitTimeMilliseconds > 0);
    
    final LoadImageParameter retryLoadParam = new LoadImageParameter(loadParam);
    
    T result = null;
    WaitingImageDataListener callback = null;
    this.lock.lock();
    try {
      T cachedData = this.getSpecificImageData(retryLoadParam, getter, imageWork);
      if (cachedData == null) {
        callback = new WaitingImageDataListener(loadParam);
        addImageDataListener(callback);
      } else {
        result = cachedData;
      }
    } finally {
      this.lock.unlock();
    }
    
    if (callback != null) {
      try {
        if (logger.isDebugEnabled()) {
          logger.debug("Waiting for " + waitTimeMilliseconds +
                        " for " + loadParam.getImageHandle());
        }
        callback.waitForCallback(waitTimeMilliseconds);
        IImageData imageData = null;
        if ((imageData = callback.getImageData()) != null) {
          result = getter.get(retryLoadParam, imageData);
        }
      } finally {
        this.removeImageDataListener(callback);
      }
    }
    
    return result;
  }
}

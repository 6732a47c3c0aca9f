/*
 * Serves thumbnails for image handles from a memory cache backed by a disk cache, and promotes
 * disk hits into memory. Callers queue requests under requestLock into requestQueue, newest at the
 * front, and into requestSet, which removes duplicates by image handle. A low-priority worker
 * thread is built from this provider, started on demand and woken with notifyAll. The memory cache
 * and disk cache each have their own lock object, and the generator is locked on itself. These
 * locks are taken one at a time, never nested. start() must run before any cache or generator call
 * because it creates all three; registered consumers are called back when a thumbnail is
 * regenerated.
 */
package org.melleno.client.model.thumbnail;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PGThreadBase;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.PGSize;
import org.melleno.client.service.imaging.PGSizeComparator;
import org.melleno.client.service.imaging.conversion.ImageConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThumbnailProvider implements IThumbnailProvider {
	private Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * The caches and generator stay null until start(); each cache is touched only while holding
	 * its matching lock object below.
	 */
	ThumbnailMemoryCache memoryCache;
	ThumbnailDiskCache diskCache;
	ThumbnailGenerator generator;
	Object memoryCacheLock = new Object();
	Object diskCacheLock = new Object();
	private IThumbnailSizes sizes = new ThumbnailSizes();
	/**
	 * The set is synchronized, but iterating it still needs its monitor, which getConsumers takes.
	 */
	private Set<IThumbnailConsumer> consumers = Collections.synchronizedSet(new HashSet<IThumbnailConsumer>());
	Object requestLock = new Object();
	
	/**
	 * requestQueue and requestSet must be changed together under requestLock: the set answers "is
	 * this image already queued" and the list keeps the order.
	 */
	List<ThumbnailProvider$ThumbnailRequest> requestQueue = new LinkedList<ThumbnailProvider$ThumbnailRequest>();
	Set<ThumbnailProvider$ThumbnailRequest> requestSet = new HashSet<ThumbnailProvider$ThumbnailRequest>();
	private PGThreadBase workerThread;
	private boolean started;
	/**
	 * Used only to test whether a new request's size compares greater than a queued one's.
	 */
	private PGSizeComparator sizeComparator = new PGSizeComparator(true);
	
	@Override
	public boolean isStarted() {
		return started;
	}

	@Override
	public void start() {
		// The generator gets the same disk cache and sizes, and generateAndCacheThumbnail reads
		// its results back from that disk cache.
		memoryCache = new ThumbnailMemoryCache();
		diskCache = new ThumbnailDiskCache(sizes);
		generator = new ThumbnailGenerator(diskCache, sizes);
		ensureWorkerRunning();
		started = true;
	}

	@Override
	public void stop() {
		stopWorkerThread();
	}

	@Override
	public ILoadThumbnailParameterMutable createLoadThumbnailParameter(ThumbnailLoadScenarioType type, IThumbnailConsumer consumer) {
		return new LoadThumbnailParameter(type, consumer);
	}
	
	/**
	 * Looks in the memory cache first, then in the disk cache. A disk hit is copied into memory so
	 * the next call for the same key is served from memory. Returns null when neither cache has
	 * the key.
	 */
	final ImageData getCachedThumbnail(IImageHandle imageHandle, PGSize size, boolean logCacheMiss) {
		ImageData imageData = null;
		ThumbnailKey key = new ThumbnailKey(imageHandle, size);
		
		synchronized (memoryCacheLock) {
			imageData = memoryCache.getThumbnail(key, logCacheMiss);
		}
		
		if (imageData == null) {
			
			synchronized (diskCacheLock) {
				imageData = diskCache.getThumbnail(key);
			}

			if (imageData != null) {
				// Add to memory cache
				synchronized (memoryCacheLock) {
					memoryCache.addThumbnail(new ThumbnailKey(imageHandle, size), imageData);
				}
			}
		}

		return imageData;
	}

	/**
	 * Never queues generation; when no cache has data it returns a placeholder, and the caller
	 * must request the thumbnail separately.
	 */
	@Override
	public IThumbnailImage getThumbnailImage(IImageHandle imageHandle) {
		IThumbnailImage image = null;
		logger.trace("getThumbnailImage() for {}.", imageHandle);
		ImageData imageData = getCachedThumbnail(imageHandle, null, true);
		if (imageData != null) {
			image = createThumbnailImage(imageData);
		}
		
		if (image == null) {
			image = new LoadingThumbnailImage();
		}


		return image;
	}
	
	@Override
	public IThumbnailImage getThumbnailImageFromMemoryCache(IImageHandle imageHandle, PGSize size) {
		IThumbnailImage image = null;
		logger.trace("getThumbnailImageImmediately() for {}.", imageHandle);
		ImageData imageData;
		
		synchronized (memoryCacheLock) {
			imageData = memoryCache.getThumbnail(new ThumbnailKey(imageHandle, size), true);
		}

		if (imageData != null) {
			image = createThumbnailImage(imageData);
		}
		
		if (image == null) {
			image = new LoadingThumbnailImage();
		}

		return image;
	}

	/**
	 * Each call makes a new SWT Image on the default display; SWT images hold native resources
	 * until disposed, as createBufferedImageFromThumbnailImmediately does.
	 */
	private static ActualThumbnailImage createThumbnailImage(ImageData imageData) {
		PGAssert.assertNotNull("imageData cannot be null", imageData);
		Display display = Display.getDefault();
		Image swtImage = new Image(display, imageData);
		ActualThumbnailImage image = new ActualThumbnailImage(swtImage);
		return image;
	}
	
	private void startWorkerThread() {
		// Any previous worker is asked to stop first, so at most one worker is referenced at a
		// time.
		stopWorkerThread();
		
		workerThread = new ThumbnailProvider$ThumbnailRequestProcessorThread(this);
		workerThread.setInitialThreadPriority(Thread.MIN_PRIORITY);
		workerThread.start();
	}

	private void stopWorkerThread() {
		if (workerThread != null) {
			try {
				// Request termination of the thread
				workerThread.requestStop();
			} catch (Exception e) {
				logger.warn("Failed to stop previous thumbnail worker thread: " + workerThread, e);
			} finally {
				// Cleared even when requestStop throws, so the next ensureWorkerRunning starts a
				// fresh thread.
				workerThread = null;
			}
		}
	}


	@Override
	public void addConsumer(IThumbnailConsumer consumer) {
		consumers.add(consumer);
	}
	
	@Override
	public void requestThumbnail(IImageHandle imageHandle, ILoadThumbnailParameter loadParam) {
		PGAssert.assertNotNullParameter("imageHandle", imageHandle);
		logger.trace("Thumbnail requested for {}. Load param: {}.", imageHandle, loadParam);
		
		ThumbnailProvider$ThumbnailRequest req = new ThumbnailProvider$ThumbnailRequest(imageHandle, loadParam);
		boolean needToNotify = false;
		
		synchronized (requestLock) {
			if (!requestSet.contains(req)) {
				requestQueue.add(0, req);
				requestSet.add(req);
			} else {
				// There is already a request for the same image handle.
				// If the size of this request is larger, use the new request instead
				int index = requestQueue.indexOf(req);
				
				if (index >= 0) {
					ThumbnailProvider$ThumbnailRequest existingReq = requestQueue.remove(index);
					boolean replaceExisting = false;
					
					if (sizeComparator.compare(req.getRequestedSize(), existingReq.getRequestedSize()) > 0) {
						// The new request has a larger size, so use it instead of the existing one
						replaceExisting = true;
					}
					
					if (replaceExisting) {
						// Put the new request at the front
						requestQueue.add(0, req);
						// The old entry must be removed before adding, because HashSet.add keeps
						// an existing equal element and would otherwise keep the old request
						// object.
						requestSet.remove(existingReq);
						requestSet.add(req);
					} else {
						// Put the old request back
						requestQueue.add(0, existingReq);
					}
				}
				
			}
			
			ensureWorkerRunning();
			// Wakes any thread waiting on requestLock, such as a worker idle on an empty queue.
			requestLock.notifyAll();
		}
	}
	
	
	/**
	 * Applies the same duplicate and size rules as requestThumbnail.
	 */
	private void enqueueRequest(ThumbnailProvider$ThumbnailRequest req, boolean atFront) {
		synchronized (requestLock) {
			if (!requestSet.contains(req)) {
				requestQueue.add(0, req);
				requestSet.add(req);
			} else {
				int index = requestQueue.indexOf(req);
				
				if (index >= 0) {
					ThumbnailProvider$ThumbnailRequest existingReq = requestQueue.remove(index);
					boolean replaceExisting = false;
					
					if (sizeComparator.compare(req.getRequestedSize(), existingReq.getRequestedSize()) > 0) {
						// The new request has a larger size, so use it instead of the existing one
						replaceExisting = true;
					}
					
					if (replaceExisting) {
						// Put the new request at the front
						requestQueue.add(0, req);
						requestSet.remove(existingReq);
						requestSet.add(req);
					} else {
						// Put the old request back
						requestQueue.add(0, existingReq);
					}
				}
			}
			
			ensureWorkerRunning();
			requestLock.notifyAll();
		}
	}
	
	@Override
	public void requestThumbnails(IImageHandle[] imageHandles, ILoadThumbnailParameter loadParam) {
		boolean needToNotify = false;
		
		synchronized (requestLock) {
			List<ThumbnailProvider$ThumbnailRequest> newRequests = new ArrayList<ThumbnailProvider$ThumbnailRequest>();
			
			for (IImageHandle imageHandle : imageHandles) {
				ThumbnailProvider$ThumbnailRequest req = new ThumbnailProvider$ThumbnailRequest(imageHandle, loadParam);
				
				if (!requestSet.contains(req)) {
					newRequests.add(req);
				}
			}
			
			if (!newRequests.isEmpty()) {
				requestQueue.addAll(0, newRequests);
				requestSet.addAll(newRequests);
				logger.debug("Thumbnail queue size: {}", requestQueue.size());
				needToNotify = true;
				ensureWorkerRunning();
			}

			if (needToNotify) {
				requestLock.notifyAll();
			}
		}
	}

	@Override
	public void prepareForDisplay(IImageHandle imageHandle) {
		getCachedThumbnail(imageHandle, null, true);
	}

	@Override
	public void removeThumbnailRequests(IImageHandle[] imageHandles) {
		if ((imageHandles == null) || (imageHandles.length == 0)) {
			return;
		}
		
		synchronized (requestLock) {
			for (IImageHandle imageHandle : imageHandles) {
				if (imageHandle != null) {
					// A probe request for equality; its parameter is a dummy because only the
					// handle is compared, but it must be non-null since the request constructor
					// asserts it.
					ThumbnailProvider$ThumbnailRequest req = new ThumbnailProvider$ThumbnailRequest(imageHandle, new LoadThumbnailParameter(ThumbnailLoadScenarioType.LibraryGallery, null));
					
					if (requestSet.contains(req)) {
						requestQueue.remove(req);
						requestSet.remove(req);
					}
				}
			}
		}
	}

	private void ensureWorkerRunning() {
		// Locking on this stops two concurrent callers from both starting a worker; a worker that
		// has died is replaced.
		synchronized (this) {
			if ((workerThread == null) || (!workerThread.isAlive())) {
				startWorkerThread();
			}
		}
	}

	@Override
	public void removeConsumer(IThumbnailConsumer consumer) {
		consumers.remove(consumer);
		
		synchronized (requestLock) {
			Iterator<ThumbnailProvider$ThumbnailRequest> iter = requestQueue.iterator();
			
			while (iter.hasNext()) {
				ThumbnailProvider$ThumbnailRequest req = iter.next();
				
				if (req.getConsumer() == consumer) {
					iter.remove();
					removeThumbnailRequests(new IImageHandle[] { req.getImageHandle() });
				}
			}
		}
	}
	
	@Override
	public void regenerateThumbnail(final IImageHandle imageHandle, final BufferedImage fullSizeDisplayedImage) {
		boolean success = false;
		logger.debug("Regenerating thumbnail for {} with {}", imageHandle, fullSizeDisplayedImage);
		
		try {
			removeFromCaches(imageHandle);

			synchronized (generator) {
				success = generator.generateThumbnail(imageHandle, fullSizeDisplayedImage);
			}

			if (success) {
				fireThumbnailAvailable(imageHandle, null);
			}
		} catch (Exception e) {
			throw new PGException("Failed to regenerate thumbnail for " + imageHandle + ". Cause: " + e.getMessage(), e);
		}
	}
	
	@Override
	public void regenerateThumbnail(final IImageHandle imageHandle, final BufferedImage fullSizeDisplayedImage, boolean onlyIfFullQualityThumbnailMissing) {
		logger.debug("Regenerating thumbnail for {} with {}, onlyIfFullQualityThumbnailMissing={}", new Object[] {imageHandle, fullSizeDisplayedImage, onlyIfFullQualityThumbnailMissing});
		boolean doRegeneration = true;
		
		if (onlyIfFullQualityThumbnailMissing) {
			synchronized (diskCacheLock) {
				if (diskCache.hasThumbnail(imageHandle, ThumbnailDiskCache.CacheEntryType.Full)) {
					doRegeneration = false;
				}
			}
		}
		
		if (doRegeneration) {
			regenerateThumbnail(imageHandle, fullSizeDisplayedImage);
		}
	}

	@Override
	public void pregenerateThumbnail(final IImageHandle imageHandle) {
		logger.debug("Pre-generating thumbnail for {}.", imageHandle);

		try {
			synchronized (generator) {
				generator.pregenerateThumbnail(imageHandle);
			}
		} catch (Exception e) {
			throw new PGException("Failed to pre-generate thumbnail for " + imageHandle + ". Cause: " + e.getMessage(), e);
		}
	}
	
	@Override
	public void regenerateOriginalThumbnail(final IImageHandle imageHandle) {
		boolean success = false;
		logger.debug("Regenerating original thumbnail for {}.", imageHandle);

		try {
			removeFromCaches(imageHandle);

			synchronized (generator) {
				success = generator.regenerateOriginalThumbnail(imageHandle);
			}

			if (success) {
				fireThumbnailAvailable(imageHandle, null);
			}
		} catch (Exception e) {
			throw new PGException("Failed to regenerate original thumbnail for " + imageHandle + ". Cause: " + e.getMessage(), e);
		}
	}

	@Override
	public void regenerateThumbnail(final IImageHandle imageHandle) {
		removeFromCaches(imageHandle);
		generateAndCacheThumbnail(ThumbnailLoadScenarioType.LibraryGallery, new ThumbnailKey(imageHandle, null));
		fireThumbnailAvailable(imageHandle, null);
	}
	
	private void evictFromDiskCache(IImageHandle imageHandle) {
		synchronized (diskCacheLock) {
			diskCache.removeThumbnail(imageHandle);
		}
	}
	
	private void removeFromCaches(IImageHandle imageHandle) {
		// Evict from memory cache
		synchronized (memoryCacheLock) {
			memoryCache.removeThumbnail(imageHandle);
		}
		
		// Evict from disk cache
		synchronized (diskCacheLock) {
			diskCache.removeThumbnail(imageHandle);
		}
	}
	
	/**
	 * Works on a snapshot of the consumers. The optional immediate consumer is called once, either
	 * as part of the registered ones or separately afterwards.
	 */
	void fireThumbnailAvailable(IImageHandle imageHandle, IThumbnailConsumer immediateConsumer) {
		logger.trace("Firing thumbnail available for {}", imageHandle);
		IThumbnailConsumer[] consumers = getConsumers();
		
		if (consumers.length == 0) {
			return;
		}

		// Notify
		boolean immediateConsumerCalled = false;

		for (IThumbnailConsumer consumer : consumers) {
			notifyConsumer(consumer, imageHandle);
			
			if (consumer == immediateConsumer) {
				immediateConsumerCalled = true;
			}
		}
		
		// Also notify the given consumer if it was not among the registered ones
		if ((immediateConsumer != null) && (!immediateConsumerCalled)) {
			notifyConsumer(immediateConsumer, imageHandle);
		}
	}

	/**
	 * Exceptions from a callback are logged and swallowed so one failing consumer does not stop
	 * the others from being notified.
	 */
	private void notifyConsumer(IThumbnailConsumer consumer, IImageHandle imageHandle) {
		try {
			if (consumer == null) {
				return;
			}
			consumer.onThumbnailAvailable(imageHandle);
		} catch (Exception e) {
			logger.warn("Failed to call back " + IThumbnailConsumer.class.getSimpleName() + ": " + consumer, e);
		}
	}
	
	/**
	 * Copies to an array under the set's monitor, so callbacks run without holding it and
	 * consumers may add or remove themselves while being notified.
	 */
	final IThumbnailConsumer[] getConsumers() {
		IThumbnailConsumer[] ret;

		synchronized (consumers) {
			ret = consumers.toArray(new IThumbnailConsumer[consumers.size()]);
		}

		return ret;
	}

	boolean hasDiskThumbnail(final IImageHandle imageHandle, final PGSize size) {
		boolean hasThumb = false;
		
		synchronized (diskCacheLock) {
			if (diskCache.hasThumbnail(imageHandle, size)) {
				hasThumb = true;
			}
		}
		
		return hasThumb;
	}

	/**
	 * The generator writes the thumbnail into the disk cache, and the result is then read back by
	 * key and placed in memory. Throws PGException if generation fails or the disk cache returns
	 * nothing right after success.
	 */
	void generateAndCacheThumbnail(final ThumbnailLoadScenarioType scenarioType, ThumbnailKey key) {
		PGAssert.assertNotNullParameter("scenarioType", scenarioType);
		IImageHandle imageHandle = key.getImageHandle();
		boolean success = false;
		
		synchronized (generator) {
			success = generator.generateThumbnail(scenarioType, imageHandle);
		}
		
		if (success) {
			ImageData thumbImageData;
			
			synchronized (diskCacheLock) {
				thumbImageData = diskCache.getThumbnail(key);
			}
			
			if (thumbImageData == null) {
				throw new PGException("Failed to load thumbnail from disk cache for: " + imageHandle);
			}
			
			synchronized (memoryCacheLock) {
				memoryCache.addThumbnail(key, thumbImageData);
			}
		} else {
			throw new PGException("Failed to generate thumbnail for " + imageHandle);
		}
	}

	@Override
	public void clearMemoryCache() {
		logger.debug("Clearing thumbnail memory cache.");
		synchronized (memoryCacheLock) {
			memoryCache.clear();
		}
	}

	@Override
	public int getMemoryCacheSize() {
		// Returns the memory cache's strong-reference limit, not the number of entries currently
		// cached.
		return memoryCache.getMaxStrongRefs();
	}

	@Override
	public BufferedImage createBufferedImageFromThumbnailImmediately(IImageHandle imageHandle) {
		BufferedImage bufferedImage = null;
		IThumbnailImage image = null;

		try {
			image = getThumbnailImageFromMemoryCache(imageHandle, null);
			
			if (image instanceof ActualThumbnailImage) {
				ImageData imageData = ((ActualThumbnailImage) image).getImage().getImageData();
				ImageConverter converter = new ImageConverter();

				try {
					bufferedImage = converter.createDisplayableImageFromSwtImageData(imageData);
					logger.debug("Created BufferedImage from thumbnail memory cache for {}", imageHandle);
				} catch (Exception e) {
					logger.warn("Failed to create BufferedImage from thumbnail ImageData for: " + imageHandle, e);
				}
			}
		} finally {
			// The SWT image created just for this conversion is disposed even if conversion
			// throws.
			if (image instanceof ActualThumbnailImage) {
				((ActualThumbnailImage) image).getImage().dispose();
			}
		}

		return bufferedImage;
	}

	@Override
	public IThumbnailSizes getThumbnailSizes() {
		return sizes;
	}

	/**
	 * Copies an existing disk thumbnail from the old handle to the new one, if the disk cache has
	 * any entry for the old handle. The memory cache is not touched. Failures are logged and
	 * reported as false.
	 */
	public boolean reusePregeneratedThumbnail(IImageHandle oldImageHandleInternal,
			IImageHandle imageHandleInternal) {
		boolean copied = false;
		
		try {
			synchronized (diskCacheLock) {
				if (diskCache.hasThumbnail(oldImageHandleInternal, (ThumbnailDiskCache.CacheEntryType) null)) {
					logger.debug("Reusing thumbnail. Old handle: {}, new handle: {}", oldImageHandleInternal, imageHandleInternal);
					copied = diskCache.reuseThumbnail(oldImageHandleInternal, imageHandleInternal);
				} else {
					logger.debug("No thumbnail to reuse for {}", oldImageHandleInternal);
				}
			}
		} catch (Exception e) {
			logger.warn("Failed to reuse thumbnail from old image handle: " + oldImageHandleInternal + "   to new: " + imageHandleInternal, e);
		}
		
		return copied;
	}

}

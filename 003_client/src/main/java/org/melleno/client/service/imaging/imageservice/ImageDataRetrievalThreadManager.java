/*
 * Routes image retrieval work to one background queue thread per configured load priority. start()
 * must run before addWork() can queue anything, because the thread map only fills in start().
 * addWork() picks a thread by the work's priority, falls back to another thread when none matches,
 * and skips work already queued on any thread. stop() and cancelWork() fan out to every thread in
 * the map.
 */
package org.melleno.client.service.imaging.imageservice;

import java.util.LinkedHashMap;
import java.util.Map;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.imageservice.work.ImageWork;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates and manages multiple image retrieval queue threads: one for each configured
 * {@link LoadImagePriority}.
 *
 */
public class ImageDataRetrievalThreadManager {
	
	private Logger logger = LoggerFactory.getLogger(getClass());
	private final IImageDataListener listener;

	private final LoadImagePriority[] priorities;
	/**
	 * Insertion order follows the priorities array, and the addWork fallback and hasWork both
	 * iterate in that order.
	 */
	private Map<LoadImagePriority, ImageDataRetrievalQueueThread> threadsByPriority = new LinkedHashMap<LoadImagePriority, ImageDataRetrievalQueueThread>();

	/**
	 * @param listener an object that will receive callbacks when requested images data are available.
	 * @param priorities the priorities to support; if null or empty, only {@link LoadImagePriority#High}.
	 */
	public ImageDataRetrievalThreadManager(
			IImageDataListener listener,
			LoadImagePriority[] priorities) {

		this.listener = listener;
		
		if (priorities == null || priorities.length < 1) {
			this.priorities = new LoadImagePriority[] { LoadImagePriority.High };
		} else {
			this.priorities = new LoadImagePriority[priorities.length];
			// The copy means later changes to the caller's array cannot change which threads
			// start() creates.
			System.arraycopy(priorities, 0, this.priorities, 0, this.priorities.length);
		}
	}

	public void start() {
		for (LoadImagePriority priority : this.priorities) {
			// Duplicate priorities in the array get a single thread, and a second start() call
			// creates no new threads for priorities already mapped.
			if (!this.threadsByPriority.containsKey(priority)) {
				ImageDataRetrievalQueueThread thread = new ImageDataRetrievalQueueThread(this.listener);
				this.threadsByPriority.put(priority, thread);

				int initialPriority = threadPriorityFor(priority);
				thread.setInitialThreadPriority(initialPriority);
				
				thread.start();
			}
		}
		// Polls every 50 ms until each thread is alive or a stop was requested; an interrupt is
		// swallowed and polling continues.
		for (ImageDataRetrievalQueueThread thread : this.threadsByPriority.values()) {
			while (!thread.isAlive() && !thread.isStopRequested()) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * High maps to NORM_PRIORITY - 1, which is 4, and every other priority maps to MIN_PRIORITY,
	 * which is 1.
	 */
	private static int threadPriorityFor(LoadImagePriority priority) {
		int priorityValue = Thread.MIN_PRIORITY;
		if (LoadImagePriority.High.equals(priority)) {
			priorityValue = Thread.NORM_PRIORITY - 1;
		}
		return priorityValue;
	}

	public void stop() {
		for (ImageDataRetrievalQueueThread queueThread : this.threadsByPriority.values()) {
			try {
				// Each failure is logged and the loop moves on, so the remaining threads are still
				// asked to stop; threads stay in the map.
				queueThread.requestStop();
			} catch (Exception e) {
				logger.warn("Failed to stop image retrieval thread: {}", queueThread, e);
			}
		}
	}

	public void addWork(IImageHandle imageHandle, ImageWork work) {
		// Work without load parameters is dropped without logging.
		if (work == null || work.getLoadParameter() == null) return;
		
		LoadImagePriority imagePriority = work.getLoadParameter().getLoadImagePriority();
		
		ImageDataRetrievalQueueThread thread = this.threadsByPriority.get(imagePriority);
		if (thread == null) {
			// The fallback checks every entry and keeps the last one whose getPriority() is at
			// least the requested value; a null request ends on the last thread in the map.
			for (LoadImagePriority priority : this.threadsByPriority.keySet()) {
				if (imagePriority == null || (priority != null && priority.getPriority() >= imagePriority.getPriority())) {
					thread = this.threadsByPriority.get(priority);
				}
			}
		}
		if (thread == null) {
			logger.warn("Failed to find an image retrieval thread for priority: {}", imagePriority);
		}
		
		if (thread != null) {
			// Searches all threads, not just the chosen one, so work already queued under another
			// priority is not queued twice.
			boolean existsElsewhere = hasWork(imageHandle, work);
			if (!existsElsewhere) {
				thread.addWork(imageHandle, work);
			} else {
			    logger.debug("Work already enqueued for handle: {}     Work: {}",
			        imageHandle, work);
			}
		}
	}

	/**
	 * Searches all queue threads until an equivalent work instance is found or no more threads remain.
	 * @param imageHandle
	 * @param work
	 * @return true if an equivalent work item is found.
	 */
	private boolean hasWork(IImageHandle imageHandle, ImageWork work) {
		boolean exists = false;
		for (ImageDataRetrievalQueueThread thread : this.threadsByPriority.values()) {
			// Stops at the first thread that reports an equivalent item.
			exists = thread.containsWork(imageHandle, work);
			if (exists) break;
		}
		return exists;
	}
	
	private ImageDataRetrievalQueueThread findThread(LoadImagePriority priority) {
	    // Uses the same exact-match-then-fallback lookup as addWork and returns null after logging
	    // when no thread qualifies.
	    ImageDataRetrievalQueueThread thread = this.threadsByPriority.get(priority);
        if (thread == null) {
            for (LoadImagePriority existing : this.threadsByPriority.keySet()) {
                if (priority == null || (existing != null && existing.getPriority() >= priority.getPriority())) {
                    thread = this.threadsByPriority.get(existing);
                }
            }
        }
        if (thread == null) {
            logger.warn("Failed to find an image retrieval thread for priority: {}", priority);
        }
        return thread;
	}

	public boolean cancelWork(IImageHandle imageHandle) {
		// The handle may sit in any priority's queue, so every thread is asked to cancel it.
		for (ImageDataRetrievalQueueThread queueThread : this.threadsByPriority.values()) {
			queueThread.cancelWork(imageHandle);
		}
		return false;
	}

}

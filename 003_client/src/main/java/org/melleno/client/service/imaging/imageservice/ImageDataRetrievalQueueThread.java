/*
 * Runs queued image work on one background thread and reports each finished result to a listener,
 * handling the newest request first. Callers add work with addWork, which drops a request when its
 * handle already has equal or broader compatible work queued or running. runImpl loops over
 * processNext, which takes the front unit, runs it with a fresh progress monitor, releases it,
 * then calls the listener and finish. One lock guards the pending list, the enqueued set and the
 * current unit and monitor, which cancelWork and stop requests use to drop queued units or cancel
 * the running one.
 */
package org.melleno.client.service.imaging.imageservice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.melleno.client.common.LoggingProgressMonitor;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGCanceledException;
import org.melleno.client.common.PGThreadBase;
import org.melleno.client.common.ProgressMonitorHelper;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.imageservice.work.ImageWork;
import org.melleno.client.service.imaging.imageservice.work.LoadImageWork;
import org.melleno.client.service.imaging.imageservice.work.UpdateImageAfterEditWork;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;
import org.melleno.client.service.imaging.rw.load.parameter.LoadImageParameterHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This background thread processes queued requests for image data and
 * notifies a listener when each request has completed.
 */
public class ImageDataRetrievalQueueThread extends PGThreadBase {
	
	/**
	 * Resolved from the runtime class, so a subclass logs under its own name.
	 */
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Allows a thread to pause for longer if there's no work to do
	 */
	private static final long idleWaitMillis = 10 * 60 * 1000;
	
	/**
	 * Pending work; new units are added at the front and taken from the front.
	 */
	private List<WorkUnit> pendingUnits = new ArrayList<WorkUnit>();
	
	/**
	 * Every unit from addWork until releaseWorkUnit, including the one now running, so duplicate
	 * checks also match work in progress; pendingUnits only holds units not yet started.
	 */
	private Set<WorkUnit> enqueuedUnits = new HashSet<ImageDataRetrievalQueueThread.WorkUnit>();
	
	private IImageDataListener listener;
	
	/**
	 * Guards pendingUnits, enqueuedUnits, currentUnit and writes to currentMonitor; addWork and
	 * onRequestStopNotify notify it to wake the idle wait in processNext.
	 */
	private Object lock = new Object();
	
	private LoadImageParameterHelper parameterHelper = new LoadImageParameterHelper();
	
	/**
	 * Volatile because logStep and processNext read it outside the lock while cancelWork or a stop
	 * request may cancel or clear it.
	 */
	volatile private IProgressMonitor currentMonitor;
	/**
	 * Set only while a unit runs; cancelWork compares its handle to decide whether to cancel the
	 * monitor or just drop queued units.
	 */
	private WorkUnit currentUnit;
	
	/**
	 * Pairs an image handle with the work to run for it.
	 */
	static class WorkUnit {
	    
	    /**
	     * Together with work, decides equality, so two units match only when both handle and work
	     * are equal.
	     */
	    private IImageHandle imageHandle;
	    private ImageWork work;
	    
	    private ImageDataRetrievalQueueThread owner;

	    public WorkUnit(ImageDataRetrievalQueueThread owner, IImageHandle imageHandle, ImageWork work) {
	        this.imageHandle = imageHandle;
	        this.work = work;
	    }

	    public IImageHandle getImageHandle() {
	        return imageHandle;
	    }
	    
	    public ImageWork getWork() {
	        return work;
	    }



	    /**
	     * Combines both fields with the usual 31 multiplier; with handle hash h and work hash w it
	     * yields 31 * (31 + h) + w, and a null field adds 0, so two nulls give 961.
	     */
	    @Override
	    public int hashCode() {
	        final int prime = 31;
	        int result = 1;
	        result = prime * result + ((imageHandle == null) ? 0 : imageHandle.hashCode());
	        result = prime * result + ((work == null) ? 0 : work.hashCode());
	        return result;
	    }

        /**
         * Must stay consistent with hashCode, since enqueuedUnits.contains depends on both.
         */
        @Override
	    public boolean equals(Object obj) {
	        if (this == obj)
	            return true;
	        if (obj == null)
	            return false;
	        if (getClass() != obj.getClass())
	            return false;
	        WorkUnit other = (WorkUnit) obj;
	        if (imageHandle == null) {
	            if (other.imageHandle != null)
	                return false;
	        } else if (!imageHandle.equals(other.imageHandle))
	            return false;
	        if (work == null) {
	            if (other.work != null)
	                return false;
	        } else if (!work.equals(other.work))
	            return false;
	        return true;
	    }
	}
	
	/**
	 * 
	 * @param listener an object that will be notified by callback, 
	 * when an image data request has completed.
	 */
	public ImageDataRetrievalQueueThread(IImageDataListener listener) {
		this.listener = listener;
	}
	
	/**
	 * New units go to index 0 and processNext takes index 0, so the latest request runs before
	 * older ones.
	 */
	public void addWork(IImageHandle imageHandle, ImageWork work) {		
		PGAssert.assertNotNullParameter("imageHandle", imageHandle);
		PGAssert.assertNotNullParameter("work", work);
		
		synchronized (lock) {		    
		    WorkUnit unit = new WorkUnit(this, imageHandle, work);
			// Checked under the same lock as the insert, so two callers cannot both enqueue the
			// same work.
			if (!hasEquivalentWork(unit)) {
				pendingUnits.add(0, unit);
                enqueuedUnits.add(unit);
				lock.notifyAll();
			} else {
				logger.debug("image data retrieval work already enqueued. "
				        + "Image: " + imageHandle + "   Work: " + work.getClass());
			}
		}
	}
	
	/**
	 * Attempt to cancel the current background request for an image.
	 * @param imageHandle
	 * @return true if the work was not actively running, which can occur when the work was queued
	 * 		   in the pending queue. 
	 */
	public boolean cancelWork(IImageHandle imageHandle) {
		PGAssert.assertNotNullParameter("imageHandle", imageHandle);
		
		boolean removed = false;
		synchronized (lock) {
			// No running unit, or one for another handle: the request can be met by dropping
			// queued units alone, so true is returned.
			if (currentUnit == null || !imageHandle.equals(currentUnit.getImageHandle())) {
			    removed = true;
			    if (logger.isDebugEnabled()) {
			        logger.debug("Cancel requested for work on image handle " + imageHandle
                        + ". Removing from pending queue. "
                        + "Currently executing work [{}] on image handle {} did not match.",
                        currentUnit, currentUnit != null ? currentUnit.getImageHandle() : null);
                }
			} else if (currentMonitor != null) {
			    if (logger.isDebugEnabled()) {
                    logger.debug("Cancel requested for image handle {} for current work [{}]",
                            imageHandle, currentUnit);
                }
				// The running work only stops if it polls this monitor; removed stays false
				// because the work was already active.
				currentMonitor.setCanceled(true);
			}
			
			removeMatching(imageHandle, this.pendingUnits.iterator());
			// Dropping the running unit from enqueuedUnits too lets a new request for this handle
			// be queued while the canceled run winds down.
			removeMatching(imageHandle, this.enqueuedUnits.iterator());
		}		
		return removed;
	}
	
	/**
	 * Takes an iterator so one loop serves both the list and the set; it removes every unit for
	 * the handle, not only the first.
	 */
	private static void removeMatching(IImageHandle imageHandle, Iterator<WorkUnit> iterator) {
	    if (imageHandle == null) return;
	    
        while (iterator.hasNext()) {
            WorkUnit unit = null;
            unit = iterator.next();
            if (unit != null && imageHandle.equals(unit.getImageHandle())) {
                iterator.remove();
            }
        }
    }
	
	/**
	 * 
	 * @return the currently executing monitor, or null
	 */
	public IProgressMonitor getCurrentMonitor() {
        IProgressMonitor currentMonitor2;
        synchronized (lock) {
             currentMonitor2 = currentMonitor;
        }
        return currentMonitor2;
    }

    /**
     * Builds a throwaway unit only to reuse the duplicate and subsumption check; nothing is
     * queued.
     */
    public boolean containsWork(IImageHandle imageHandle, ImageWork work) {
        PGAssert.assertNotNullParameter("imageHandle", imageHandle);
        PGAssert.assertNotNullParameter("work", work);

        WorkUnit unit = new WorkUnit(this, imageHandle, work);
        return hasEquivalentWork(unit);
    }
	
    private boolean hasEquivalentWork(WorkUnit unit) {
        if (unit == null) return true;
        
        boolean match = false;
        synchronized (lock) {
            // Fast path for exact equality through the hash set; otherwise the loop below scans
            // units with an equal handle for broader compatible work.
            if (enqueuedUnits.contains(unit)) {
                match = true;
            } else if (unit != null) {
                for (WorkUnit existingUnit : this.enqueuedUnits) {
                    if (existingUnit != null && existingUnit.getImageHandle() != null
                            && existingUnit.getImageHandle().equals(unit.getImageHandle())) {
                        ImageWork existingWork = existingUnit.getWork();
                        ImageWork newWork = unit.getWork();
                        
                        boolean workSubsumed = isWorkSubsumed(
                                existingWork, newWork);
                        
                        if (workSubsumed) {
                            match = true;
                            break;
                        }
                    }
                }
            }
        }
        return match;
    }

    /**
     * True when both works are null, or when their types are compatible and the parameter helper
     * reports the first load parameter as a superset of the second; one null and one non-null
     * gives false.
     */
    private boolean isWorkSubsumed(
            ImageWork work1,
            ImageWork work2) {
        
        boolean workSubsumed = false;
        boolean workNull = work1 == null && work2 == null;
        if (workNull) {
            workSubsumed = true;
        } else if (work1 != null && work2 != null) {
            boolean workTypesCompatible = areWorkTypesCompatible(work1, work2);
            if (workTypesCompatible) {
                ILoadImageParameter parameter1 = work1.getLoadParameter();
                ILoadImageParameter parameter2 = work2.getLoadParameter();
                
                boolean isSuperset = parameterHelper.isSuperset(parameter1, parameter2);
                workSubsumed = isSuperset;
            }
        }
        return workSubsumed;
    }

    /**
     * Classes in either inheritance direction count as compatible; otherwise a pair is accepted
     * only when one side is an UpdateImageAfterEditWork and one a LoadImageWork. Two unrelated
     * classes, neither of those, give false.
     */
    private static boolean areWorkTypesCompatible(
            ImageWork work1,
            ImageWork work2) {
        
        boolean typesCompatible = false;
        boolean classesCompatible = work1.getClass().isAssignableFrom(work2.getClass())
                || work2.getClass().isAssignableFrom(work1.getClass());
        
        if (classesCompatible) {
            typesCompatible = true;
        } else if (work1 instanceof UpdateImageAfterEditWork
                || work2 instanceof UpdateImageAfterEditWork) {
            typesCompatible = work1 instanceof LoadImageWork
                || work2 instanceof LoadImageWork;
        }
        return typesCompatible;
    }
	
	/**
	 * Appends the first stack frame directly after the message with no separator; an empty stack
	 * trace leaves the message unchanged.
	 */
	private static String appendTopFrame(String message, Exception e) {
        String text = message;
        StackTraceElement[] stackTrace = e.getStackTrace();
        if (stackTrace != null && stackTrace.length > 0) {
        	text += stackTrace[0].toString();
        }
        return text;
    }
	
	/**
	 * Wraps the bare handle in ImageData so the listener still learns which image failed.
	 */
	private void notifyUnavailable(IImageHandle imageHandle, ILoadImageParameter request) {
		try {
			ImageData imageData = new ImageData(imageHandle);
			this.listener.onImageDataUnavailable(imageData, request);
		} catch (Exception e) {
			logger.error(IImageDataListener.class.getSimpleName() 
					+ " callback threw an exception: " + e, e);
		}
	}
	
	private void notifyAvailable(IImageData imageData, ILoadImageParameter request) {
		try {
			this.listener.onImageDataAvailable(imageData, request);
		} catch (Exception e) {
			logger.error(IImageDataListener.class.getSimpleName() 
					+ " callback threw an exception: " + e, e);
		}
	}

	@Override
	protected void onRequestStopNotify() {
		super.onRequestStopNotify();
		synchronized (lock) {			
			if (this.currentMonitor != null) {
				this.currentMonitor.setCanceled(true);
				this.currentMonitor = null;
			}
			lock.notifyAll();
		}
	}
	
	private void logStep(String message, ImageWork work, IImageHandle imageHandle) {
		if (logger.isInfoEnabled()) {
			if (this.currentMonitor != null && this.currentMonitor.isCanceled()) {
				logger.debug(message + " Handle: " + imageHandle + "   " + work);
				return;
			}
			logger.debug(message + " Handle: " + imageHandle + "   " + work);
		}
	}
	
	/**
	 * One helper is reused for every unit; each failure escaping processNext is caught so the
	 * thread keeps running until stopped.
	 */
	protected void runImpl() {
		final ProgressMonitorHelper helper = new ProgressMonitorHelper();
		while (!isStopRequested()) {
			try {
				processNext(helper);
			} catch (Throwable t) {
				if (!isStopRequested()) {
					try {
						synchronized (lock) {
							// Drops all queued work after an unexpected failure; enqueuedUnits is
							// left as it is.
							pendingUnits.clear();
						}
					} catch (Throwable t2) {
					}
				}
				try {
					logger.error("Uncaught exception in image data retrieval thread.", t);
				} catch (Throwable t2) { }
				try {
					// Waits on this object rather than lock, pausing up to 333 ms so a failure
					// that repeats does not spin the loop.
					synchronized (this) {
						if (!isStopRequested()) {
							this.wait(333);
						}
					}
				} catch (Throwable t2) { }
			}
		}
	}
	
	private void processNext(final ProgressMonitorHelper helper) {
		WorkUnit target = null;
		synchronized (lock) {
			if (!pendingUnits.isEmpty()) {
				target = pendingUnits.remove(0);
				currentUnit = target;
				if (target != null) {
					// Each unit gets a new monitor, so a cancel of earlier work never carries
					// over.
					this.currentMonitor = new LoggingProgressMonitor("" + target.getWork());
				}
			}
		}
		if (target != null) {
			boolean releasedTarget = false;
			ImageWork work = target.getWork();
			IImageHandle imageHandle = target.getImageHandle(); 
			try {				
				PGAssert.assertNotNull("target work cannot be null", work);
				logger.debug("Starting {} for {}", work, imageHandle);
				// Copied to a local because onRequestStopNotify or releaseWorkUnit may null the
				// field while the work runs.
				IProgressMonitor monitor = this.currentMonitor;
				work.run(monitor);
				// Released before the listener runs, so a callback that asks for the same work
				// again is queued rather than taken as a duplicate.
				releaseWorkUnit(target);
				releasedTarget = true;
				if (helper.isCanceled(monitor)) {
					logStep("Canceled run()", work, imageHandle);
				} else {
					logStep("Completed run()", work, imageHandle);
					IImageData imageData = work.getImageData();
					if (imageData == null) {
						notifyUnavailable(imageHandle, work.getLoadParameter());
					} else {
						notifyAvailable(imageData, work.getLoadParameter());
					}
					// Runs only on the not-canceled path, after the listener has seen the result.
					work.finish();
					logStep("Completed postRun()", work, imageHandle);
				}
			} catch (PGCanceledException e) {
				logger.debug("Canceled work {} for {}", work, imageHandle);
			} catch (Exception e) {
				String message = getClass() + " Failed to complete work: " + work
						+ "  For: " + imageHandle + " Cause: " + e;
				message = appendTopFrame(message, e);
				logger.error(message, e);
				// Any failure is reported as unavailable, so the listener hears back for each
				// failed request.
				notifyUnavailable(imageHandle, work.getLoadParameter());
			} finally {
				completeWork(work);
				if (!releasedTarget) {
					// Covers runs that threw before the release above, so the unit never stays in
					// enqueuedUnits and block later requests for it.
					releaseWorkUnit(target);
				}
			}
			
		} else {
			synchronized (lock) {				
				// Checked again under the lock because addWork may have queued a unit since the
				// first check.
				if (pendingUnits.isEmpty()) {
					try {
						// Bounded to idleWaitMillis, ten minutes (10 * 60 * 1000 ms), as a
						// fallback when no notify arrives.
						lock.wait(idleWaitMillis);
					} catch (InterruptedException e) {
						logger.warn(getLogMessagePrefix() + " interrupted.", e);
						// Clears the thread's interrupt flag so the next wait is not cut short at
						// once.
						Thread.interrupted();
					}
				}
			}
		}
	}
	
	/**
	 * Clears the current unit and monitor together so cancelWork and getCurrentMonitor never see a
	 * finished unit as running.
	 */
	private void releaseWorkUnit(WorkUnit unit) {
	    synchronized (lock) {
	        this.currentMonitor = null;
	        this.currentUnit = null;
	        this.enqueuedUnits.remove(unit);
        }
    }

    /**
     * Called from finally on every path, including cancel and failure; an error from clearStatus
     * is only logged.
     */
    private void completeWork(ImageWork work) {
	    try {
	        if (work == null) return;
	        work.clearStatus();
	    } catch (Exception e) {
	        try {
	            logger.warn("Failed to handle completion for work [{}]", work);
	        } catch (Exception e2) {}
	    }
	}
}

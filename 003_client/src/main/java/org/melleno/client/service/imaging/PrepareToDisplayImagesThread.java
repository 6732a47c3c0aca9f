/*
 * Background worker that walks a gallery from a start index and asks the thumbnail provider and
 * the image service to prepare each image for display. Every setter except setPaused updates its
 * field under lock, sets settingsChanged and notifies, which wakes the run loop and makes it begin
 * a fresh pass from the current start index. No pass runs until a start index has been set and the
 * thread is unpaused. Stopping cancels the prepare in flight, found through currentPrepareHandle
 * under handleLock, and wakes every wait on lock so the loops can see the stop request.
 */
package org.melleno.client.service.imaging;

import java.util.concurrent.locks.ReentrantLock;

import org.melleno.client.PGCore;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGThreadBase;
import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.thumbnail.IThumbnailProvider;
import org.melleno.client.service.imaging.imageservice.IImageService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrepareToDisplayImagesThread extends PGThreadBase {

  /**
   * Sentinel for "no start index set"; setStartFromImageIndex rejects negatives, so the field
   * holds this value only before the first call.
   */
  private static final int NO_INDEX = -1;

  private Logger logger = LoggerFactory.getLogger (getClass ());
  
  private IGalleryContentProvider galleryContentProvider;

  /**
   * Monitor guarding all settings fields; runImpl, waitWhilePaused and sleepBetweenPrepares wait
   * on it, and the setters notify it.
   */
  private Object lock = new Object ();

  private int startFromImageIndex = NO_INDEX;

  private int numImagesToPrepare;

  /** The delay, in milliseconds, between images prepares */
  private long delayBetweenImagePrepare;

  /**
   * Starts paused, so runImpl blocks in waitWhilePaused until setPaused(false) is called.
   */
  private boolean paused = true;

  /**
   * Cleared only by runImpl; while set it ends the current pass at its next check and causes the
   * next outer iteration to restart from the start index.
   */
  private boolean settingsChanged;

  /** Guards the handle currently being prepared */
  private ReentrantLock handleLock = new ReentrantLock ();

  /**
   * Non-null only while prepareImage is inside the image service call, so a stop request can
   * cancel that request.
   */
  private IImageHandle currentPrepareHandle;

  public PrepareToDisplayImagesThread (IGalleryContentProvider galleryContentProvider) {
    this.galleryContentProvider = galleryContentProvider;
  }

  public int getNumImagesToPrepare () {
    synchronized (lock) {
      return this.numImagesToPrepare;
    }
  }

  /**
   * Zero means no count limit: a pass then ends only at the gallery end, on returning to the start
   * index, or on a settings change.
   */
  public void setNumImagesToPrepare (int numImagesToPrepare) {
    PGAssert.assertTrue ("numImagesToPrepare must be >= 0", numImagesToPrepare >= 0);

    synchronized (lock) {
      this.numImagesToPrepare = numImagesToPrepare;
      this.settingsChanged = true;
      lock.notifyAll ();
    }
  }

  public int getStartFromImageIndex () {
    synchronized (lock) {
      return this.startFromImageIndex;
    }
  }

  /**
   * Setting the same index again still triggers a new pass, because settingsChanged is set even
   * when the index comparison in runImpl sees no change.
   */
  public void setStartFromImageIndex (int startFromImageIndex) {
    PGAssert.assertTrue ("startFromImageIndex must be >= 0", startFromImageIndex >= 0);

    synchronized (lock) {
      this.startFromImageIndex = startFromImageIndex;
      this.settingsChanged = true;
      lock.notifyAll ();
    }
  }

  public long getDelayBetweenImagePrepare () {
    synchronized (lock) {
      return this.delayBetweenImagePrepare;
    }
  }

  public void setDelayBetweenImagePrepare (long delayBetweenImagePrepare) {
    PGAssert.assertTrue ("delayBetweenImagePrepare must be >= 0", delayBetweenImagePrepare >= 0L);

    synchronized (lock) {
      this.delayBetweenImagePrepare = delayBetweenImagePrepare;
      this.settingsChanged = true;
      lock.notifyAll ();
    }
  }

  /**
   * @return the galleryContentProvider
   */
  public IGalleryContentProvider getGalleryContentProvider () {
    synchronized (lock) {
      return this.galleryContentProvider;
    }
  }

  /**
   * @param galleryContentProvider the galleryContentProvider to set
   */
  public void setGalleryContentProvider (IGalleryContentProvider galleryContentProvider) {
    synchronized (lock) {
      this.galleryContentProvider = galleryContentProvider;
      this.settingsChanged = true;
      lock.notifyAll ();
    }
  }

  public boolean isPaused () {
    synchronized (lock) {
      return this.paused;
    }
  }

  /** Pause this thread's preparing. You can still set configuration options - they will be held. */
  public void setPaused (boolean paused) {
    // Pausing is checked only at the top of the outer loop, so a pass already under way keeps
    // preparing images until it ends.
    synchronized (lock) {
      this.paused = paused;
      lock.notifyAll ();
    }
  }

  @Override
  protected void runImpl () {
    IGalleryContentProvider unsafeGalleryContentProvider;

    IImageService imageService = PGCore.getInstance ().getImageService ();

    int lastStartFromImageIndex = NO_INDEX;
    boolean startedFromBeginning;

    while (!isStopRequested ()) {
      synchronized (lock) {
        // isPaused re-enters the same monitor, and the wait inside waitWhilePaused releases it so
        // setters can still run while paused.
        if (isPaused ()) {
          waitWhilePaused ();
        }

        // If the start index is set or the thread requires re-initialisation
        startedFromBeginning = false;
        // Until a start index is set, this branch runs on every iteration but copies NO_INDEX
        // back, so startedFromBeginning stays false and no pass runs.
        if (lastStartFromImageIndex == NO_INDEX || lastStartFromImageIndex != this.startFromImageIndex) {

          lastStartFromImageIndex = this.startFromImageIndex;

          if (lastStartFromImageIndex != NO_INDEX) {
            startedFromBeginning = true;
          }
        }

        if (this.settingsChanged) {
          this.settingsChanged = false;
          if (lastStartFromImageIndex != NO_INDEX) {
            startedFromBeginning = true;
          }
        }

        // With nothing new, the thread waits up to 3 seconds or until a setter notifies, then the
        // outer loop rechecks; this iteration itself skips the pass.
        if (!startedFromBeginning) {
          try {
            // Nothing to do yet, wait for a change
            lock.wait (3000L);
          } catch (InterruptedException e) {
            // Let it go
          }
        }

        // Copied under the lock and used without it for the whole pass; replacing the provider
        // mid-pass only takes effect through the settingsChanged break.
        unsafeGalleryContentProvider = this.galleryContentProvider;
      }

      // Don't try to prepare images if we don't have a gallery to load from
      if (!startedFromBeginning || unsafeGalleryContentProvider == null) {
        continue;
      }
      PGAssert.assertTrue ("lastStartFromImageIndex != -1", lastStartFromImageIndex != -1);

      String logMsg;
      if (logger.isDebugEnabled ()) {
        logMsg = "Preparing " + this.numImagesToPrepare + " images from index " + lastStartFromImageIndex;
        logger.debug (logMsg);
      }

      int imageIndex = lastStartFromImageIndex;
      int numImagesPrepared = 0;

      while (!isStopRequested ()) {
        long lastPrepareCompleteTime = 0L;

        // A null handle is not prepared but still counts toward numImagesPrepared below.
        IImageHandle imageHandle = unsafeGalleryContentProvider.getImageHandle (imageIndex);
        if (imageHandle != null) {
          IThumbnailProvider thumbnailProvider = PGCore.getInstance ().getThumbnailProvider ();
          thumbnailProvider.prepareForDisplay (imageHandle);

          if (!imageService.isPreparedForDisplay (imageHandle)) {
            if (logger.isDebugEnabled ()) {
              logger.debug ("Requesting prepare for display for index: {}   handle: {}", imageIndex,
                  imageHandle);
            }

            prepareImage (imageHandle);

            lastPrepareCompleteTime = System.currentTimeMillis ();
          }
        }

        numImagesPrepared++;
        
        // Work out the next image index to prepare. We want to loop around the last image.
        int maxIndex = unsafeGalleryContentProvider.getNumImages ();
        // Guards an index at or past the current image count, which also ends the pass if the
        // gallery shrank.
        if (imageIndex >= maxIndex) {
          // The master thread asked to prepare more images than are in the gallery.
          // End right now as we've got all of them.
          break;
        } else {
          // Steps one image forward through the provider; if that stepping wraps around, the pass
          // stops once it is back at the start index, so no image is prepared twice in one pass.
          imageIndex = unsafeGalleryContentProvider.getImageIndex (imageIndex, 1);
          if (imageIndex == lastStartFromImageIndex) {
            // Back around to the end
            break;
          }
        }
        
        synchronized (lock) {
          // Example: with numImagesToPrepare 3 and start index 7, indices 7, 8 and 9 are counted
          // and the pass ends after the third.
          if (this.numImagesToPrepare != 0 && numImagesPrepared >= this.numImagesToPrepare) {
            // We've done enough
            break;
          } else if (this.settingsChanged) {
            // The settings for the thread have changed
            break;
          }
          // Wait out the remaining delay between prepares
          if (this.delayBetweenImagePrepare > 0L && lastPrepareCompleteTime > 0L) {
            // Example: delay 500 ms and the last prepare finished 200 ms ago gives a 300 ms sleep;
            // when nothing was prepared this iteration, lastPrepareCompleteTime is 0 and no sleep
            // happens.
            long timeSinceLastPrepared = System.currentTimeMillis () - lastPrepareCompleteTime;
            long sleepFor = this.delayBetweenImagePrepare - timeSinceLastPrepared;
            if (sleepFor > 0L) {
              sleepBetweenPrepares (sleepFor);
            }
          }
        }
      }
    }
  }

  /**
   * Publishes the handle before the blocking image service call so onRequestStopNotify can cancel
   * it from another thread, then clears it afterwards.
   */
  private void prepareImage (IImageHandle imageHandle) {

    handleLock.lock ();
    try {
      currentPrepareHandle = imageHandle;
    } finally {
      handleLock.unlock ();
    }

    IImageService imageService = PGCore.getInstance ().getImageService ();
    imageService.prepareForDisplay (imageHandle);

    handleLock.lock ();
    try {
      currentPrepareHandle = null;
    } finally {
      handleLock.unlock ();
    }
  }

  /** Cancels the handle currently be prepared, if it is currently being prepared */
  private void cancelCurrentPrepare () {
    IImageHandle imageHandle;

    handleLock.lock ();
    try {
      imageHandle = currentPrepareHandle;
      currentPrepareHandle = null;
    } finally {
      handleLock.unlock ();
    }

    if (imageHandle != null) {
      IImageService imageService = PGCore.getInstance ().getImageService ();
      imageService.cancelAllGetRequests (imageHandle);
    }
  }

  /**
   * Rechecks both conditions inside the monitor so a notify sent between the outer check and the
   * wait is not missed.
   */
  private void waitWhilePaused () {
    while (!isStopRequested () && isPaused ()) {
      synchronized (lock) {
        if (!isStopRequested () && isPaused ()) {
          try {
            lock.wait ();
          } catch (InterruptedException e) {
            // Let it go
          }
        }
      }
    }
  }

  /**
   * Called while runImpl holds lock; lock.wait releases it, so setters and stop requests can wake
   * the sleep early.
   */
  private void sleepBetweenPrepares (long delayBetweenPrepares) {
    PGAssert.assertTrue ("delay time must be > 0", delayBetweenPrepares > 0L);

    long sleepTimeStart = System.currentTimeMillis ();
    long numMillisecondsSleepRemaining = delayBetweenPrepares;

    while (!isStopRequested ()) {
      synchronized (lock) {

        // Leaving early returns to the inner loop, which prepares one more image before its own
        // settingsChanged check ends the pass.
        if (this.settingsChanged) {
          // Settings could have changed while we were running. Need to start the preparing again
          break;
        }
        try {
          lock.wait (numMillisecondsSleepRemaining);
        } catch (InterruptedException e) {
          // Let it go
        }
      }

      // Work out the remaining number of milliseconds to sleep
      long timeMillisecondsSlept = System.currentTimeMillis () - sleepTimeStart;
      numMillisecondsSleepRemaining -= timeMillisecondsSlept;
      if (numMillisecondsSleepRemaining <= 0L) {
        break;
      }
    }
  }

  /**
   * Takes and clears the handle under handleLock so the cancel targets the request in flight, then
   * notifies lock so every wait in this class wakes and sees the stop request.
   */
  @Override
  protected void onRequestStopNotify () {
    super.onRequestStopNotify ();

    // Cancel any pending prepare that is in progress
    IImageHandle imageHandle;

    handleLock.lock ();
    try {
      imageHandle = currentPrepareHandle;
      currentPrepareHandle = null;
    } finally {
      handleLock.unlock ();
    }

    if (imageHandle != null) {
      IImageService imageService = PGCore.getInstance ().getImageService ();
      imageService.cancelAllGetRequests (imageHandle);
    }

    synchronized (lock) {
      lock.notifyAll ();
    }
  }
}

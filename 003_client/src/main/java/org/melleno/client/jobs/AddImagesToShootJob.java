/*
 * Background job that moves a set of images into a shoot within one model transaction. runImpl
 * opens the transaction. addImagesToShoot looks up the shoot and each image, and adds every image
 * that is not already in that shoot. Any exception is stored in the exception field rather than
 * thrown, so that runImpl can report it as an INFO status. The job is padded so that it lasts at
 * least MIN_DURATION_MILLIS.
 */
package org.melleno.client.jobs;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.melleno.client.PGCore;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkVoid;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.IImageManager;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.shoot.IShoot;
import org.melleno.client.model.shoot.IShootManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddImagesToShootJob extends PGJob {

  Logger log = LoggerFactory.getLogger(getClass());

  long shootId;
  IImageHandle[] handles;
  /**
   * Set by addImagesToShoot when it fails and read afterwards by runImpl. It stays null when every
   * step succeeded.
   */
  Exception exception = null;

  private static final int MIN_DURATION_MILLIS = 500;


  public AddImagesToShootJob(long shootId, IImageHandle[] handles) {
    super("Moving images...");
    this.shootId = shootId;
    // Null or empty input becomes an empty array, so the loop later adds nothing instead of
    // failing.
    if (handles == null || handles.length <= 0) {
      this.handles = new IImageHandle[0];
    } else {
      this.handles = handles;
    }
  }

  @Override
  protected IStatus runImpl(IProgressMonitor monitor) {
    if (monitor != null) {
      monitor.beginTask("Moving images...", IProgressMonitor.UNKNOWN);
    }

    long start = System.currentTimeMillis();
    // addImagesToShoot catches its own exceptions, so doInTransaction sees no failure from this
    // work.
    PGCore.getInstance().getModel()
        .doInTransaction(new ITransactionalWorkVoid() {

      @Override
      public void doInTransaction(IModel model) {
        addImagesToShoot(shootId, handles);
      }
    });

    // Make the job last at least MIN_DURATION_MILLIS
    long duration = System.currentTimeMillis() - start;
    // For example, work that took 120 ms gives a delay of 380 ms, so the thread sleeps. Work that
    // took 600 ms gives -100, so there is no sleep.
    long delay = MIN_DURATION_MILLIS - duration;
    if (delay > 0) {
      try {
        Thread.sleep(delay);
      } catch (InterruptedException dontCare) {} // NOPMD
    }

    // The stored exception is returned as an INFO status rather than an error. This path returns
    // before monitor.done() is called.
    if (exception != null) {
      return new Status(IStatus.INFO, "org.melleno.client.core",
          "Exceptions when adding images to shoot " + shootId +
          ".  Cause is: " + exception, exception);
    }

    if (monitor != null) {
      monitor.done();
    }

    return Status.OK_STATUS;
  }

  /**
   * If the shoot is not found, nothing is added and no exception is recorded, so the job still
   * reports OK.
   */
  private void addImagesToShoot(long shootId2, IImageHandle[] handles2) {
    try {
      IShootManager shootManager = PGCore.getInstance().getModel().getShootManager();
      IShoot shoot = shootManager.findShoot(shootId2);
      if (shoot == null) {
        return;
      }
      IImageManager imageManager = PGCore.getInstance().getModel().getImageManager();
      int count = handles2.length;
      for (int iii = 0; iii < count; ++iii) {
        IImage image = imageManager.findImage(handles2[iii]);
        // Handles with no image are skipped. An image that currently belongs to a different shoot
        // is added to this one.
        if (image != null && isNotInShoot(image, shootId2)) {
          shoot.addImage(image);
        }
      }
    } catch (Exception e) {
      exception = e;
      log.error("Exceptions when adding images to shoot " + shootId2 +
          ".  Cause is: " + e, e);
    }
  }

  /**
   * An image with no shoot counts as not in the shoot. Otherwise the ids are compared.
   */
  private static boolean isNotInShoot(IImage image, long shootId) {
    boolean notInShoot = (image.getShoot() == null ||
                          image.getShoot().getId() != shootId);
    return notInShoot;
  }
}

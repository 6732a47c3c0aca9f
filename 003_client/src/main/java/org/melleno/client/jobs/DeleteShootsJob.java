/*
 * Job that deletes shoots by id, one model transaction per id, and ticks the monitor once for each
 * list entry. Null ids are skipped but still counted, and ids with no shoot are ignored. The first
 * failure stops the loop by throwing PGException, which leaves the ids already handled in their
 * own earlier transactions.
 */
package org.melleno.client.jobs;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.melleno.client.PGCore;
import org.melleno.client.common.PGException;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkVoid;
import org.melleno.client.model.shoot.IShoot;
import org.melleno.client.model.shoot.IShootManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteShootsJob
extends PGJob {

  private Logger log = LoggerFactory.getLogger(getClass());

  private List<Long> shootIds;


  public DeleteShootsJob(List<Long> shootIds) {
    super("Deleting albums...");
    this.shootIds = shootIds;
  }


  @Override
  protected IStatus runImpl(IProgressMonitor monitor) {
    // A null or empty list returns OK without calling beginTask.
    if (shootIds == null || shootIds.size() == 0) {
      if (monitor != null) {
        monitor.done();
      }
      return Status.OK_STATUS;
    }

    if (monitor != null) {
      // Total work equals the list size, which matches one worked(1) call per entry, null entries
      // included.
      monitor.beginTask("Deleting album(s)...", shootIds.size());
    }
    deleteShoots(monitor);
    if (monitor != null) {
      monitor.done();
    }
    return Status.OK_STATUS;
  }


  private void deleteShoots(IProgressMonitor monitor) {
    log.debug("Deleting " + shootIds.size() + " albums and their children.");

    for (final Long id : shootIds) {
      try {
        if (id != null) {
          PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkVoid() {
          @Override
          public void doInTransaction(IModel model) {
              deleteShoot(model, id);
            }
          });
        }
      } catch (Exception e) {
       // Wrapping and rethrowing ends the loop, so later ids are not attempted and runImpl never
       // reaches monitor.done().
       throw new PGException("Failed to delete album: " + id + " Cause: " + e, e);
      }
      if (monitor != null) {
        monitor.worked(1);
      }
    }
  }


  /**
   * An id with no matching shoot is ignored.
   */
  private static void deleteShoot(IModel model, long id) {
    IShootManager shootManager = model.getShootManager();
    IShoot shoot = shootManager.findShoot(id);
    if (shoot != null) {
      shootManager.deleteShoot(shoot);
    }
  }
}

/*
 * Defers an image status update: the runnable captures an owner and a status when built and passes
 * that status to the owner's updateStatus when run.
 */
package org.melleno.client.ui.statusbar;

import org.melleno.client.service.imaging.imageservice.status.IImageStatus;

final class ImageStatusUpdateRunnable implements Runnable
  {
    private ImageStatusContributionItem owner;
    private final IImageStatus  status;

    ImageStatusUpdateRunnable(ImageStatusContributionItem owner, final IImageStatus status)
      {
        this.owner  = owner;
        this.status = status;
      }

    @Override
    public final void run()
      {
        owner.updateStatus(status);
      }
  }

/*
 * Lets the update listener show the apply-updates prompt. When run, it reaches the owner's
 * package-visible notification helper and asks it for that popup.
 */
package org.melleno.client.ui.update;

/*******************************************************************************************************
 * Shows the popup that offers to apply the installed updates.
 *******************************************************************************************************/
final class ApplyUpdatesRunnable implements Runnable
  {
    private AutoUpdateListener owner;

    ApplyUpdatesRunnable(AutoUpdateListener owner)
      {
        this.owner  = owner;
      }

    @Override
    public final void run()
      {
        owner.notificationHelper.applyUpdatesPopup();
      }
  }

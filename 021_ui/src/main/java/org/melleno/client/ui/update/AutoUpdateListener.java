/*
 * Reacts to the end of an update job by logging and notifying the user. An ERROR result shows a
 * failure popup with the job's message. FATAL_ERROR_MANUAL_INSTALL_REQUIRED shows a popup asking
 * for a manual reinstall. UPDATED runs the apply-updates prompt synchronously on the display
 * thread, and SKIPPED only logs. Any other status is ignored. Every popup goes through one shared
 * notification helper, whose close delay the constructor sets to zero.
 */
package org.melleno.client.ui.update;

import org.eclipse.swt.widgets.Display;
import org.melleno.client.ui.notification.NotificationPopupHelper;
import org.melleno.client.update.core.jobs.UpdateJob.UpdateFinishedListener;
import org.melleno.client.update.core.jobs.UpdateJob.UpdateStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AutoUpdateListener implements UpdateFinishedListener
  {
    private Logger logger = LoggerFactory.getLogger( this.getClass() );
    /**
     * This field is package-visible so ApplyUpdatesRunnable can reach the same helper.
     */
    NotificationPopupHelper     notificationHelper = new NotificationPopupHelper();

    /*******************************************************************************************************
     * Sets the close delay of the notifications to zero.
     *******************************************************************************************************/
    public  AutoUpdateListener()
      {
        notificationHelper.setEffectiveDelayClose(0);
      }

    @Override
    public final void updateFinished(final UpdateStatus resultCode, final String message)
      {
        if ( resultCode == UpdateStatus.ERROR)
          {
            logger.debug("Automatic Update: Error. " + message);
            showFailureNotification(message, true);
            return;
          }

        // This case means the rollback failed, so the message is wrapped in reinstall instructions
        // and passed with false to get the manual-update title.
        if ( resultCode == UpdateStatus.FATAL_ERROR_MANUAL_INSTALL_REQUIRED)
          {
            logger.debug("Automatic Update: Fatal Error. " + message);
            showFailureNotification("Update failed to roll back to your old version. " +
                                    "Please install Lumiview by downloading the latest version from www.lumiview.example.\n\n" +
                                    "Additional error information:\n" +
                                    message, false);
            return;
          }

        if ( resultCode == UpdateStatus.UPDATED)
          {
            logger.debug("Automatic Update: Success. Downloaded and installed updates");
            applyUpdatesOnUiThread();
            return;
          }

        if (resultCode == UpdateStatus.SKIPPED)
          {
            logger.debug("Automatic Update: No new updates found.");
            return;
          }
      }

    private void applyUpdatesOnUiThread()
      {
        Display     display = Display.getDefault();
        // syncExec blocks the job's thread until the runnable has finished on the SWT UI thread,
        // where widgets have to be created.
        display.syncExec(new ApplyUpdatesRunnable(this));
      }

    private void showFailureNotification(String message, boolean isRollBackSuccessful)
      {
        // The flag only chooses the title and the warning text, and both branches show the same
        // message.
        if (isRollBackSuccessful == true)
          {
            logger.warn("Automatic Update Failed.  Cause is: {}", message);
            notificationHelper.simpleNotificationPopup("Automatic Update Failed", message);
          }
        else
          {
            logger.warn("Automatic Update Failed - Manual Update Required.  Cause is: {}", message);
            notificationHelper.simpleNotificationPopup("Automatic Update Failed - Manual Update Required", message);
          }
      }
  }

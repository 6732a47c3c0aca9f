/*
 * Shows a notification popup for Eclipse statuses reported with the SHOW or BLOCK style and
 * ignores all other statuses. The popup text is a fixed fatal-error line, followed by the status
 * message and then its exception's message, each added only when present.
 */
package org.melleno.client.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.statushandlers.AbstractStatusHandler;
import org.eclipse.ui.statushandlers.StatusAdapter;
import org.eclipse.ui.statushandlers.StatusManager;
import org.melleno.client.ui.notification.NotificationPopupHelper;

public class PGStatusHandler extends AbstractStatusHandler
{

  @Override
  public void handle(StatusAdapter statusAdapter, int style)
  {
    // Each flag is tested by masking. A style of SHOW combined with LOG passes, while LOG alone
    // fails both tests and returns.
    boolean fatal = ((style & StatusManager.SHOW) == StatusManager.SHOW);
    if (!fatal) {
      fatal = ((style & StatusManager.BLOCK) == StatusManager.BLOCK);
    }
    if (!fatal) {
      // Ignore statuses that are neither shown nor blocking
      return;
    }
    
    NotificationPopupHelper notificationPopupHelper = new NotificationPopupHelper();
    String subject = "Error";
    StringBuffer text = new StringBuffer();
    
    text.append("A fatal error has occurred.\n");
    
    // Message
    IStatus status = null;
    // A null adapter, status or message only shortens the text, and the popup still shows the
    // opening line.
    if (statusAdapter != null) {
      status = statusAdapter.getStatus();
    }
    if (status != null) {
      if (status.getMessage() != null) {
        text.append(status.getMessage());
        text.append("\n");
      }
      if (status.getException() != null && status.getException().getMessage() != null) {
        text.append(status.getException().getMessage());
      }
    }
    notificationPopupHelper.simpleNotificationPopup(subject, text.toString());
    
  }

}

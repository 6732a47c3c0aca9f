/*
 * Shows a notification popup that asks whether to restart and apply downloaded updates. It offers
 * Yes and No buttons, with Yes (index 0) as the default. Pressing Yes closes the popup and
 * restarts the workbench, and every button press then goes on to the base-class handling.
 */
package org.melleno.client.ui.update;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.melleno.client.ui.infrastructure.notification.MessageNotificationPopup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ApplyUpdatesPopup extends MessageNotificationPopup
  {
    private Logger logger = LoggerFactory.getLogger( this.getClass() );

    private static final String TITLE   = "New Updates Available";
    private static final String MESSAGE = "New updates to Lumiview are available. Do you wish to restart now and apply the updates?";
    private static final String[] BUTTONS = new String[] { "Yes", "No" };

    public ApplyUpdatesPopup(Display display)
      {
        super(display, TITLE, MESSAGE, BUTTONS, 0);
        setDelayClose(0);
      }

    @Override
    protected final void buttonPressed(int buttonId)
      {
        if (buttonId == 0)
          {
            restartWorkbench();
          }
        super.buttonPressed(buttonId);
      }

    private void restartWorkbench()
      {
        // The return code 0 is set before closing, so the popup reports the Yes choice.
        setReturnCode(0);
        close();
        logger.debug("Restarting workbench to apply detected updates...");
        PlatformUI.getWorkbench().restart();
      }
  }

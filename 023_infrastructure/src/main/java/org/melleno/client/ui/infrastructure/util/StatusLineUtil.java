package org.melleno.client.ui.infrastructure.util;

import org.eclipse.ui.IViewSite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * StatusLineUtil provides utility methods for the status line at the bottom of the viewer that one
 * can see at the bottom of any Eclipse based application.
 */
public class StatusLineUtil
{
    private static Logger logger = LoggerFactory.getLogger(StatusLineUtil.class);


    private StatusLineUtil()
    {
        // This class should never be instantiated.
    }

    /**
     * Set the message that is displayed in the status line.
     */
    public static void updateStatusLine(IViewSite site, String message)
    {
        if (site != null && site.getActionBars() != null
            && site.getActionBars().getStatusLineManager() != null)
        {
            if (message == null)
            {
                message = "";
            }

            logger.debug("Set status line message: {}", message);

            site.getActionBars().getStatusLineManager().setMessage(message);
        }

    }
}

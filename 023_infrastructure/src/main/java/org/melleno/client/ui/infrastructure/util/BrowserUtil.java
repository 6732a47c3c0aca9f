/*
 * Opens a URL string in the Eclipse workbench's external web browser, logging failures instead of
 * throwing them.
 */
package org.melleno.client.ui.infrastructure.util;

import java.net.URL;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Browser utility.
 */
public class BrowserUtil
{
    private static Logger logger = LoggerFactory.getLogger(BrowserUtil.class);

    private BrowserUtil()
    {
        // nop
    }

    public static void openLink(String url_)
    {
        IWorkbenchBrowserSupport b = PlatformUI.getWorkbench().getBrowserSupport();
        // A malformed URL or a browser failure is caught here and only logged; fetching the
        // browser support above is outside the try.
        try
        {
            IWebBrowser singleton = b.getExternalBrowser();
            singleton.openURL(new URL(url_));
        }
        catch (Exception e)
        {
            logger.error("Exception while opening a web browser. Cause: " + e, e);
        }
    }
}

package org.melleno.client.ui.accounts;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog window that hosts a web browser that retrieves the specified URL.
 */
public class AccountWebAuthBrowserWindow extends Window {
    Logger logger = LoggerFactory.getLogger(getClass());

    private Composite container;
    Text addressText;
    private Browser browser;

    private String title;
    private String initialUrl;
    private Point initialSize;

    String url; // The latest URL retrieved in the web browser control
    IAutoCloseTrigger autoCloseTrigger; // The trigger for auto closing the browser window

    public AccountWebAuthBrowserWindow(Shell shell, String title) {
        super(shell);
        this.title = title;
        setShellStyle(SWT.PRIMARY_MODAL | SWT.CLOSE | SWT.RESIZE);
        setBlockOnOpen(true);
    }

    /**
     * Sets the initial URL for the web browser.
     */
    public void setInitialUrl(String initialUrl) {
        this.initialUrl = initialUrl;
    }

    /**
     * Sets the initial size of the browser window.
     */
    public void setInitialSize(Point initialSize) {
        this.initialSize = initialSize;
    }

    /**
     * Returns the initial size of the browser window.
     */
    public Point getInitialSize() {
        return initialSize;
    }

    public void setAutoCloseTrigger(IAutoCloseTrigger autoCloseTrigger) {
        this.autoCloseTrigger = autoCloseTrigger;
    }

    /**
     * Returns the latest URL retrieved in the web browser.
     */
    public String getUrl() {
        return url;
    }

    @Override
    protected Control createContents(Composite parent) {
        if (title != null) {
            getShell().setText(title);
        }

        container = new Composite(parent, SWT.NONE);
        GridData data = new GridData(GridData.FILL_BOTH);
        container.setLayoutData(data);
        GridLayout layout = new GridLayout(3, false);
        container.setLayout(layout);

        Label l = new Label(container, SWT.NONE);
        l.setText("Address");
        addressText = new Text(container, SWT.NO_FOCUS | SWT.BORDER | SWT.READ_ONLY);
        GridData gd2 = new GridData();
        gd2.horizontalSpan = 2;
        gd2.horizontalAlignment = GridData.FILL;
        gd2.grabExcessHorizontalSpace = true;
        addressText.setLayoutData(gd2);

        try {
            browser = new Browser(container, SWT.BORDER);
            browser.setFocus();
        } catch (SWTError e) {
            System.out.println("Could not instantiate Browser: " + e.getMessage());
            return container;
        }
        GridData gd = new GridData();
        gd.horizontalSpan = 3;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        browser.setLayoutData(gd);
        browser.addLocationListener(new AutoCloseLocationListener());

        return container;
    }

    @Override
    public int open() {
        if (browser == null) {
            throw new IllegalStateException("Must call create() prior to open().");
        }
        browser.setUrl(initialUrl);
        int r = super.open();
        return r;
    }

    /**
     * Trigger for auto closing the browser window and retrieving the URL being viewed.
     */
    public interface IAutoCloseTrigger {
        /**
         * Notified about an upcoming location change of the top frame. Returning true stops the location change
         * inside the web browser control and closes the browser window after a short delay.
         */
        boolean shouldCloseOnUrlChanging(String url);

        /**
         * Notified after the web browser control changed the top frame to the provided URL. Returning true closes
         * the browser window after a short delay.
         */
        boolean shouldCloseOnUrlChanged(String url);
    }

    private class AutoCloseLocationListener extends LocationAdapter {
        private boolean autoClosing; // Whether the timer for auto closing the browser and window has kicked off/scheduled

        @Override
        public void changing(LocationEvent event) {
            logger.debug("Browser URL is changING: top frame = [ {} ], url = [ {} ].", event.top, event.location);

            // ignore changING events happening after auto-closing is already kicked off
            if (autoClosing) {
                logger.debug("Already auto-closing the browser, ignoring the changING event.");
                return;
            }
            // we currently only care about auto-closing on top-level webpage URLs
            else if (!event.top) {
                return;
            }

            url = event.location;
            addressText.setText(url);

            if (autoCloseTrigger == null) return;

            if (!autoCloseTrigger.shouldCloseOnUrlChanging(url)) return;

            // set the auto-close timer
            autoClosing = true;
            Display.getCurrent().timerExec(300, new Runnable() {
                @Override
                public void run() {
                    logger.debug("Auto-closing the window containing the web browser control.");
                    close();
                }});
            event.doit = false;
        }

        @Override
        public void changed(LocationEvent event) {
            logger.debug("Browser URL is changED: top frame = [ {} ], url = [ {} ].", event.top, event.location);

            // ignore changED events happening after auto-closing is already kicked off
            if (autoClosing) {
                logger.debug("Already auto-closing the browser, ignoring the changED event.");
                return;
            } else if (!event.top) {
                return;
            }

            url = event.location;
            addressText.setText(url);

            if (autoCloseTrigger == null) return;

            if (!autoCloseTrigger.shouldCloseOnUrlChanged(url)) return;

            // set the auto-close timer
            autoClosing = true;
            Display.getCurrent().timerExec(300, new Runnable() {
                @Override
                public void run() {
                    logger.debug("Auto-closing the window containing the web browser control.");
                    close();
                }});
        }
    }
}

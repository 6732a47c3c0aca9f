/*
 * Runs a caller-supplied connection check inside a cancellable JFace progress dialog, then reports
 * the outcome in an information or warning message box. The check object is used twice:
 * check(monitor) runs while the progress dialog is open, and getFailureCause() is read afterwards
 * to decide the outcome, so the check must keep its result between the two calls. Two flags
 * control whether each message box appears, and overridable getters build the titles and texts.
 */
package org.melleno.client.ui.dialogs;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A dialog to check connections.
 */
public class ConnectionCheckDialog {

    private Logger log = LoggerFactory.getLogger(getClass());

    private Shell shell;

    private IConnectionCheck connectionCheck;

    /**
     * Both display flags default to true, so either outcome shows a message box unless it is
     * turned off.
     */
    private boolean showDialogOnSuccess = true;

    private boolean showDialogOnFailure = true;

    private String siteInfo;

    private String siteUsername;

    private String serviceName;

    public interface IConnectionCheck {

        /** Return <code>null</code> when connection succeeds */
        public abstract String getFailureCause();

        /**
         * Called on a forked, non-UI thread by the progress dialog, so it must record any failure
         * for a later getFailureCause() call.
         */
        public abstract void check(IProgressMonitor monitor);
    }

    public ConnectionCheckDialog(Shell shell, String serviceName, String siteInfo, String siteUsername, IConnectionCheck connCheck) {
        this.shell = shell;
        this.serviceName = serviceName;
        this.siteInfo = siteInfo;
        this.siteUsername = siteUsername;
        this.connectionCheck = connCheck;
    }

    /**
     * siteInfo and siteUsername stay null here until their setters are called, and string
     * concatenation then puts "null" into the default messages.
     */
    public ConnectionCheckDialog(Shell shell, String serviceName, IConnectionCheck connCheck) {
        this.shell = shell;
        this.connectionCheck = connCheck;
        this.serviceName = serviceName;
    }

    public boolean isShowDialogOnSuccess() {
        return showDialogOnSuccess;
    }

    public void setShowDialogOnSuccess(boolean showDialogOnSuccess) {
        this.showDialogOnSuccess = showDialogOnSuccess;
    }

    public boolean isShowDialogOnFailure() {
        return showDialogOnFailure;
    }

    public void setShowDialogOnFailure(boolean showDialogOnFailure) {
        this.showDialogOnFailure = showDialogOnFailure;
    }

    protected Shell getShell() {
        return shell;
    }

    public String getSiteInfo() {
        return siteInfo;
    }

    public void setSiteInfo(String siteInfo) {
        this.siteInfo = siteInfo;
    }

    public String getSiteUsername() {
        return siteUsername;
    }

    public void setSiteUsername(String siteUserName) {
        this.siteUsername = siteUserName;
    }

    protected String getServiceName() {
        return serviceName;
    }

    protected void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    protected IConnectionCheck getConnectionCheck() {
        return connectionCheck;
    }

    protected void setConnectionCheck(IConnectionCheck connectionCheck) {
        this.connectionCheck = connectionCheck;
    }

    protected String getSuccessTitle() {
        return getServiceName() + " Connection Success";
    }

    protected String getSuccessMessage() {
        return "Successfully connected to " + getSiteInfo();
    }

    protected String getFailureTitle() {
        return getServiceName() + " Connection Failure";
    }

    protected String getFailureMessage() {
        return "Failed to connect as " + getSiteUsername() + "  to " + getSiteInfo() + "\n\n" + "Cause: "
                + connectionCheck.getFailureCause();
    }

    /**
     * Default handling prints the stack trace and logs at debug level; the failure message box is
     * still shown afterwards if enabled.
     */
    protected void handleDialogRunFailure(Exception e) {
        e.printStackTrace();
        log.debug("Failed to check connection: " + e);
    }

    /**
     * Returns null and shows nothing when no check is set; otherwise blocks until the check and
     * any message box are done, then returns the progress dialog's monitor.
     */
    public IProgressMonitor openConnectionCheckDialog() {
        if (getConnectionCheck() == null) {
            return null;
        }

        final ProgressMonitorDialog pmd = new ProgressMonitorDialog(getShell());
        boolean runFailed = false;
        try {
            // fork=true runs the check off the UI thread, and cancelable=true enables the Cancel
            // button; the call blocks until the runnable returns, and its checked exceptions reach
            // the catch below.
            pmd.run(true, true, new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor monitor) {
                    getConnectionCheck().check(monitor);
                }
            });
        } catch (Exception e) {
            runFailed = true;
            handleDialogRunFailure(e);
        }

        // Success needs both conditions: a run that threw goes to the warning branch even if
        // getFailureCause() returns null.
        if (!runFailed && getConnectionCheck().getFailureCause() == null) {
            if (isShowDialogOnSuccess()) {
                MessageDialog.openInformation(getShell(), getSuccessTitle(), getSuccessMessage());
            }
        } else {
            if (isShowDialogOnFailure()) {
                MessageDialog.openWarning(getShell(), getFailureTitle(), getFailureMessage());
            }
        }
        return pmd.getProgressMonitor();
    }
}

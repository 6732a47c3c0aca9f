/*
 * Implements the workbench window action that publishes the selected thumbnails to Facebook. The
 * workbench calls init, which captures the parent shell and creates the site manager.
 * selectionChanged keeps the latest thumbnail selection and enables the action only when that
 * selection is non-empty. run checks network connectivity and resolves an account: it uses the
 * only account, creates one when none exist, or lets the user pick among several. It turns that
 * account into credentials and a site, then opens the publisher wizard. When the wizard finishes
 * with OK, a FacebookPublishJob is built from the wizard's job spec, registered for change
 * notifications and scheduled.
 */
package org.melleno.client.service.publishing.facebook.ui.actions;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.melleno.client.model.credentials.ICredentials;
import org.melleno.client.service.publishing.facebook.core.job.FacebookPublishJob;
import org.melleno.client.service.publishing.facebook.core.site.FacebookSiteManager;
import org.melleno.client.service.publishing.facebook.core.site.IFacebookSite;
import org.melleno.client.service.publishing.facebook.ui.FacebookAccountService;
import org.melleno.client.service.publishing.facebook.ui.wizards.FacebookPublisherWizard;
import org.melleno.client.service.publishing.ui.PublishJobNotificationUtil;
import org.melleno.client.ui.accounts.AccountAdapter;
import org.melleno.client.ui.accounts.AccountPickerDialog;
import org.melleno.client.ui.accounts.IAccount;
import org.melleno.client.ui.dialogs.NetworkConnectivityDialog;
import org.melleno.client.ui.dialogs.NetworkConnectivityDialog$IConnectivityChecker;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the Publish Images action.
 * 
 */
public class PublishImagesToFacebookActionDelegate implements IWorkbenchWindowActionDelegate {
    private Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Identifier string equal to this class's fully qualified name.
     */
    public static final String ID = "org.melleno.client.service.publishing.facebook.ui.actions.PublishImagesToFacebookActionDelegate";

    /**
     * Latest thumbnail selection passed to selectionChanged; it stays null until one arrives, and
     * selections of other types leave it unchanged.
     */
    private IThumbnailPartSelection selection;
    /**
     * parentShell and facebookSiteManager are set only in init, so run and openSiteDialog rely on
     * init having been called first.
     */
    private Shell parentShell;
    private FacebookSiteManager facebookSiteManager;

    public PublishImagesToFacebookActionDelegate() {
        log.trace("Instantiated");
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    @Override
    public void init(IWorkbenchWindow window) {
        log.trace("Initialized");
        parentShell = window.getShell();
        facebookSiteManager = new FacebookSiteManager();
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    @Override
    public void dispose() {
        // not implemented
    }

    /**
     * Returns the Facebook site selected by the user. 
     * 
     * @return an IFacebookSite modeling the site, or null if the user did not select a site (e.g. user cancels).
     */
    private IFacebookSite openSiteDialog() {
        // check connectivity
        NetworkConnectivityDialog$IConnectivityChecker connectivityChecker = NetworkConnectivityDialog.createDefaultConnectivityChecker();
        // The dialog appears only when the first check fails; closing it with anything other than
        // OK abandons publishing.
        if (connectivityChecker.checkConnectivity() == false) {
            NetworkConnectivityDialog connectivityDialog = new NetworkConnectivityDialog(this.parentShell, connectivityChecker);
            if (connectivityDialog.open() != Window.OK) {
                return null;
            }
        }

        FacebookAccountService accountService = new FacebookAccountService();
        IAccount account = null;

        List<IAccount> accounts = accountService.listAccounts();
        // A single stored account is used without asking the user.
        if (accounts.size() == 1) {
            // only one account
            account = accounts.get(0);
        } else if (accounts.size() == 0) {
            // no accounts
            account = accountService.createAccount();
            // Creation runs the browser sign-in; a cancelled or failed sign-in returns null and
            // stops here.
            if (account == null) {
                return null;
            }
        } else {
            // more than one account
            AccountPickerDialog dialog = new AccountPickerDialog(this.parentShell, accountService);
            // With two or more accounts the user must choose one; cancelling the picker stops
            // here.
            if (dialog.open() != Window.OK) {
                return null;
            }
            account = dialog.getSelectedAccount();
        }

        AccountAdapter accountAdapater = new AccountAdapter();
        // The account is adapted to credentials so the site manager can build a site from it;
        // createSite's result is returned as is, and run treats a null result as a cancellation.
        ICredentials creds = accountAdapater.toCredentials(account);
        IFacebookSite selectedSite = facebookSiteManager.createSite(creds);
        return selectedSite;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    @Override
    public void run(IAction action) {
        log.trace("Run with selection [ {} ]", this.selection);

        // Nothing happens without a non-empty thumbnail selection, and this check comes before any
        // connectivity check or dialog.
        if (selection == null || selection.isEmpty()) {
            return;
        }

        IFacebookSite site = openSiteDialog();
        if (site == null) {
            log.debug("Facebook site processing failed or site selection was canceled by user. Canceling publishing.");
            return;
        }

        // pass site to the wizard
        FacebookPublisherWizard wizard = new FacebookPublisherWizard(selection.toArrayTyped(), site);
        WizardDialog dialog = new WizardDialog(this.parentShell, wizard);
        if (dialog.open() == WizardDialog.OK) {
            FacebookPublishJob job = new FacebookPublishJob(wizard.getPublishJobSpec());
            // register the job for publish job change notifications
            PublishJobNotificationUtil publishJobUtil = new PublishJobNotificationUtil();
            // The listener is registered before the job is scheduled, so notifications are in
            // place from the job's start.
            publishJobUtil.addPublishJobChangeListener(job);
            job.scheduleWithTracking();
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     *      org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        log.trace("Selections changed on action [ {} ], selection [ {} ]", action, selection);

        // Other selection types are ignored, so both the stored selection and the action's enabled
        // state stay as they were.
        if (selection instanceof IThumbnailPartSelection) {
            this.selection = (IThumbnailPartSelection) selection;
            action.setEnabled(!selection.isEmpty());
        }
    }
}

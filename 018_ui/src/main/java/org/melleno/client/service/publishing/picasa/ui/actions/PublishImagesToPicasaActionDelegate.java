/*
 * Publishes the thumbnails selected in the workbench to Picasa Web. selectionChanged keeps the
 * latest thumbnail selection and enables or disables the action; run then checks network
 * connectivity, resolves one account into a site, shows the publisher wizard for the selected
 * images and, if the wizard finishes, schedules a publish job with change notifications. init must
 * run before run, since it supplies the parent shell and the site manager.
 */
package org.melleno.client.service.publishing.picasa.ui.actions;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.melleno.client.model.credentials.ICredentials;
import org.melleno.client.service.publishing.picasa.core.job.PicasaPublishJob;
import org.melleno.client.service.publishing.picasa.core.site.IPicasaSite;
import org.melleno.client.service.publishing.picasa.core.site.PicasaSiteManager;
import org.melleno.client.service.publishing.picasa.ui.PicasaAccountService;
import org.melleno.client.service.publishing.picasa.ui.wizards.PicasaPublisherWizard;
import org.melleno.client.service.publishing.ui.PublishJobNotificationUtil;
import org.melleno.client.ui.accounts.AccountAdapter;
import org.melleno.client.ui.accounts.AccountPickerDialog;
import org.melleno.client.ui.accounts.IAccount;
import org.melleno.client.ui.dialogs.NetworkConnectivityDialog;
import org.melleno.client.ui.dialogs.NetworkConnectivityDialog$IConnectivityChecker;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PublishImagesToPicasaActionDelegate implements
		IWorkbenchWindowActionDelegate {

	private Logger log = LoggerFactory.getLogger(this.getClass());

	public static final String ID = "org.melleno.client.service.publishing.picasa.ui.actions.PublishImagesToPicasaActionDelegate";

	/**
	 * Last thumbnail selection seen; stays null until one arrives, and selections of other types
	 * leave it unchanged.
	 */
	private IThumbnailPartSelection selection;

	private Shell parentShell;

	private PicasaSiteManager picasaSiteManager;

	public void init(IWorkbenchWindow window) {
		parentShell = window.getShell();
		picasaSiteManager = new PicasaSiteManager();
	}

	public void dispose() {
	}

	/**
	 * Returns null whenever the user backs out: the connectivity dialog is declined, creating a
	 * first account is cancelled, or the account picker is cancelled.
	 */
	private IPicasaSite openSiteDialog() {
		NetworkConnectivityDialog$IConnectivityChecker connectivityChecker = NetworkConnectivityDialog
				.createDefaultConnectivityChecker();
		if (!connectivityChecker.checkConnectivity()) {
			NetworkConnectivityDialog connectivityDialog = new NetworkConnectivityDialog(
					parentShell, connectivityChecker);
			if (connectivityDialog.open() != Dialog.OK) {
				return null;
			}
		}

		PicasaAccountService accountService = new PicasaAccountService();
		IAccount account = null;
		List<IAccount> accounts = accountService.listAccounts();
		// The number of stored accounts decides the path: exactly one is used without asking, none
		// prompts for a new account, which is saved as it is created, and two or more open a
		// picker.
		if (accounts.size() == 1) {
			account = accounts.get(0);
		} else if (accounts.size() == 0) {
			account = accountService.createAccount();
			if (account == null) {
				return null;
			}
		} else {
			AccountPickerDialog dialog = new AccountPickerDialog(parentShell,
					accountService);
			if (dialog.open() != Dialog.OK) {
				return null;
			}
			account = dialog.getSelectedAccount();
		}
		// The chosen account is turned into credentials, and the site built from them is the one
		// the wizard publishes to.
		AccountAdapter accountAdapater = new AccountAdapter();
		ICredentials creds = accountAdapater.toCredentials(account);
		IPicasaSite selectedSite = this.picasaSiteManager.createSite(creds);
		return selectedSite;
	}

	public void run(IAction action) {
		if (selection == null || selection.isEmpty()) {
			return;
		}

		IPicasaSite site = openSiteDialog();
		if (site == null) {
			log
					.debug("Picasa Web site processing failed or site selection was canceled by user. Canceling publishing.");
			return;
		}

		PicasaPublisherWizard wizard = new PicasaPublisherWizard(selection
				.toArrayTyped(), site);
		WizardDialog dialog = new WizardDialog(parentShell, wizard);

		// The listener is registered before the job is scheduled, so it is already in place when
		// the job starts.
		if (dialog.open() == Dialog.OK) {
			PicasaPublishJob job = new PicasaPublishJob(wizard
					.getPublishJobSpec());
			PublishJobNotificationUtil publishJobUtil = new PublishJobNotificationUtil();
			publishJobUtil.addPublishJobChangeListener(job);
			job.scheduleWithTracking();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IThumbnailPartSelection) {
			this.selection = (IThumbnailPartSelection) selection;
			action.setEnabled(!selection.isEmpty());
		}
	}

}

/*
 * Implements the "Publish to Flickr" workbench action. It tracks the thumbnail selection; on run
 * it checks network connectivity, resolves a Flickr account into an IFlickrSite, shows the
 * publishing wizard for the selected images and schedules a publish job built from the wizard's
 * result. init must run before run, because it supplies the parent shell and the site manager that
 * openSiteDialog uses. A cancel or failure at any of these steps ends the action without
 * publishing.
 */
package org.melleno.client.service.publishing.flickr.ui.actions;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.melleno.client.model.credentials.ICredentials;
import org.melleno.client.service.publishing.flickr.core.job.FlickrPublishJob;
import org.melleno.client.service.publishing.flickr.core.site.FlickrSiteManager;
import org.melleno.client.service.publishing.flickr.core.site.IFlickrSite;
import org.melleno.client.service.publishing.flickr.ui.FlickrAccountService;
import org.melleno.client.service.publishing.flickr.ui.wizards.FlickrPublisherWizard;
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
 * Action delegate class for 'Publish to Flickr' action
 */
public class PublishImagesToFlickrActionDelegate implements IWorkbenchWindowActionDelegate
{
	private Logger log = LoggerFactory.getLogger(getClass());
	public static final String ID = "org.melleno.client.service.publishing.flickr.ui.actions.PublishImagesToFlickrActionDelegate";
	
	/**
	 * Last thumbnail selection seen by selectionChanged; it stays null until one arrives, and run
	 * does nothing while it is null.
	 */
	private IThumbnailPartSelection selection;
	private Shell parentShell;
	
	private FlickrSiteManager flickrSiteManager;
	
	public void init(IWorkbenchWindow window) {
		parentShell = window.getShell();
		flickrSiteManager = new FlickrSiteManager();
	}
	
	public void dispose() {}

	/**
	 * Returns the site to publish to, or null if the user cancels a step or account creation
	 * fails.
	 */
	private IFlickrSite openSiteDialog() {
		final NetworkConnectivityDialog$IConnectivityChecker connectivityChecker = NetworkConnectivityDialog.createDefaultConnectivityChecker();
		boolean connected = connectivityChecker.checkConnectivity();		
		// When offline, the connectivity dialog gives the user a chance to reconnect; going on
		// requires it to close with OK.
		if(!connected) {
			//Open connectivity dialog
			NetworkConnectivityDialog connectivityDialog = new NetworkConnectivityDialog(parentShell, connectivityChecker);
			
			//Open the dialog. Return if canceled.
			if(connectivityDialog.open() != Window.OK) {
				return null;
			}
		}

		FlickrAccountService accountService = new FlickrAccountService();
		final IAccount account;
		List<IAccount> accounts = accountService.listAccounts();
		// The choice depends on how many accounts exist: exactly one is used without asking, none
		// starts account creation, and two or more open a picker.
		if(accounts.size() == 1) {
			account = accounts.get(0);
		}
		else if(accounts.size() == 0) {
			account = accountService.createAccount();
			if(account == null) { //Account creation failed or was canceled
				return null; 
			}
		}
		else {
			AccountPickerDialog dialog = new AccountPickerDialog(parentShell, accountService);
			if(dialog.open() != Dialog.OK) {
				return null;
			}
			account = dialog.getSelectedAccount();			
		}
			
		// The chosen account is turned into credentials, and the site manager builds the site that
		// is handed to the wizard from them.
		AccountAdapter accountAdapater = new AccountAdapter();
		ICredentials creds = accountAdapater.toCredentials(account);
		IFlickrSite selectedSite = flickrSiteManager.createSite(creds);
		
		return selectedSite;
	}

	/**
	 * Action invoked by the 'Publish to Flickr' option.
	 * Handles the connectivity check, account selection and the publishing wizard, then
	 * schedules the publishing job.
	 */
	public void run(IAction action) {
		// Stops when no thumbnail selection has arrived yet or when the selection holds no images.
		if (selection == null || selection.isEmpty())
			return ;
		
		final IFlickrSite site = openSiteDialog();
		if(site == null) {
			log.debug("Flickr site processing failed or site selection was canceled by user. Canceling publishing.");
			return;
		}
		
		FlickrPublisherWizard wizard = new FlickrPublisherWizard(selection.toArrayTyped(), site);
		WizardDialog dialog = new WizardDialog(parentShell, wizard);
		// The job spec exists only after the wizard finishes, so the job is created only on OK.
		if(dialog.open() == Dialog.OK) {			
			final FlickrPublishJob job = new FlickrPublishJob(wizard.getPublishJobSpec());
			PublishJobNotificationUtil publishJobUtil = new PublishJobNotificationUtil();
			// The listener is registered before scheduling so that notifications cover the job's
			// whole run.
			publishJobUtil.addPublishJobChangeListener(job);
			
			job.scheduleWithTracking();
		}
	}
	
	
	/**
	 * Remembers the current thumbnail selection and enables the action only when it is not empty.
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{		
		// Other selection types are ignored, which leaves the previous selection and the action's
		// enabled state as they were.
		if(selection instanceof IThumbnailPartSelection) {
			this.selection = (IThumbnailPartSelection) selection;
			action.setEnabled(!selection.isEmpty());
		}
	}
}

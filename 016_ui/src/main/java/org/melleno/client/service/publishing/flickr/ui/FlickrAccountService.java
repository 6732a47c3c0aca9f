/*
 * Registers Flickr as a publishing account provider and runs the web sign-in that turns a Flickr
 * login into a stored account. createAccount drives a FlickrPublisherService through init, auth
 * URL, a browser window, token retrieval and authentication, then builds an Account and hands it
 * to saveAccount. saveAccount and deleteAccount both write through the shared FlickrSiteManager,
 * and listAccounts reads accounts back by the core plugin id.
 */
package org.melleno.client.service.publishing.flickr.ui;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.melleno.client.service.publishing.flickr.core.FlickrPublisherService;
import org.melleno.client.service.publishing.flickr.core.site.FlickrSiteManager;
import org.melleno.client.ui.accounts.Account;
import org.melleno.client.ui.accounts.AccountServiceUtil;
import org.melleno.client.ui.accounts.AccountWebAuthBrowserWindow;
import org.melleno.client.ui.accounts.IAccount;
import org.melleno.client.ui.accounts.IPublisherAccountService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides basic workflow for managing Flickr accounts. It can create, save, delete and list Flickr accounts.
 * Account names are set to Flickr login names.
 */
public class FlickrAccountService implements IPublisherAccountService {
	private Logger log = LoggerFactory.getLogger(getClass());
	private FlickrSiteManager siteManager = new FlickrSiteManager();
	
	/**
	 * Built once, when the class loads, from the running workbench's display, so the class can
	 * only be loaded while a workbench exists; every caller of getIcon shares this one image.
	 */
	private static final Image icon = new Image(PlatformUI.getWorkbench().getDisplay(), new ImageData(FlickrAccountService.class.getResourceAsStream("/icons/flickr.png")));
		
	public String getName() {
		return "Flickr";
	}
	
	public Image getIcon() {
		return icon;
	}
	
	@Override
	public IAccount createAccount() {
		try {
			FlickrPublisherService svc = new FlickrPublisherService();
			svc.init();
			String authUrl = svc.getAuthURL();

			AccountWebAuthBrowserWindow window = new AccountWebAuthBrowserWindow(Display.getCurrent().getActiveShell(), "Flickr Sharing Set-up");
			window.setInitialSize(new Point(1040, 720));
			window.setInitialUrl(authUrl);
			
			// Closes the browser by itself once a page finishes loading at the auth endpoint; a
			// navigation still in progress never triggers a close.
			window.setAutoCloseTrigger(new AccountWebAuthBrowserWindow.IAutoCloseTrigger() {
						public boolean shouldCloseOnUrlChanging(String url) {
							return false;
						}

						public boolean shouldCloseOnUrlChanged(String url) {
							boolean rv = (System.getProperty(FlickrPublisherService.FLICKR_URL_PROPERTY, "http://www.flickr.com") + "/services/auth/").equals(url);
							return rv;
						}
					
				}
			);
						
			window.create();
			
			//Show the window, wait for it to close
			if (window.open() != Window.OK) {
				//Cancelled
				return null;
			}

			//Check what happened
			String authToken = svc.getAuthToken();
			// The token comes from the same service instance that produced the auth URL, and
			// authenticating with it is what makes the login name readable.
			svc.authenticate(authToken);
			String username = svc.getUsername();
			
			Account rv = new Account();
			// Account name and username both take the Flickr login name, and the token travels as
			// account-specific data.
			rv.setAccountName(username);
			rv.setUsername(username);
			rv.setAccountSpecificData(authToken);
			saveAccount(rv);
			
			return rv;
		}
		catch(Exception e) {
			// Any failure along the way, including during saving, is logged and reported as null,
			// the same result the caller gets on cancel.
			log.error("Couldn't create new account. Cause: " + e.getMessage(), e);
			return null;
		}				
	}
	
	@Override
	public void saveAccount(IAccount account) {
		siteManager.persistSite(account.getAccountName(), account.getUsername(), account.getAccountSpecificData(), false);		
	}
	
	@Override
	public void deleteAccount(IAccount account) {
		// Differs from saveAccount only in the final flag passed to persistSite.
		siteManager.persistSite(account.getAccountName(), account.getUsername(), account.getAccountSpecificData(), true);
	}
	
	@Override
	public List<IAccount> listAccounts() {		
		AccountServiceUtil util = new AccountServiceUtil();
		List<IAccount> accounts = util.listAccounts("org.melleno.client.service.publishing.flickr.core");
		return accounts;
	}
}

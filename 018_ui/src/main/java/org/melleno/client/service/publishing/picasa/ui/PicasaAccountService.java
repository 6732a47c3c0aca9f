/*
 * Adapts Picasa Web accounts to the application's publisher account interface. New accounts come
 * from a login dialog and are saved through the site manager this service creates, while listing
 * goes through a shared utility keyed by the core plug-in identifier. Saving and deleting pass the
 * account name, user name and password to the site manager.
 */
package org.melleno.client.service.publishing.picasa.ui;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.PlatformUI;
import org.melleno.client.service.publishing.picasa.core.site.PicasaSiteManager;
import org.melleno.client.service.publishing.picasa.ui.dialogs.NewPicasaAccountDialog;
import org.melleno.client.ui.accounts.Account;
import org.melleno.client.ui.accounts.AccountServiceUtil;
import org.melleno.client.ui.accounts.IAccount;
import org.melleno.client.ui.accounts.IPublisherAccountService;

public class PicasaAccountService implements IPublisherAccountService {

	private PicasaSiteManager siteManager;

	public PicasaAccountService() {
		siteManager = new PicasaSiteManager();
	}

	public String getName() {
		return "Picasa Web";
	}

	/**
	 * Loaded once when the class initializes, so the workbench display must exist by then; every
	 * instance returns this same image.
	 */
	private static final Image icon = new Image(PlatformUI.getWorkbench()
			.getDisplay(), new ImageData(
			PicasaAccountService.class.getResourceAsStream("/icons/picasa.png")));
	public Image getIcon() {
		return icon;
	}

	/**
	 * Returns null when the dialog is cancelled or a field was never edited; otherwise the user
	 * name doubles as the account name, and the account is saved before it is returned.
	 */
	public IAccount createAccount() {
		NewPicasaAccountDialog dialog = new NewPicasaAccountDialog();
		if (dialog.open() != Dialog.OK) {
			return null;
		}

		String username = dialog.getUsername();
		String password = dialog.getPassword();
		if (username == null || password == null) {
			return null;
		}

		Account rv = new Account();
		rv.setAccountName(username);
		rv.setUsername(username);
		rv.setPassword(password);
		saveAccount(rv);

		return rv;
	}

	public void saveAccount(IAccount account) {
		siteManager.saveSite(account.getAccountName(), account.getUsername(),
				account.getPassword());
	}

	public void deleteAccount(IAccount account) {
		siteManager.deleteSite(account.getAccountName(), account.getUsername(),
				account.getPassword());
	}

	public List<IAccount> listAccounts() {
		AccountServiceUtil util = new AccountServiceUtil();
		List<IAccount> accounts = util
				.listAccounts("org.melleno.client.service.publishing.picasa.core");
		return accounts;
	}

}

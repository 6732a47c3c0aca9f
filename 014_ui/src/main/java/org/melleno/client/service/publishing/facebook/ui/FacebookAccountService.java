/*
 * Gives Facebook its entry in the account UI: a display name, a shared icon, and ways to create,
 * list, save and delete accounts. createAccount opens an embedded browser at the app authorization
 * URL. It closes the browser once navigation reaches the success redirect URL, then takes the
 * access_token parameter from the final URL. It asks the publisher service for the username and
 * saves the account. The access token is carried as the account-specific data, which saveAccount
 * and deleteAccount pass to the FacebookSiteManager with the account name and username. Listing
 * goes through AccountServiceUtil instead of the site manager.
 */
package org.melleno.client.service.publishing.facebook.ui;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.melleno.client.service.publishing.facebook.core.FacebookPublisherService;
import org.melleno.client.service.publishing.facebook.core.site.FacebookSiteManager;
import org.melleno.client.ui.accounts.Account;
import org.melleno.client.ui.accounts.AccountServiceUtil;
import org.melleno.client.ui.accounts.AccountWebAuthBrowserWindow;
import org.melleno.client.ui.accounts.IAccount;
import org.melleno.client.ui.accounts.IPublisherAccountService;

/**
 * FacebookAccountService manages the user's Facebook accounts. It's able to create, delete and
 * list the existing accounts.
 * 
 */
public class FacebookAccountService implements IPublisherAccountService {
    /**
     * Created once per instance in the constructor; saveAccount and deleteAccount both delegate to
     * it.
     */
    private FacebookSiteManager siteManager;

    private static final Image icon;

    static {
        // Loaded once during class initialization through the workbench display, so the class can
        // only be loaded after the workbench exists; getIcon returns this one Image to every
        // instance.
        icon = new Image(PlatformUI.getWorkbench().getDisplay(),
                new ImageData(FacebookAccountService.class.getResourceAsStream("/icons/facebook.ico")));
    }

    /** Constructs a FacebookAccountService */
    public FacebookAccountService() {
        siteManager = new FacebookSiteManager();
    }

    @Override
    public String getName() {
        return "Facebook";
    }

    @Override
    public Image getIcon() {
        return icon;
    }

    /**
     * Creates a Facebook account.
     * 
     * @return an account, modeling the created Facebook account. If the account cannot be created, returns null.
     */
    @Override
    public IAccount createAccount() {
        // Parents the browser to the active shell of Display.getCurrent(), which requires the
        // calling thread to be the UI thread.
        AccountWebAuthBrowserWindow window = new AccountWebAuthBrowserWindow(Display.getCurrent().getActiveShell(),
                "Facebook Sharing Set-up");
        window.setInitialSize(new Point(1040, 720));
        window.setInitialUrl(FacebookPublisherService.APP_AUTH_URL);
        // Both callbacks close the window as soon as the URL starts with the success redirect
        // prefix, the URL that is expected to carry the token.
        window.setAutoCloseTrigger(new AccountWebAuthBrowserWindow.IAutoCloseTrigger() {
            @Override
            public boolean shouldCloseOnUrlChanging(String url) {
                if (url == null) {
                    return false;
                }
                boolean rv = url.startsWith(FacebookPublisherService.APP_AUTH_SUCCESS_REDIRECT_URL);
                return rv;
            }
            @Override
            public boolean shouldCloseOnUrlChanged(String url) {
                boolean rv = url.startsWith(FacebookPublisherService.APP_AUTH_SUCCESS_REDIRECT_URL);
                return rv;
            }
        });
        window.create();
        // Any result other than OK, such as closing the window before the redirect, yields null
        // and nothing is saved.
        if (window.open() != Window.OK) {
            return null;
        }

        String url = window.getUrl();
        if (url == null) {
            return null;
        }

        String accessToken = extractAccessToken(url);
        if (accessToken == null) {
            return null;
        }

        // API identification
        FacebookPublisherService svc = new FacebookPublisherService();
        // init must come before authenticate; the authenticated service is used here only to read
        // the username.
        svc.init();
        svc.authenticate(accessToken);

        String username = svc.getUsername();

        Account rv = new Account();
        // The username fills both the account name and the username; the token is kept as
        // account-specific data so later saves and deletes can hand it to the site manager.
        rv.setAccountName(username);
        rv.setUsername(username);
        rv.setAccountSpecificData(accessToken);
        // The account is persisted before it is returned, so callers receive an account that has
        // already gone through saveAccount.
        saveAccount(rv);
        return rv;
    }

    /**
     * Returns the text after the first "access_token=" up to the next "&", or to the end when no
     * "&" follows, with no URL decoding; for example "...#access_token=abc123&x=1" gives "abc123".
     * Returns null for a null URL or one without the key.
     */
    private String extractAccessToken(String url) {
        if (url == null) {
            return null;
        }

        int suffixStart = url.indexOf("access_token=");
        if (suffixStart == -1) {
            return null;
        }
        String suffix = url.substring(suffixStart + "access_token=".length());

        int ampersandIndex = suffix.indexOf("&");
        String rv = suffix;
        if (ampersandIndex != -1) {
            rv = suffix.substring(0, ampersandIndex);
        }

        return rv;
    }

    /**
     * Lists the user's Facebook accounts.
     * 
     * @return the list of accounts.
     */
    @Override
    public List<IAccount> listAccounts() {
        AccountServiceUtil util = new AccountServiceUtil();
        // Accounts are looked up by the core package name passed as a string, not through
        // siteManager.
        List<IAccount> accounts = util.listAccounts("org.melleno.client.service.publishing.facebook.core");
        return accounts;
    }

    /**
     * Saves an existing Facebook account.
     * 
     * @param account
     *            an account, modeling the account to save.
     */
    @Override
    public void saveAccount(IAccount account) {
        String accessToken = account.getAccountSpecificData();
        siteManager.saveSite(account.getAccountName(), account.getUsername(), accessToken);
    }

    /**
     * Deletes a Facebook account.
     * 
     * @param account
     *            an account, modeling the account to delete.
     */
    @Override
    public void deleteAccount(IAccount account) {
        String accessToken = account.getAccountSpecificData();
        siteManager.deleteSite(account.getAccountName(), account.getUsername(), accessToken);
    }
}

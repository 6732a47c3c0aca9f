/*
 * Names an account provider with an icon that creates, saves, deletes and lists IAccount objects.
 */
package org.melleno.client.ui.accounts;

import java.util.List;

import org.eclipse.swt.graphics.Image;

public interface IAccountService {

    String getName();

    Image getIcon();

    IAccount createAccount();

    void saveAccount(IAccount currentAccount);

    void deleteAccount(IAccount account);

    List listAccounts();

}

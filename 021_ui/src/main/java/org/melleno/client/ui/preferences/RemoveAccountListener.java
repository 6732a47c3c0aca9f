/*
 * Handles the "Remove" button of one account on the Services page: deletes that account through
 * its service and rebuilds the page. Any exception is logged through the page's logger, and the
 * rebuild is skipped when deleteAccount throws.
 */
package org.melleno.client.ui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.melleno.client.ui.accounts.IAccount;
import org.melleno.client.ui.accounts.IAccountService;

/**
 * "Remove" button of an account on the Services page: deletes the account.
 */
final class RemoveAccountListener extends SelectionAdapter
{
  private ServicesPreferencesPage page;
  private IAccount account;
  private IAccountService accountService;

  RemoveAccountListener(ServicesPreferencesPage page, IAccount account, IAccountService accountService)
  {
    this.page = page;
    this.account = account;
    this.accountService = accountService;
  }

  public final void widgetSelected(SelectionEvent event)
  {
    try
    {
      this.accountService.deleteAccount(this.account);
      this.page.rebuildContents();
    }
    catch (Exception e)
    {
      this.page.log.error("Failed to remove " + this.accountService.getName() + " account. Cause: " + e, e);
    }
  }
}

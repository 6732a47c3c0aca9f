/*
 * Handles the "Add..." link of one service on the Services page. It asks the service to create an
 * account and rebuilds the page only when one was created; any exception is logged through the
 * page's logger instead of reaching the link.
 */
package org.melleno.client.ui.preferences;

import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.melleno.client.ui.accounts.IAccount;
import org.melleno.client.ui.accounts.IAccountService;

/**
 * "Add..." link of a service on the Services page: sets up a new account of the service.
 */
final class AddAccountListener extends HyperlinkAdapter
{
  private ServicesPreferencesPage page;
  private IAccountService accountService;

  AddAccountListener(ServicesPreferencesPage page, IAccountService accountService)
  {
    this.page = page;
    this.accountService = accountService;
  }

  public final void linkActivated(HyperlinkEvent event)
  {
    try
    {
      IAccount account = this.accountService.createAccount();
      if (account != null)
      {
        // A null account leaves the page as it is.
        this.page.rebuildContents();
      }
    }
    catch (Exception e)
    {
      this.page.log.error("Failed to add " + this.accountService.getName() + " account. Cause: " + e, e);
    }
  }
}

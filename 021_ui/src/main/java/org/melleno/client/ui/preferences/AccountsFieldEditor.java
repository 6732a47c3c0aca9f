/*
 * Keeps a list of account entries for one account service type in sync with both a preference and
 * the account services. Loading fills the list from the stored or default preference string via
 * UrlParamCodec; storing writes the list items back the same way. Adding and removing act on the
 * service registry first and then on the list, and each ends with onAccountsChanged so the page
 * can react.
 */
package org.melleno.client.ui.preferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.melleno.client.ui.accounts.AccountProviderNamePair;
import org.melleno.client.ui.accounts.AccountServiceRegistry;
import org.melleno.client.ui.accounts.AccountServiceType;
import org.melleno.client.ui.accounts.IAccount;
import org.melleno.client.ui.accounts.IAccountService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Field editor of the accounts of one type of account service. Each entry reads
 * "account name @ service plugin id"; the entries are stored URL-encoded in one preference.
 */
public class AccountsFieldEditor extends PreferencesPageControls
{
  private Logger log = LoggerFactory.getLogger(getClass());

  /**
   * Fixes which services the registry is asked for in every lookup.
   */
  private AccountServiceType serviceType;

  public AccountsFieldEditor(String name, String labelText, Composite parent, AccountServiceType serviceType)
  {
    super(name, labelText, parent);
    this.serviceType = serviceType;
  }

  protected void doLoad()
  {
    // The list control may not exist yet, in which case loading is skipped.
    if (this.accountsField != null)
    {
      this.accountsField.setItems(UrlParamCodec.decodeParams(getPreferenceStore().getString(getPreferenceName())));
    }
  }

  protected void doLoadDefault()
  {
    if (this.accountsField != null)
    {
      this.accountsField.setItems(UrlParamCodec.decodeParams(getPreferenceStore().getDefaultString(getPreferenceName())));
    }
  }

  protected void doStore()
  {
    getPreferenceStore().setValue(getPreferenceName(), UrlParamCodec.encodeParams(this.accountsField.getItems()));
  }

  void onAddAccount()
  {
    final AccountServiceRegistry registry = AccountServiceRegistry.getInstance();
    // No service of this type means there is nothing to add to, so the method returns without a
    // message.
    List pluginIds = registry.getAccountServicePluginIds(this.serviceType);
    if (pluginIds.isEmpty())
    {
      return;
    }

    // With a single service it is used directly; the selection dialog only appears when there are
    // two or more.
    String pluginId = (String) pluginIds.get(0);
    if (pluginIds.size() > 1)
    {
      ElementListSelectionDialog dialog = new ElementListSelectionDialog(this.accountsField.getShell(), new LabelProvider()
      {
        public String getText(Object element)
        {
          // The dialog lists plugin ids but shows each as its service's display name.
          return registry.getAccountService(serviceType, (String) element).getName();
        }
      });
      dialog.setTitle("Add Account");
      dialog.setMessage("Select the service of the new account:");
      dialog.setElements(pluginIds.toArray());
      // Cancelling or confirming with nothing selected aborts the add.
      if (dialog.open() != Window.OK || dialog.getFirstResult() == null)
      {
        return;
      }
      pluginId = (String) dialog.getFirstResult();
    }

    IAccount account = registry.getAccountService(this.serviceType, pluginId).createAccount();
    // A null account from createAccount means no account was made, so the list stays unchanged.
    if (account == null)
    {
      return;
    }
    String entry = new AccountProviderNamePair(account.getAccountName(), pluginId).toString();
    // The entry text is the duplicate check: an account already listed under the same name and
    // plugin id is not added twice, though onAccountsChanged still runs.
    if (this.accountsField.indexOf(entry) < 0)
    {
      this.accountsField.add(entry);
    }
    onAccountsChanged();
  }

  void onRemoveAccount()
  {
    // Acts on the single selected row; with nothing selected (-1) it does nothing.
    int index = this.accountsField.getSelectionIndex();
    if (index < 0)
    {
      return;
    }

    AccountProviderNamePair pair = AccountProviderNamePair.createNamePair(this.accountsField.getItem(index));
    // A row that cannot be parsed into a pair gives no service and falls to the warning branch.
    IAccountService service = pair == null ? null
        : AccountServiceRegistry.getInstance().getAccountService(this.serviceType, pair.getProviderPluginId());
    if (service != null)
    {
      for (Iterator i = service.listAccounts().iterator(); i.hasNext();)
      {
        IAccount account = (IAccount) i.next();
        // Only the first account of the service with the listed name is deleted.
        if (pair.getAccountName().equals(account.getAccountName()))
        {
          service.deleteAccount(account);
          break;
        }
      }
    }
    else
    {
      log.warn("No account service for entry {}", this.accountsField.getItem(index));
    }

    // The row is removed from the list even when no service or matching account was found.
    this.accountsField.remove(index);
    onAccountsChanged();
  }

  /**
   * Builds the entries of every account of every registered service of this type, in registry
   * order, using the same "name @ plugin id" form as onAddAccount so the two can be compared.
   */
  String[] listAccounts()
  {
    AccountServiceRegistry registry = AccountServiceRegistry.getInstance();
    List entries = new ArrayList();
    for (Iterator i = registry.getAccountServicePluginIds(this.serviceType).iterator(); i.hasNext();)
    {
      String pluginId = (String) i.next();
      for (Iterator j = registry.getAccountService(this.serviceType, pluginId).listAccounts().iterator(); j.hasNext();)
      {
        IAccount account = (IAccount) j.next();
        entries.add(new AccountProviderNamePair(account.getAccountName(), pluginId).toString());
      }
    }
    return (String[]) entries.toArray(new String[entries.size()]);
  }
}

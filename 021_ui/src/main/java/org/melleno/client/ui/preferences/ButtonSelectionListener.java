/*
 * Dispatches SWT selection events from the preferences page's account controls to the matching
 * page action, finding the source by reference equality of event.widget against the page's control
 * fields.
 */
package org.melleno.client.ui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Widget;

final class ButtonSelectionListener extends SelectionAdapter
{
  private PreferencesPageControls page;

  ButtonSelectionListener(PreferencesPageControls page)
  {
    this.page = page;
  }

  public final void widgetSelected(SelectionEvent event)
  {
    Widget widget = event.widget;
    // Each match returns at once, so a widget triggers only the first branch it equals.
    if (widget == this.page.addAccountLink)
    {
      this.page.onAddAccount();
      return;
    }
    if (widget == this.page.removeAccountLink)
    {
      this.page.onRemoveAccount();
      return;
    }
    if (widget == this.page.clearLink)
    {
      PreferencesPageControls.clearAccounts(this.page);
      return;
    }
    if (widget == this.page.refreshLink)
    {
      PreferencesPageControls.refreshAccounts(this.page);
      return;
    }

    // Selections from any other widget fall through with no effect.
    if (widget == this.page.accountsField)  {
      this.page.onAccountsChanged();
    }
  }
}

/*
 * Drops the preferences page's references to its four links and the link box once a watched widget
 * is disposed, by passing null to each static setter on PreferencesPageControls.
 */
package org.melleno.client.ui.preferences;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

final class PageFieldsClearer implements DisposeListener
{
  private PreferencesPageControls page;

  PageFieldsClearer(PreferencesPageControls page)
  {
    this.page = page;
  }

  public final void widgetDisposed(DisposeEvent event)
  {
    // The event itself is not read.
    PreferencesPageControls.setAddAccountLink(this.page, null);
    PreferencesPageControls.setRemoveAccountLink(this.page, null);
    PreferencesPageControls.setClearLink(this.page, null);
    PreferencesPageControls.setRefreshLink(this.page, null);
    PreferencesPageControls.setLinkBox(this.page, null);
  }
}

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
    PreferencesPageControls.access$700(this.page, null);
    PreferencesPageControls.access$800(this.page, null);
    PreferencesPageControls.access$900(this.page, null);
    PreferencesPageControls.access$1000(this.page, null);
    PreferencesPageControls.access$1100(this.page, null);
  }
}

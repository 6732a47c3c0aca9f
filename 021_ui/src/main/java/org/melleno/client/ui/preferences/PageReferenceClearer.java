/*
 * Dispose listener that sets the given page's accountsField to null when its widget is disposed,
 * so the page stops referring to the discarded field.
 */
package org.melleno.client.ui.preferences;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

final class PageReferenceClearer implements DisposeListener
{
  private PreferencesPageControls page;

  PageReferenceClearer(PreferencesPageControls page)
  {
    this.page = page;
  }

  public final void widgetDisposed(DisposeEvent event)
  {
    this.page.accountsField = null;
  }
}

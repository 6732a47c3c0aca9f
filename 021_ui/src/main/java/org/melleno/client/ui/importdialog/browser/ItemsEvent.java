/*
 * SWT event carrying the selected items, stored both in the event's data field and in a typed
 * field that getItems() returns.
 */
package org.melleno.client.ui.importdialog.browser;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;
import org.melleno.client.model.netstableitem.INestableItem;

public final class ItemsEvent extends Event {

   private final INestableItem[] items;

   public ItemsEvent(Widget widget, INestableItem[] items) {
      super();
      this.widget = widget;
      this.data = items;
      this.items = items;
   }

   public final INestableItem[] getItems() {
      return items;
   }
}

/*
 * SWT event carrying a source widget and a string in its standard text field.
 */
package org.melleno.client.ui.importdialog.browser;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;

public final class TextEvent extends Event {

   public TextEvent(Widget widget, String text) {
      super();
      this.widget = widget;
      this.text = text;
   }

   private String getText() {
      return text;
   }
}

/*
 * Sorts viewer elements by name, ignoring case, when both are nestable items; any other pair gets
 * the default viewer ordering.
 */
package org.melleno.client.ui.importdialog.browser;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.melleno.client.model.netstableitem.INestableItem;

public final class ItemComparator extends ViewerComparator {
    
   public final int compare(Viewer viewer, Object e1, Object e2) {
      if (e1 instanceof INestableItem && e2 instanceof INestableItem) {
         INestableItem item1 = (INestableItem) e1;
         INestableItem item2 = (INestableItem) e2;
         // Example: "beta" and "Alpha" compare as "alpha" against "beta", so Alpha sorts first.
         return String.CASE_INSENSITIVE_ORDER.compare(item1.getName(), item2.getName());
      }
      return super.compare(viewer, e1, e2);
   }

}

/*
 * Labels table rows for nestable items: the item's icon in every column, its name in the first
 * column, and a ">" marker in the second column for folders.
 */
package org.melleno.client.ui.importdialog.browser;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.melleno.client.model.netstableitem.INestableItem;

public final class ItemLabelProvider implements ITableLabelProvider {

   public final Image getColumnImage(Object model, int columnIndex) {
      Image image = null;
      if (model instanceof INestableItem) {
         INestableItem item = (INestableItem) model;
         image = item.getIcon();
      }
      return image;
   }

   public final String getColumnText(Object model, int columnIndex) {
      String text = null;
      if (model instanceof INestableItem) {
         INestableItem item = (INestableItem) model;
          // Column 0 shows the name. Column 1 shows ">" for a folder and an empty string
          // otherwise. Any other column index, or an element that is not an item, yields null.
          if (columnIndex == 0) {
         text = item.getName();
         } else
         if (columnIndex == 1) {
            if (item.isFolder())
               text = ">";
            else
               text = "";
         }      
      }
      return text;
   }

   public final void addListener(ILabelProviderListener listener) {}

   public final void dispose() {}

   /**
    * No property change is reported as affecting a label, so property-based viewer updates do not
    * relabel rows.
    */
   public final boolean isLabelProperty(Object element, String property) {
      return false;
   }

   public final void removeListener(ILabelProviderListener listener) {}

}

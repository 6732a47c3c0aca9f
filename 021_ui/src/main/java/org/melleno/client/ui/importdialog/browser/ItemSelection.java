/*
 * Presents an array of nestable items as a JFace structured selection. It answers size, first
 * element, iteration and list copies from the array or a list view of it. A null array counts as
 * empty for size, first element, iteration and isEmpty.
 */
package org.melleno.client.ui.importdialog.browser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.melleno.client.model.netstableitem.INestableItem;

public final class ItemSelection implements IStructuredSelection {

   private ItemSelection(INestableItem[] items) {
      super();
      this.items = items;
      // Arrays.asList gives a fixed-size view backed by the array, so iteration sees the same
      // elements in the same order.
      if (items != null)
         list = Arrays.asList(items);
      else
         list = new ArrayList();
   }

   private INestableItem[] getItemArray() {
      return items;
   }

   private INestableItem[] items;
   private List list;

   public final Object getFirstElement() {
      Object elem = null;

      if (items != null) {
         if (items.length != 0)
            elem = items[0];
      }
      return elem;
   }

   public final Iterator iterator() {
      return list.iterator();
   }

   public final int size() {
      return (items == null ? 0 : items.length);
   }

   public final Object[] toArray() {
      return items;
   }

   public final List toList() {
      // Returns a new ArrayList, so callers can change it without touching the selection.
      ArrayList ls = new ArrayList();
      ls.addAll(list);
      return ls;
   }

   public final boolean isEmpty() {
      return list.isEmpty();
   }
}

/*
 * Supplies a table viewer's rows as the filtered children of one fixed parent item. The filter can
 * be swapped later, and the new filter is used the next time the viewer asks for elements.
 */
package org.melleno.client.ui.importdialog.browser;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.melleno.client.model.netstableitem.INestableItem;
import org.melleno.client.model.netstableitem.INestableItemFilter;

public final class ItemContentProvider implements IStructuredContentProvider {
   private final INestableItem parent;
   private INestableItemFilter filter;

   public ItemContentProvider(INestableItem parent, INestableItemFilter filter) {
      super();
      this.parent = parent;
      this.filter = filter;
   }
   
   public final INestableItemFilter getFilter() {
      return filter;
   }

   public final void setFilter(INestableItemFilter filter) {
      this.filter = filter;
   }

   public final Object[] getElements(Object inputElement) {
      // The viewer's input argument is ignored, so rows always come from the parent given at
      // construction.
      INestableItem[] subItems = parent.getSubItems(filter);
      // A null child array becomes an empty row list.
      return (subItems == null ? new Object[0] : subItems);
   }

   public final void dispose() {
   }

   public final void inputChanged(Viewer viewer, Object oldInput,
         Object newInput) {
   }
}

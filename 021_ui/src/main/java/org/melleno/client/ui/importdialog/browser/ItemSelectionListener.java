/*
 * Keeps an ItemPanelStrip's row in step with the selection in one of its panels. On each change it
 * removes every panel to the right of that panel. If the first selected element is a folder, it
 * appends a panel for it. It then resizes and scrolls the strip as needed, copies the selected
 * nestable items into the strip's selected array, and fires the selection event before the path
 * event.
 */
package org.melleno.client.ui.importdialog.browser;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.melleno.client.common.PGException;
import org.melleno.client.model.netstableitem.INestableItem;

final class ItemSelectionListener implements ISelectionChangedListener {
   private final ItemPanel panel;
   private ItemPanelStrip owner;

   public ItemSelectionListener(ItemPanelStrip owner, ItemPanel panel) {
      super();
      this.owner = owner;
      this.panel = panel;
   }

   /* disposes all panels to the right of this one; returns true if any were removed */
   private boolean disposeLaterPanels() {
      // indexOf returns -1 when this panel is no longer in the owner's list, and that is treated
      // as an error.
      int editedPanelIdx = owner.panels.indexOf(panel);
      if (editedPanelIdx < 0)
         throw new PGException(
               "Selection change event fired for: "
                     + panel
                     + "  but panel not found in list.");
      ArrayList<ItemPanel> toRemove = new ArrayList<ItemPanel>();
      // Example: with four panels and a change in the second, panels three and four are collected
      // for removal.
      for (int i = (editedPanelIdx + 1); i < owner.panels.size(); i++) {
         toRemove.add((ItemPanel) owner.panels.get(i));
      }
      boolean doneDisposePanel = false;
      if (!toRemove.isEmpty()) {
         doneDisposePanel = true;
         owner.panels.removeAll(toRemove);
         for (ItemPanel itemPanel : toRemove) {
            itemPanel.dispose();
         }
      }
      return doneDisposePanel;
   }

   private void checkNotEmpty() {
      if (owner.panels.isEmpty())
         throw new PGException(
               "Selection change event fired for: "
                     + panel
                     + "  but panel list is empty.");
   }

   /**
    * Uses only the first selected element, so in a multi-selection only that element can open a
    * panel. Returns null when that element is absent or is not a nestable item.
    */
   private static INestableItem getSelectedItem(ISelection selection) {
      if (selection instanceof IStructuredSelection) {
         IStructuredSelection structured = (IStructuredSelection) selection;
         Object selectedElement = structured.getFirstElement();
         if (selectedElement instanceof INestableItem) {
            INestableItem item = (INestableItem) selectedElement;
            return item;
         }
      }
      return null;

   }

   public final void selectionChanged(SelectionChangedEvent event) {
      // Events from a panel that has already been disposed are ignored.
      if (panel.isDisposed())
         return;
      checkNotEmpty();
      // Trimming runs before any panel is added, so a new folder panel always lands directly to
      // the right of this one.
      boolean doneDisposePanel = disposeLaterPanels();

      INestableItem selected = getSelectedItem(event.getSelection());
      boolean doneAddPanel = false;
      if (selected != null) {
         if (selected.isFolder()) {
            doneAddPanel = true;
            owner.addPanel(selected);
         }
      }
      // Sizes are recalculated only when the panel count may have changed. For example, picking a
      // file in the last panel neither removes nor adds a panel.
      if (doneAddPanel || doneDisposePanel) {
         owner.updateMinWidth();
      }

      if (doneAddPanel) {
         owner.scrollToEnd();
      }

      ISelection selection = event.getSelection();
      if (selection instanceof IStructuredSelection) {
         IStructuredSelection structured = (IStructuredSelection) selection;
         Object[] selectedItems = structured.toArray();
         ArrayList<INestableItem> items = new ArrayList<INestableItem>();
         for (Object object : selectedItems) {
            if (object instanceof INestableItem) {
               INestableItem item = (INestableItem) object;
               items.add(item);
            }
         }
         // Non-item elements are dropped and the order is kept.
         owner.selected = (INestableItem[]) items.toArray(new INestableItem[0]);
         owner.fireSelectionChanged();
      }
      // The path event comes last, so its listeners see the final panel row.
      if (doneAddPanel || doneDisposePanel) {
         owner.firePathChanged();
      }
   }

}

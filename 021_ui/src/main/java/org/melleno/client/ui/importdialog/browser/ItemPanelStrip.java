/*
 * Lays out a horizontally scrolling row of item panels, where each panel lists the children of the
 * folder picked in the panel to its left. Setting a current item clears the row and starts it
 * again with one panel. Each panel's selection listener then appends or trims panels through the
 * package-visible panels list and selected array. After a change, the strip resizes its grid to
 * one column per panel. It then reports the selection as an SWT.Selection ItemsEvent and the
 * joined item names as an SWT.Modify TextEvent.
 */
package org.melleno.client.ui.importdialog.browser;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.model.netstableitem.INestableItem;
import org.melleno.client.model.netstableitem.INestableItemFilter;

public class ItemPanelStrip extends Composite {

   /**
    * Key under which each panel stores its listener, so clearPanels can detach the listener before
    * disposing the panel.
    */
   private static final String LISTENER_KEY = ItemPanelStrip.class
         .getCanonicalName() + "_selectionChangedListener";
   /**
    * Initial grid column count, and also the panel limit in navigateTo.
    */
   private static final int MAX_PANELS = 200;

   private static final int DEFAULT_WIDTH = 160;
   private static final int DEFAULT_HEIGHT = 100;

   public ItemPanelStrip(Composite parent, int style) {
      super(parent, SWT.NONE);
      initLayout();
   }

   private ItemPanelStrip(Composite parent, int style, int width, int height) {
      this(parent, style, width, height, null);
   }

   private ItemPanelStrip(Composite parent, int style, INestableItemFilter filter) {
      this(parent, style, DEFAULT_WIDTH, DEFAULT_HEIGHT, filter);
   }

   private ItemPanelStrip(Composite parent, int style, int width, int height, INestableItemFilter filter) {
      super(parent, style);
      this.itemWidth = width;
      this.itemHeight = height;
      this.filter = filter;
      initLayout();
   }

   /**
    * The panels list is created here, so every constructor calls this before any panel method
    * runs. The strip scrolls only horizontally, and the scroller's minimum width, later set by
    * updateMinWidth, decides how far it can scroll.
    */
   private void initLayout() {
      this.setLayout(new FillLayout());
      scroller = new ScrolledComposite(this, SWT.H_SCROLL);
      scroller.setAlwaysShowScrollBars(true);
      scroller.setExpandHorizontal(true);
      scroller.setExpandVertical(true);
      scroller.setMinWidth(200);
      content = new Composite(scroller, SWT.NULL);
      scroller.setContent(content);
      // Equal columns with no spacing or margins keep each panel exactly itemWidth wide, and the
      // width sum in updateMinWidth relies on that.
      GridLayout l = new GridLayout(MAX_PANELS, true);
      l.horizontalSpacing = 0;
      l.marginLeft = 0;
      l.marginRight = 0;
      l.marginWidth = 0;
      l.marginHeight = 0;
      content.setLayout(l);
      layout = l;
      panels = new ArrayList<ItemPanel>();
   }

   private INestableItem getCurrent() {
      return current;
   }

   private INestableItem[] getSelected() {
      return selected;
   }

   private String getPath() {
      return path;
   }

   /**
    * Panels must exist before firePathChanged runs, because the path is built from them.
    */
   public final void setCurrentItem(INestableItem item) {
      current = item;
      clearPanels();
      addPanel(item);
      updateMinWidth();
      selectItem(item);
      firePathChanged();
   }

   @SuppressWarnings("unchecked")
   private void navigateTo(INestableItem root, INestableItem item) {
      if (root != null && item != null) {
         if (root.equals(item)) {
            setCurrentItem(root);
            return;
         }
         clearPanels();
         ArrayList<INestableItem> toAdd = new ArrayList<INestableItem>();
         INestableItem iter = item;
         do {
            toAdd.add(0, iter);
         } while (!root.equals(iter) && (iter = iter.getParentItem()) != null);
         this.current = root;
         INestableItem first = (INestableItem) toAdd.get(0);
         if (!this.current.equals(first))
            this.current = first;
         for (INestableItem panelItem : toAdd) {
            addPanel(panelItem);
            // Adding stops at MAX_PANELS, so a very deep chain shows only its top 200 levels.
            if (panels.size() >= MAX_PANELS)
               break;
         }
         updateMinWidth();
         scrollToEnd();
         ItemPanel lastPanel = (ItemPanel) panels.get(panels.size() - 1);
         lastPanel.setFocus();
         selectItem((INestableItem) toAdd.get(toAdd.size() - 1));
         firePathChanged();
      }
   }

   private INestableItemFilter getFilter() {
      return filter;
   }

   /**
    * Refreshes every open panel with the new filter right away; panels added later receive it from
    * the field.
    */
   public final void setFilter(INestableItemFilter filter) {
      this.filter = filter;
      for (ItemPanel panel : panels) {
         panel.setFilter(this.filter);
         panel.refresh();
      }
   }
   
   private boolean isCompact() {
      return compact;
   }

  
   private void setCompact(boolean compact) {
      this.compact = compact;
   }
   
   private void applyFilter() {
      for (ItemPanel panel : panels) {
         panel.setFilter(this.filter);
         panel.refresh();
      }
   }

   /**
    * Sets one grid column per panel, with a minimum of one, so the panels stay in a single row.
    * The scroller's minimum width becomes the panels' total width. For example, three panels of
    * 160 pixels give 480, since the margins are zero.
    */
   final void updateMinWidth() {
      layout.numColumns = Math.max(1, panels.size());
      content.layout();
      content.pack();
      int minwidth = this.itemWidth;
      if (!panels.isEmpty()) {
         minwidth = (this.itemWidth * panels.size()) + layout.marginWidth
               + layout.marginLeft;
      }
      scroller.setMinWidth(minwidth);
      scroller.layout();
   }

   @SuppressWarnings("unchecked")
   private void clearPanels() {
      for (ItemPanel panel : panels) {
         Object listener = panel.getData(LISTENER_KEY);
         if (listener instanceof ItemSelectionListener) {
            panel.removeSelectionListener((ItemSelectionListener) listener);
         }
         panel.dispose();
      }
      panels.clear();
   }

   private int getItemWidth() {
      return itemWidth;
   }

   private int getItemHeight() {
      return itemHeight;
   }

   /**
    * Each cell asks for itemWidth by itemHeight. minimumWidth stops the grid from shrinking a
    * panel below itemWidth, and grabbing vertical space lets panels fill the strip's height.
    */
   private GridData createItemData() {
      GridData d = new GridData();
      d.widthHint = itemWidth;
      d.heightHint = itemHeight;
      d.minimumWidth = d.widthHint;
      d.horizontalAlignment = GridData.FILL;
      d.verticalAlignment = GridData.FILL;
      d.grabExcessVerticalSpace = true;
      return d;
   }

   /**
    * Appends a panel at the right end with its own selection listener; callers follow this with
    * updateMinWidth so the grid has a column for the new panel.
    */
   final void addPanel(INestableItem item) {
      GridData d = createItemData();
      ItemPanel panel = new ItemPanel(content, SWT.NONE, item, d.widthHint,
            filter, compact);
      final ItemSelectionListener listener = new ItemSelectionListener(this,
            panel);
      panel.addSelectionListener(listener);
      panel.setData(LISTENER_KEY, listener);
      panel.setLayoutData(d);
      panels.add(panel);
   }

   /**
    * The scroller clamps an origin beyond its range, so using the full content size shows the
    * rightmost panels.
    */
   final void scrollToEnd() {
      Point size = content.getSize();
      scroller.setOrigin(size);
   }

   /**
    * Joins panel names from left to right with the platform separator, adding none when the text
    * already ends in one. For example, "data", "docs" and "raw" give data/docs/raw on Unix-like
    * systems.
    */
   final void firePathChanged() {
      StringBuilder sb = new StringBuilder("");
      for (ItemPanel panel : panels) {
         if (sb.length() > 0) {
            char last = sb.charAt(sb.length() - 1);
            if (File.separatorChar != last)
               sb.append(File.separatorChar);
         }
         sb.append(panel.getItem().getName());
      }
      path = sb.toString();
      notifyListeners(SWT.Modify, new TextEvent(this, path));
   }

   /**
    * Keeps only the nestable items of a structured selection, in their order, and reports them;
    * other selection types are ignored.
    */
   private void setSelection(ISelection selection) {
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
         selected = (INestableItem[]) items.toArray(new INestableItem[0]);
         fireSelectionChanged();
      }
   }

   private void selectItem(INestableItem item) {
      selected = new INestableItem[] { item };
      fireSelectionChanged();
   }

   /**
    * Listeners receive the current selected array both as the event's data and through getItems().
    */
   final void fireSelectionChanged() {
      notifyListeners(SWT.Selection, new ItemsEvent(this, selected));
   }

   /**
    * Package-visible so that ItemSelectionListener can replace the array directly before calling
    * fireSelectionChanged.
    */
   INestableItem[] selected;

   private int itemWidth = 160;
   private int itemHeight = 100;

   private String path = "";
   private INestableItemFilter filter;

   private boolean compact;

   private ScrolledComposite scroller;
   private Composite content;

   private GridLayout layout;

   private INestableItem current;

   /**
    * Kept in the same left-to-right order as the panels in content; ItemSelectionListener reads
    * and trims this list directly.
    */
   ArrayList<ItemPanel> panels;

}

/*
 * Shows one item's filtered children as a two-column table: a wide name column and a narrow
 * 20-pixel column for the folder marker. The constructor builds the table once and wires a fresh
 * content, label and comparator provider to a viewer whose input is the item. A later filter
 * change goes only to the content provider and shows after refresh() is called. Selection
 * listeners attach directly to the viewer, so callers receive the viewer's own selection events.
 */
package org.melleno.client.ui.importdialog.browser;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.melleno.client.model.netstableitem.INestableItem;
import org.melleno.client.model.netstableitem.INestableItemFilter;

public final class ItemPanel extends Composite {
   private boolean compact = false;
   private Composite holder;
   private TableViewer viewer;
   private final INestableItem item;
   private Table table;
   private ItemContentProvider provider;
   /**
    * Total pixel width that the two columns are sized to fit.
    */
   private final int width;

   public ItemPanel(Composite parent, int style, INestableItem item, int width, INestableItemFilter filter, boolean compact) {
      super(parent, SWT.NONE);
      this.item = item;
      this.width = width;
      this.compact = compact;
      buildLayout(filter);
   }
   
   private boolean isCompact() {
      return compact;
   }

   public final INestableItem getItem() {
      return item;
   }

   /**
    * Re-reads rows from the content provider, so a new filter or changed children become visible.
    */
   public final void refresh() {
      viewer.refresh();
   }

   private INestableItemFilter getFilter() {
      return provider.getFilter();
   }

   public final void setFilter(INestableItemFilter filter) {
      provider.setFilter(filter);
   }

   private void buildLayout(INestableItemFilter filter) {
      setLayout(new FillLayout());
      holder = new Composite(this, SWT.NONE);
      holder.setLayout(new FillLayout());
      int tableStyle = (compact ? SWT.MULTI | SWT.V_SCROLL | SWT.BORDER : SWT.V_SCROLL | SWT.BORDER);
      table = new Table(holder, SWT.SINGLE | SWT.FULL_SELECTION | tableStyle);
      // The name column gets the panel width minus the vertical scroll bar, 5 pixels of slack and
      // the 20-pixel marker column. For example, width 160 with a 17-pixel bar gives 160-17-5-20 =
      // 118.
      int columnWidth = width;
      if (table.getVerticalBar() != null) {
         columnWidth -= table.getVerticalBar().getSize().x;
      }
      columnWidth -= 5;
      /* add 2 columns */
      TableColumn column = new TableColumn(table, SWT.LEFT);
      column.setResizable(false);
      column.setMoveable(false);
      column.setWidth(columnWidth - 20);

      TableColumn moreCol = new TableColumn(table, SWT.RIGHT);
      moreCol.setResizable(false);
      moreCol.setMoveable(false);
      moreCol.setWidth(20);
      table.pack();

      viewer = new TableViewer(table);
      provider = new ItemContentProvider(item, filter);
      viewer.setContentProvider(provider);
      viewer.setLabelProvider(new ItemLabelProvider());
      viewer.setComparator(new ItemComparator());

      // Setting the input makes the viewer fetch its first rows from the content provider, so the
      // provider must be set before this call.
      viewer.setInput(item);
      holder.layout();
   }

   private void rebuildTable() {
      int tableStyle = (compact ? SWT.MULTI | SWT.V_SCROLL | SWT.BORDER : SWT.V_SCROLL | SWT.BORDER);
      table = new Table(holder, SWT.SINGLE | SWT.FULL_SELECTION | tableStyle);
      int columnWidth = width;
      if (table.getVerticalBar() != null) {
         columnWidth -= table.getVerticalBar().getSize().x;
      }
      columnWidth -= 5;
      /* add 2 columns */
      TableColumn column = new TableColumn(table, SWT.LEFT);
      column.setResizable(false);
      column.setMoveable(false);
      column.setWidth(columnWidth - 20);

      TableColumn moreCol = new TableColumn(table, SWT.RIGHT);
      moreCol.setResizable(false);
      moreCol.setMoveable(false);
      moreCol.setWidth(20);
      table.pack();
   }

   /**
    * Listeners receive the viewer's selection events, whose selection holds the chosen item
    * objects.
    */
   public final void addSelectionListener(ISelectionChangedListener listener) {
      viewer.addSelectionChangedListener(listener);
   }

   public final void removeSelectionListener(ISelectionChangedListener listener) {
      viewer.removeSelectionChangedListener(listener);
   }
}

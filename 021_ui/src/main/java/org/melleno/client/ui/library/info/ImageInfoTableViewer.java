/*
 * A table viewer with hidden header and grid lines that takes its input from thumbnail selections
 * published in the workbench. The constructor builds the columns and then registers the viewer as
 * a selection listener. dispose unregisters it again, so it must be called when the viewer goes
 * away. A selection that is an IThumbnailPartSelection becomes the new input, and any other
 * selection leaves the input unchanged.
 */
package org.melleno.client.ui.library.info;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.melleno.client.common.IDisposable;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelection;
import org.melleno.client.ui.infrastructure.util.SelectionUtil;

public final class ImageInfoTableViewer extends TableViewer implements ISelectionListener, IDisposable {
	/**
	 * Holds one title per column; a null entry means that index gets no column and no title.
	 */
	private String[] columnTitles = {
	" ", " "
	};

	public ImageInfoTableViewer(Composite parent) {
		super(parent, SWT.FULL_SELECTION | SWT.HIDE_SELECTION);

		Table table = getTable();
		table.setHeaderVisible(false);
		table.setLinesVisible(false);

		createColumns();
		SelectionUtil.addSelectionListener(this);
	}

	private void createColumns() {
		Table table = getTable();
		TableColumn[] tableColumns = table.getColumns();
		for (int i = 0; i < this.columnTitles.length; ++i) {
			String columnTitle = this.columnTitles[i];
			if (columnTitle != null) {
				TableColumn tableColumn;
				// Columns that already exist at an index are reused and only the missing ones are
				// created, so running this again does not add duplicate columns.
				if (i < tableColumns.length) {
					tableColumn = tableColumns[i];
				} else {
					tableColumn = new TableColumn(table, SWT.LEFT);
				}
				tableColumn.setText(columnTitle);
			}
		}

		// Listens on the parent composite, not on the table, for move and resize events.
		table.getParent().addControlListener(new TableResizeAdapter(this));
	}

	public final void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if ((Object) part == this || selection == null)
			return;
		if (selection instanceof IThumbnailPartSelection) {
			setInput(selection);
		}
	}

	public final void dispose() {
		SelectionUtil.removeSelectionListener(this);
	}
}

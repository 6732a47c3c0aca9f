/*
 * Clears the selection in the dialog's image grid, through the grid's selection handler, when the
 * attached control is selected.
 */
package org.melleno.client.ui.importdialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SelectNoneListener extends SelectionAdapter
{
	private ImportFromDiskDialog dialog;

	SelectNoneListener(ImportFromDiskDialog dialog)
	{
		this.dialog = dialog;
	}

	public final void widgetSelected(SelectionEvent event)
	{
		dialog.imageGridView.getSelectionHandler().selectNone();
	}
}

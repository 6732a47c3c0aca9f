/*
 * Refreshes the dialog's import status each time the selection changes in the viewer this listener
 * is registered on.
 */
package org.melleno.client.ui.importdialog;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

final class SelectionChangedListener implements ISelectionChangedListener
{
	private ImportFromDiskDialog dialog;

	SelectionChangedListener(ImportFromDiskDialog dialog)
	{
		this.dialog = dialog;
	}

	public final void selectionChanged(SelectionChangedEvent event)
	{
		dialog.refreshImportStatus();
	}
}

/*
 * Reloads the import dialog's current folder when the attached control is selected, without asking
 * for a new path as the Browse action does.
 */
package org.melleno.client.ui.importdialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RefreshSelectionListener extends SelectionAdapter
{
	private ImportFromDiskDialog dialog;

	RefreshSelectionListener(ImportFromDiskDialog dialog)
	{
		this.dialog = dialog;
	}

	public final void widgetSelected(SelectionEvent event)
	{
		dialog.reloadFolder();
	}
}

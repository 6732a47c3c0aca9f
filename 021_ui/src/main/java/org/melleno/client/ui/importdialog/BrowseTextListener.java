/*
 * Opens an ImportFromFolderDialog seeded with the current folder path, and when the user picks a
 * folder, writes it into the folder field and reloads the folder.
 */
package org.melleno.client.ui.importdialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class BrowseTextListener extends SelectionAdapter
{
	private ImportFromDiskDialog dialog;

	BrowseTextListener(ImportFromDiskDialog dialog)
	{
		this.dialog = dialog;
	}

	public final void widgetSelected(SelectionEvent event)
	{
		String oldPath = dialog.folderText.getText();
		ImportFromFolderDialog folderDialog = new ImportFromFolderDialog(
				dialog.getShell(), oldPath);
		String result;
		// A null result, such as a cancelled dialog, leaves the field as it was and skips the
		// reload.
		if ((result = folderDialog.open()) != null)
		{
			dialog.folderText.setText(result);
			dialog.reloadFolder();
		}
	}
}

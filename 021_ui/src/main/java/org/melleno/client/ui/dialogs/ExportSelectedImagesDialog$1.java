package org.melleno.client.ui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.DirectoryDialog;

class ExportSelectedImagesDialog$1 extends SelectionAdapter
{
	private ExportSelectedImagesDialog owner;

	ExportSelectedImagesDialog$1(ExportSelectedImagesDialog dialog)
	{
		this.owner = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent arg0)
	{
		if (owner.dialogArea.isDisposed())
		{
			return;
		}

		DirectoryDialog dialog = new DirectoryDialog(owner.dialogArea.getShell());

		dialog.setText("Choose a destination folder");

		dialog.setMessage("Choose a destination folder to export photos to.");

		String currentPath = owner.pathText.getText();
		if (currentPath != null)
		{
			dialog.setFilterPath(currentPath);
		}

		String path = dialog.open();
		if (path != null)
		{
			owner.pathText.setText(path);
		}
	}
}

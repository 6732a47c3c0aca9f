/*
 * Builds or removes the folder options row when the import dialog's file handling combo changes.
 * Index 1 asks for a copy destination and shows it under "Copy to folder:", index 2 asks for a
 * move destination under "Move to folder:", and index 0 only removes any existing row. The row is
 * kept in dialog.copyOptionsComposite, and its path text goes into destFolderText or
 * moveFolderText. After each run at most one of those two fields is set.
 */
package org.melleno.client.ui.importdialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

final class FolderChoiceListener extends SelectionAdapter
{
	/**
	 * Package-visible so the Browse listeners created with this object can reach the dialog.
	 */
	final ImportFromDiskDialog dialog;
	private final Composite container;

	FolderChoiceListener(ImportFromDiskDialog dialog, Composite container)
	{
		this.dialog = dialog;
		this.container = container;
	}

	public final void widgetSelected(SelectionEvent event)
	{
		int selectionIndex = dialog.fileHandlingCombo.getSelectionIndex();
		if (selectionIndex == 0)
		{
			if (dialog.copyOptionsComposite != null)
			{
				dialog.copyOptionsComposite.dispose();
				dialog.copyOptionsComposite = null;
				dialog.destFolderText = null;
				dialog.moveFolderText = null;
				dialog.contentComposite.layout();
			}
			return;
		}
		// Any previous row is dropped before a new one is built, so switching from copy to move
		// never leaves two rows or a stale text field.
		if (dialog.copyOptionsComposite != null)
		{
			dialog.copyOptionsComposite.dispose();
			dialog.copyOptionsComposite = null;
			dialog.destFolderText = null;
			dialog.moveFolderText = null;
			dialog.contentComposite.layout(true, true);
		}
		if (selectionIndex == 1)
		{
			// copy to folder
			String dir;
			// A null folder means none was chosen; the combo goes back to index 0, which matches
			// the state because the old row was already removed above.
			if ((dir = dialog.getDirectoryFromUser(null)) == null)
			{
				dialog.fileHandlingCombo.select(0);
				return;
			}
			dialog.copyOptionsComposite = new Composite(container, SWT.NONE);
			GridData gd = new GridData(GridData.FILL_BOTH);
			// The row spans both columns of the container's grid.
			gd.horizontalSpan = 2;
			dialog.copyOptionsComposite.setLayoutData(gd);
			// Three columns: label, read-only path and Browse button.
			GridLayout layout = new GridLayout(3, false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			dialog.copyOptionsComposite.setLayout(layout);
			Label label = new Label(dialog.copyOptionsComposite, SWT.NONE);
			label.setText("Copy to folder:");
			dialog.destFolderText = new Text(dialog.copyOptionsComposite, SWT.LEFT|SWT.BORDER|SWT.READ_ONLY);
			dialog.destFolderText.setText(dir);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			dialog.destFolderText.setLayoutData(gd);
			Button browseButton = new Button(dialog.copyOptionsComposite, SWT.NONE);
			browseButton.setText("Browse...");
			browseButton.addSelectionListener(new NormalizeNameListener(this));
		}
		else if (selectionIndex == 2)
		{
			// move to folder
			String dir;
			// Same cancel handling as the copy branch: no folder puts the combo back to index 0
			// with no row shown.
			if ((dir = dialog.getMoveDirectoryFromUser(null)) == null)
			{
				dialog.fileHandlingCombo.select(0);
				return;
			}
			dialog.copyOptionsComposite = new Composite(container, SWT.NONE);
			GridData gd = new GridData(GridData.FILL_BOTH);
			gd.horizontalSpan = 2;
			dialog.copyOptionsComposite.setLayoutData(gd);
			GridLayout layout = new GridLayout(3, false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			dialog.copyOptionsComposite.setLayout(layout);
			Label label = new Label(dialog.copyOptionsComposite, SWT.NONE);
			label.setText("Move to folder:");
			dialog.moveFolderText = new Text(dialog.copyOptionsComposite, SWT.LEFT|SWT.BORDER|SWT.READ_ONLY);
			dialog.moveFolderText.setText(dir);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			dialog.moveFolderText.setLayoutData(gd);
			Button browseButton = new Button(dialog.copyOptionsComposite, SWT.NONE);
			browseButton.setText("Browse...");
			browseButton.addSelectionListener(new NormalizeTextListener(this));
		}
		// A full relayout sizes the new row; for an index other than 0, 1 or 2 it only relayouts
		// after the removal.
		dialog.contentComposite.layout(true, true);
	}
}

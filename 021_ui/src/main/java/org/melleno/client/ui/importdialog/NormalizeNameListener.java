/*
 * When selected, asks the user for a destination directory, starting from the current text of
 * destFolderText, and writes the returned path back into that field.
 */
package org.melleno.client.ui.importdialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class NormalizeNameListener extends SelectionAdapter {
	
	private FolderChoiceListener owner;

	NormalizeNameListener(FolderChoiceListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void widgetSelected(SelectionEvent e) {
		String normalizedText = this.owner.dialog.getDirectoryFromUser(this.owner.dialog.destFolderText.getText());
		// A null result leaves the field's current text unchanged.
		if (normalizedText == null) {
			return;
		}
		this.owner.dialog.destFolderText.setText(normalizedText);
	}

}

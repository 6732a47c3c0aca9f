/*
 * When selected, asks the user for a move directory, starting from the current text of
 * moveFolderText, and writes the returned path back into that same field.
 */
package org.melleno.client.ui.importdialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class NormalizeTextListener extends SelectionAdapter {
	
	private FolderChoiceListener owner;

	NormalizeTextListener(FolderChoiceListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void widgetSelected(SelectionEvent e) {
		String normalizedText = this.owner.dialog.getMoveDirectoryFromUser(this.owner.dialog.moveFolderText.getText());
		// A null result leaves the field's current text unchanged.
		if (normalizedText == null) {
			return;
		}
		this.owner.dialog.moveFolderText.setText(normalizedText);
	}

}

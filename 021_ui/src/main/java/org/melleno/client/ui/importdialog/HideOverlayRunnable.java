/*
 * Hides the dialog's progress bar and refreshes its import status, skipping both once
 * contentComposite is disposed, as the dialog can close before this runs.
 */
package org.melleno.client.ui.importdialog;

final class HideOverlayRunnable implements Runnable {

	private PopulatorListener owner;

	HideOverlayRunnable(PopulatorListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		if (this.owner.dialog.contentComposite.isDisposed()) {
			return;
		}
		this.owner.dialog.progressBar.setVisible(false);
		this.owner.dialog.refreshImportStatus();
	}

}

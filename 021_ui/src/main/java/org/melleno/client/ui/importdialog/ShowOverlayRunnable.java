/*
 * Makes the dialog's progress bar visible, doing nothing once contentComposite is disposed;
 * HideOverlayRunnable undoes it.
 */
package org.melleno.client.ui.importdialog;

final class ShowOverlayRunnable implements Runnable {

	private PopulatorListener owner;

	ShowOverlayRunnable(PopulatorListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		if (this.owner.dialog.contentComposite.isDisposed()) {
			return;
		}
		this.owner.dialog.progressBar.setVisible(true);
	}

}

/*
 * Timer callback that, under the overlay's lock, drops the fading message, repaints, cancels
 * itself and clears the overlay's task reference.
 */
package org.melleno.client.ui.infrastructure.imagepane;

import java.util.TimerTask;

class FaderTask extends TimerTask {
	
	private ImagePaneMessageOverlay overlay;

	FaderTask(ImagePaneMessageOverlay overlay) {
		this.overlay = overlay;
	}
	
	@Override
	public void run() {
		synchronized(overlay.lock) {
			overlay.messageVisible = true;
			overlay.message = null;
			overlay.repaint();
			this.cancel();

			overlay.faderTask = null;
		}
	}
	
}

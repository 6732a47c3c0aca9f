/*
 * Watches model change deltas and reacts when the image open in the editor controller is deleted
 * or reverted: a delete closes it and a revert reopens it. The reaction is posted with
 * DisplayRunner.asyncExec rather than run inline, so it happens later on the display runner's
 * thread. The two small runnables only hold the listener and call back into its controller.
 */
package org.melleno.client.ui.imaging.imageeditor;

import java.util.Iterator;
import java.util.List;

import org.melleno.client.model.ModelDeltaProcessor;
import org.melleno.client.model.delta.IImageModelDelta;
import org.melleno.client.model.delta.IModelChangeListener;
import org.melleno.client.model.delta.IModelDelta;
import org.melleno.client.model.delta.ImageDeletedModelDelta;
import org.melleno.client.model.delta.ImageRevertedModelDelta;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.runtime.DisplayRunner;

class ImageEditorController$ModelListener implements IModelChangeListener {
	final ImageEditorController controller;
	
	public void onModelChanged(IModelDelta delta) {
		ModelDeltaProcessor processor = new ModelDeltaProcessor();
		// Deltas with no image part are dropped before any per-image work.
		if (!processor.isImageModelDelta(delta)) return;
		List imageModelDeltas = processor.getImageModelDeltas(delta);
		for (Iterator iterator = imageModelDeltas.iterator(); iterator.hasNext();) {
			final IImageModelDelta imageDelta = (IImageModelDelta) iterator.next();
			final IImageHandle deltaImageHandle = imageDelta.getImageHandle();
			// Only deltas for the handle the controller currently holds matter, and a delta with a
			// null handle is skipped. Delete is checked before revert, so each delta triggers at
			// most one of the two reactions.
			if (deltaImageHandle != null && deltaImageHandle.equals(controller.imageHandle)) {
                // handle image delete events
				if (imageDelta instanceof ImageDeletedModelDelta)
					DisplayRunner.asyncExec(new CloseImageRunnable(this));
                // handle image revert events
				else if (imageDelta instanceof ImageRevertedModelDelta)
                    DisplayRunner.asyncExec(new ReopenImageRunnable(this));
            }
		}
    }

    ImageEditorController$ModelListener(ImageEditorController imageEditorController) {
		controller = imageEditorController;
    }

	private static class CloseImageRunnable implements Runnable {
		CloseImageRunnable(ImageEditorController$ModelListener modelListener) {
			listener = modelListener;
		}
	
		private ImageEditorController$ModelListener listener;

		@Override
		public void run() {
			listener.controller.closeImage();
		}
	}

	private static class ReopenImageRunnable implements Runnable {
		ReopenImageRunnable(ImageEditorController$ModelListener modelListener) {
			listener = modelListener;
		}
	
		private ImageEditorController$ModelListener listener;

		@Override
		public void run() {
			ImageEditorController.reopenImage(listener.controller);
		}
	}
}

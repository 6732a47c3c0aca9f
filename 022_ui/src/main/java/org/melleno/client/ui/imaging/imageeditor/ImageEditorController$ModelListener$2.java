package org.melleno.client.ui.imaging.imageeditor;

class ImageEditorController$ModelListener$2 implements Runnable {
	ImageEditorController$ModelListener$2(ImageEditorController$ModelListener modelListener) {
		listener = modelListener;
	}
	
	private ImageEditorController$ModelListener listener;

	@Override
	public void run() {
		ImageEditorController.access$100(listener.controller);
	}
}

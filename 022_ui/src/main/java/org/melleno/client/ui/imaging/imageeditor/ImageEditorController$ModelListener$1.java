package org.melleno.client.ui.imaging.imageeditor;

class ImageEditorController$ModelListener$1 implements Runnable {
	ImageEditorController$ModelListener$1(ImageEditorController$ModelListener modelListener) {
		listener = modelListener;
	}
	
	private ImageEditorController$ModelListener listener;

	@Override
	public void run() {
		listener.controller.closeImage();
	}
}

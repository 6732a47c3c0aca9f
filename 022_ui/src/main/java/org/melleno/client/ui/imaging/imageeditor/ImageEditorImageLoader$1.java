package org.melleno.client.ui.imaging.imageeditor;

import javax.media.jai.PlanarImage;

import org.melleno.client.model.image.handle.IImageHandle;

class ImageEditorImageLoader$1 implements Runnable {
	ImageEditorImageLoader$1(ImageEditorImageLoader imageLoader, IImageHandle imageHandle, PlanarImage planarImage) {
		loader = imageLoader;
		handle = imageHandle;
		image = planarImage;
	}
	
	private ImageEditorImageLoader loader;
	private final IImageHandle handle;
	private final PlanarImage image;

	@Override
	public void run() {
		loader.controller.onOriginalImageLoaded(handle, image);
	}
}

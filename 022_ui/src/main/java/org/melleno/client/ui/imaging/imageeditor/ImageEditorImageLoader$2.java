package org.melleno.client.ui.imaging.imageeditor;

import java.awt.image.BufferedImage;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.imageservice.DisplayableImageQuality;

class ImageEditorImageLoader$2 implements Runnable {
	ImageEditorImageLoader$2(ImageEditorImageLoader imageLoader, IImageHandle imageHandle, BufferedImage bufferedImage, DisplayableImageQuality imageQuality) {
		loader = imageLoader;
		handle = imageHandle;
		image = bufferedImage;
		quality = imageQuality;
	}
	
	private ImageEditorImageLoader loader;
	private final IImageHandle handle;
	private final BufferedImage image;
	private final DisplayableImageQuality quality;

	@Override
	public void run() {
		loader.controller.onIntermediaryImageLoaded(handle, image, quality);
	}
}

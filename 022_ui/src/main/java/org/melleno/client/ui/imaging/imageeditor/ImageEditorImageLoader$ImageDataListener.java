/*
 * Receives image service callbacks for the editor's image loader. Available image data goes to the
 * loader's container handling, and an unavailable result is only logged as a warning.
 */
package org.melleno.client.ui.imaging.imageeditor;

import org.melleno.client.common.PGAssert;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.imageservice.IImageContainer;
import org.melleno.client.service.imaging.imageservice.IImageData;
import org.melleno.client.service.imaging.imageservice.IImageDataListener;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;

class ImageEditorImageLoader$ImageDataListener implements IImageDataListener {
	public void onImageDataAvailable(IImageData imageData, ILoadImageParameter param) {
		// Asserts non-null here, whereas the unavailable callback tolerates a null imageData.
		PGAssert.assertNotNull("imageData", imageData);
		IImageHandle imageHandle = imageData.getImageHandle();
		IImageContainer container = imageData.getImageContainer();
		ImageEditorImageLoader.handleContainer(loader, imageHandle, container);
	}

	public void onImageDataUnavailable(IImageData imageData, ILoadImageParameter param) {
        // imageData may be null on failure, in which case the warning logs a null handle.
        IImageHandle imageHandle = imageData == null ? null : imageData.getImageHandle();
		loader.logger.warn("Failed to load for editing: {}", imageHandle);
	}

    ImageEditorImageLoader$ImageDataListener(ImageEditorImageLoader imageLoader) {
		loader = imageLoader;
    }

    private ImageEditorImageLoader loader;
}

package org.melleno.client.service.imaging.imageservice;

import org.melleno.client.model.delta.IImageModelDelta;
import org.melleno.client.model.delta.IModelChangeListener;
import org.melleno.client.model.delta.IModelDelta;

/**
 * This class is responsible for evicting the cached image properties of images changed in the model.
 */
class ImageServiceModelChangeListener implements IModelChangeListener {
	private ImageService imageService;

	ImageServiceModelChangeListener(ImageService imageService) {
		this.imageService = imageService;
	}

	@Override
	public void onModelChanged(IModelDelta modelDelta) {
		if (imageService.modelDeltaProcessor.isImageModelDelta(modelDelta)) {
			for(IImageModelDelta imageModelDelta: imageService.modelDeltaProcessor.getImageModelDeltas(modelDelta)) {
				/* Clear just the properties of the image in the cache, so any future request for image properties
				   will reload the properties. */
				imageService.propertiesCache.evict(imageModelDelta.getImageHandle());
			}
		}
	}

}

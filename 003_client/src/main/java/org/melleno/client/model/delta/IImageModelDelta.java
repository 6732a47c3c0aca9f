package org.melleno.client.model.delta;

import org.melleno.client.model.image.handle.IImageHandle;

/**
 * An IImageModelDelta describes some change to the model that involves one image.
 */
public interface IImageModelDelta extends IModelDelta {

	public abstract IImageHandle getImageHandle();
	
}

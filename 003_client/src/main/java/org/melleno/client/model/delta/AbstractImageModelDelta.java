/*
 * Base for model deltas about a single image. Subclasses pass the image handle to this
 * constructor, and getImageHandle returns that same handle.
 */
package org.melleno.client.model.delta;

import org.melleno.client.model.image.handle.IImageHandle;

/**
 * Convenience class for implementing an {@link IImageModelDelta}.
 */
public abstract class AbstractImageModelDelta implements IImageModelDelta {

	protected IImageHandle imageHandle;

	public AbstractImageModelDelta(IImageHandle imageHandle) {
		this.imageHandle = imageHandle;
	}
	
	@Override
	public IImageHandle getImageHandle() {
		return imageHandle;
	}

}

/*
 * Holds the common state of a publish job spec: the image handles to publish and a resize spec,
 * each stored and returned as given by plain accessors.
 */
package org.melleno.client.service.publishing.core;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.publishing.ResizeSpec;
import org.melleno.client.service.publishing.core.job.IPublishJobSpec;

public abstract class AbstractPublishJobSpec implements IPublishJobSpec {
	/**
	 * Protected so subclasses can read the array directly; the setter keeps the caller's array
	 * reference.
	 */
	protected IImageHandle[] imageHandles;
	private ResizeSpec resizeSpec;

	@Override
	public IImageHandle[] getImageHandles() {
		return imageHandles;
	}

	@Override
	public void setImageHandles(IImageHandle[] imageHandles) {
		this.imageHandles = imageHandles;
	}

	@Override
	public ResizeSpec getResizeSpec() {
		return resizeSpec;
	}

	@Override
	public void setResizeSpec(ResizeSpec resizeSpec) {
		this.resizeSpec = resizeSpec;
	}
}

package org.melleno.client.model.delta;

import java.util.Date;

import org.melleno.client.model.image.handle.IImageHandle;

/**
 * Use this to inform the UI that an image edit chain has been reverted
 * to its original state.
 */
public class ImageRevertedModelDelta extends AbstractImageModelDelta {
	private final Date dateLastEdited;

	public ImageRevertedModelDelta(IImageHandle imageHandle, Date dateLastEdited) {
		super(imageHandle);
		this.dateLastEdited = dateLastEdited;
	}

	public Date getDateLastEdited() {
		return dateLastEdited;
	}

}

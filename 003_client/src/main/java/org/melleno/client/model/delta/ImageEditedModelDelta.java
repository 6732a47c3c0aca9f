package org.melleno.client.model.delta;

import java.util.Date;

import org.melleno.client.model.image.handle.IImageHandle;

/**
 * Use this to inform the UI that an image has been put into an edited state.
 */
public class ImageEditedModelDelta extends AbstractImageModelDelta {
	private final boolean edited;
	private final Date dateLastEdited;

	public ImageEditedModelDelta(IImageHandle imageHandle, boolean edited, Date dateLastEdited) {
		super(imageHandle);
		this.edited = edited;
		this.dateLastEdited = dateLastEdited;
	}

	public Date getDateLastEdited() {
		return dateLastEdited;
	}

	public boolean hasEdits() {
		return edited;
	}
}

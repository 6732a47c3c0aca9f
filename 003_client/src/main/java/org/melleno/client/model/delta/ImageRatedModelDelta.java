/*
 * Records an image's rating before and after a change, so a listener receiving this delta can
 * compare the two; both ratings are stored exactly as passed, nulls included.
 */
package org.melleno.client.model.delta;

import org.melleno.client.model.image.ImageRating;
import org.melleno.client.model.image.handle.IImageHandle;

/**
 * Use this to inform the UI that an image has been rated.
 */
public class ImageRatedModelDelta extends AbstractImageModelDelta {
	private ImageRating oldRating;
	private ImageRating newRating;

	/**
	 * The handle goes to the superclass; argument order matters, since swapping the two ratings
	 * would swap what the getters report.
	 */
	public ImageRatedModelDelta(IImageHandle imageHandle, ImageRating oldRating, ImageRating newRating) {
		super(imageHandle);
		this.oldRating = oldRating;
		this.newRating = newRating;
	}
	
	public ImageRating getOldRating() {
		return oldRating;
	}
	
	public ImageRating getNewRating() {
		return newRating;
	}

}

package org.melleno.client.model.thumbnail;

import org.eclipse.swt.graphics.Image;

/**
 * A loaded thumbnail. The receiver of the thumbnail owns the SWT image and disposes it.
 */
public class ActualThumbnailImage implements IThumbnailImage {
	private Image image;

	public ActualThumbnailImage(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}
}

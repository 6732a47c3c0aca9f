package org.melleno.client.model.thumbnail;

import java.awt.image.BufferedImage;

import org.melleno.client.service.imaging.PGSize;

/**
 * A thumbnail image and the thumbnail size it was made for.
 */
class ThumbnailImageWithSize {
	private BufferedImage image;
	private PGSize thumbnailSize;

	public ThumbnailImageWithSize(BufferedImage image, PGSize thumbnailSize) {
		this.image = image;
		this.thumbnailSize = thumbnailSize;
	}

	public BufferedImage getImage() {
		return image;
	}

	public PGSize getThumbnailSize() {
		return thumbnailSize;
	}
}

/*
 * Mutable holder behind the container view: the setters store references as given, and the getters
 * return them unchanged, or null until set.
 */
package org.melleno.client.service.imagemagick;

import java.awt.image.BufferedImage;

import org.melleno.client.metadata.IImageMetadata;

public class ImageMagickContainer implements IImageMagickContainer {
	private BufferedImage bufferedImage;
	private IImageMetadata imageMetadata;
	
	@Override
	public BufferedImage getBufferedImage() {
		return bufferedImage;
	}

	/**
	 * No copy is taken, so later changes to the passed image show through getBufferedImage.
	 */
	public void setBufferedImage(BufferedImage bufferedImage) {
		this.bufferedImage = bufferedImage;
	}

	@Override
	public IImageMetadata getImageMetadata() {
		return imageMetadata;
	}

	public void setImageMetadata(IImageMetadata imageMetadata) {
		this.imageMetadata = imageMetadata;
	}

}

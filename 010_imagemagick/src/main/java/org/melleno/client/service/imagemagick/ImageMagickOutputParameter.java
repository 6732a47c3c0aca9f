/*
 * Stores the quality exactly as given; range checks live in the helper's validators, not here.
 */
package org.melleno.client.service.imagemagick;

public class ImageMagickOutputParameter implements IImageMagickOutputParameter {
	private int quality;
	
	@Override
	public int getQuality() {
		return quality;
	}
	
	@Override
	public void setQuality(int jpegQuality) {
		quality = jpegQuality;
	}
}

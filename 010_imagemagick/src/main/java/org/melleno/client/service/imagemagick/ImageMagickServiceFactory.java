/*
 * Builds a new ImageMagickService on each call and hands it out only as an IImageMagickService.
 */
package org.melleno.client.service.imagemagick;

public class ImageMagickServiceFactory {

	public IImageMagickService createImageMagickService() {
		ImageMagickService imageMagickService = new ImageMagickService();
		return imageMagickService;
	}

}

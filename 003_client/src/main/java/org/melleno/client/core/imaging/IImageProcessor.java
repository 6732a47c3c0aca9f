package org.melleno.client.core.imaging;

import javax.media.jai.PlanarImage;

/**
 * Renders an image spec on an input image. Set the input, the scale and the spec, then call
 * {@link #processImage()} as often as they change; call {@link #dispose()} when done.
 */
public interface IImageProcessor {

	/**
	 * @param inputImage the original image, or a copy of it reduced by the scale
	 */
	void setInputImage(PlanarImage inputImage);

	/**
	 * @param scale the size of the input image relative to the original image (1.0 for the
	 *        original itself); positions of the spec are scaled by it
	 */
	void setScale(double scale);

	/**
	 * @param imageSpec the edits to render
	 */
	void setImageSpec(IImageSpec imageSpec);

	/**
	 * @param imageModsSpec the display modifications to render as auxiliary outputs, or null for none
	 */
	void setImageModsSpec(IImageModsSpec imageModsSpec);

	/**
	 * @param hints how to process, e.g. whether to keep intermediate results between calls
	 */
	void setHints(ImageProcessingHints hints);

	/**
	 * Renders the spec on the input image.
	 * 
	 * @return the processed image and the auxiliary outputs asked for by the mods spec
	 */
	ImageProcessorOutput processImage();

	/**
	 * Releases the input image and any kept intermediate results.
	 */
	void dispose();
}

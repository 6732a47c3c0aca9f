package org.melleno.client.core.imaging;

/**
 * How an {@link IImageProcessor} works.
 */
public class ImageProcessingHints {

	private boolean caching;

	/**
	 * @param caching true to keep the image with the geometry of the spec applied (brush strokes,
	 *        crop, level, rotation) between calls, so that a change of the adjustments only
	 *        renders the adjustments again; costs the memory of one image
	 */
	public void setCaching(boolean caching) {
		this.caching = caching;
	}

	/**
	 * @return true if intermediate results are kept between calls
	 */
	public boolean isCaching() {
		return caching;
	}
}

package org.melleno.client.core.imaging;

/**
 * Modifications of the displayed image that are not edits of the image itself, such as the
 * exposure warning overlays. They are never persisted.
 */
public interface IImageModsSpec {

	/**
	 * @return true if the underexposed (black clipped) pixels are to be marked
	 */
	boolean isUnderexposureWarningEnabled();

	/**
	 * @return true if the overexposed (white clipped) pixels are to be marked
	 */
	boolean isOverexposureWarningEnabled();
}

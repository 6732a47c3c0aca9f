/*
 * Holds a fixed pair of exposure warning flags copied from an adjustments parameter; the private
 * constructor leaves the static factory as the only way to build one, and the final fields keep
 * the flags unchanged afterwards.
 */
package org.melleno.client.core.imaging;

/**
 * The display modifications chosen with the adjustment controls: the exposure warnings.
 */
public class ImageModsSpec implements IImageModsSpec {

	private final boolean underexposureWarningEnabled;

	private final boolean overexposureWarningEnabled;

	private ImageModsSpec(boolean underexposureWarningEnabled, boolean overexposureWarningEnabled) {
		this.underexposureWarningEnabled = underexposureWarningEnabled;
		this.overexposureWarningEnabled = overexposureWarningEnabled;
	}

	/**
	 * @return the display modifications set in the adjustments
	 */
	public static ImageModsSpec fromAdjustments(IImageAdjustmentsParameter adjustments) {
		// Both flags are read once, here, so later changes to the adjustments do not reach this
		// spec; null adjustments throw a NullPointerException.
		return new ImageModsSpec(adjustments.isUnderexposureWarningEnabled(), adjustments.isOverexposureWarningEnabled());
	}

	@Override
	public boolean isUnderexposureWarningEnabled() {
		return underexposureWarningEnabled;
	}

	@Override
	public boolean isOverexposureWarningEnabled() {
		return overexposureWarningEnabled;
	}

	@Override
	public String toString() {
		return "ImageModsSpec [underexposureWarning=" + underexposureWarningEnabled + ", overexposureWarning="
				+ overexposureWarningEnabled + "]";
	}
}

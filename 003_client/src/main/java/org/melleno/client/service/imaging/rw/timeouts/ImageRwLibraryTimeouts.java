/*
 * Holds timeouts for load and save work done through image libraries. Defaults are written as
 * seconds times 1000. Each getter scales its stored value by a multiplier read from a system
 * property at construction. Setters store the unscaled value.
 */
package org.melleno.client.service.imaging.rw.timeouts;

public class ImageRwLibraryTimeouts {
	private long imageMagickLoadImageTimeout = 16 * 1000;
	private long imageMagickSaveImageTimeout = 32 * 1000;
	private long generalLoadSaveImageTimeout = 32 * 1000;
	
	/**
	 * Replaced in the constructor by the property value when one is valid. Otherwise it stays 1.0.
	 */
	private double multiplier = 1.0;
	
	public ImageRwLibraryTimeouts() {
		super();
		ImageRwTimeoutsHelper helper = new ImageRwTimeoutsHelper();
		multiplier = helper.getMultiplierFromProperty(multiplier);
	}

	/**
	 * A multiplier of 1.0 returns the value as is. Otherwise the product is truncated: 16000 × 1.5
	 * gives 24000, and 1000 × 0.0015 gives 1.
	 */
	private long scaleByMultiplier(long timeout) {
		if (multiplier == 1.0) {     // NOSONAR
			return timeout;
		}
		return (long) (timeout * multiplier);
	}

	public long getImageMagickLoadImageTimeout() {
		return scaleByMultiplier(imageMagickLoadImageTimeout);
	}

	public void setImageMagickLoadImageTimeout(long imageMagickLoadImageTimeout) {
		this.imageMagickLoadImageTimeout = imageMagickLoadImageTimeout;
	}

	public long getImageMagickSaveImageTimeout() {
		return scaleByMultiplier(imageMagickSaveImageTimeout);
	}

	public void setImageMagickSaveImageTimeout(long imageMagickSaveImageTimeout) {
		this.imageMagickSaveImageTimeout = imageMagickSaveImageTimeout;
	}

	public long getGeneralLoadSaveImageTimeout() {
		return scaleByMultiplier(generalLoadSaveImageTimeout);
	}

	public void setGeneralLoadSaveImageTimeout(long generalLoadSaveImageTimeout) {
		this.generalLoadSaveImageTimeout = generalLoadSaveImageTimeout;
	}
	
}

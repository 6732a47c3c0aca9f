package org.melleno.client.service.imaging.rw.timeouts;

/**
 * Holds the timeouts for the external tools run while loading images, metadata and thumbnails:
 * dcraw, jhead, ImageMagick and ExifTool. Defaults are written as seconds times 1000, for example
 * 75000 for a raw load by dcraw. Each getter returns its stored value scaled by one multiplier.
 * That multiplier is fixed when the object is built, from the timeout system property via
 * ImageRwTimeoutsHelper. Setters store raw values, so the scaling is applied on every read and
 * never twice.
 */
public class ImageRwProcessTimeouts {
	private long dcrawLoadRawTimeout = 75 * 1000;
	private long dcrawLoadMetadataTimeout = 14 * 1000;
	private long dcrawLoadEmbeddedThumbTimeout = 18 * 1000; 
	private long jheadLoadEmbeddedThumbTimeout = 3 * 1000;
	private long jheadLoadMetadataTimeout = 3 * 1000;
	private long imageMagickCreateThumbTimeout = 8 * 1000; 
	private long imageMagickLoadMetadataTimeout = 6 * 1000; 
	private long exifToolLoadMetadataTimeout = 12 * 1000;
	
	/**
	 * Starts at 1.0 and is kept when the property is absent or not a positive number.
	 */
	private double multiplier = 1.0;
	
	public ImageRwProcessTimeouts() {
		super();
		ImageRwTimeoutsHelper helper = new ImageRwTimeoutsHelper();
		multiplier = helper.getMultiplierFromProperty(multiplier);
	}

	/**
	 * Multiplying then casting truncates toward zero. With a multiplier of 2.0, 75000 becomes
	 * 150000. With 0.5, 3000 becomes 1500, and 3001 becomes 1500.
	 */
	private long scaleByMultiplier(long timeout) {
		if (multiplier == 1.0) {     // NOSONAR
			return timeout;
		}
		return (long) (timeout * multiplier);
	}

	public long getDcrawLoadRawTimeout() {
		return scaleByMultiplier(dcrawLoadRawTimeout);
	}

	public long getDcrawLoadMetadataTimeout() {
		return scaleByMultiplier(dcrawLoadMetadataTimeout);
	}

	public long getDcrawLoadEmbeddedThumbTimeout() {
		return scaleByMultiplier(dcrawLoadEmbeddedThumbTimeout);
	}

	public long getJheadLoadEmbeddedThumbTimeout() {
		return scaleByMultiplier(jheadLoadEmbeddedThumbTimeout);
	}

	public long getJheadLoadMetadataTimeout() {
		return scaleByMultiplier(jheadLoadMetadataTimeout);
	}

	public long getImageMagickCreateThumbTimeout() {
		return scaleByMultiplier(imageMagickCreateThumbTimeout);
	}

	public long getImageMagickLoadMetadataTimeout() {
		return scaleByMultiplier(imageMagickLoadMetadataTimeout);
	}

	public long getExifToolLoadMetadataTimeout() {
		return scaleByMultiplier(exifToolLoadMetadataTimeout);
	}
	
	/**
	 * The stored value is unscaled: setting 10000 under a multiplier of 2.0 makes
	 * getDcrawLoadRawTimeout return 20000.
	 */
	public void setDcrawLoadRawTimeout(long dcrawLoadRawTimeout) {
		this.dcrawLoadRawTimeout = dcrawLoadRawTimeout;
	}

	public void setDcrawLoadMetadataTimeout(long dcrawLoadMetadataTimeout) {
		this.dcrawLoadMetadataTimeout = dcrawLoadMetadataTimeout;
	}

	public void setDcrawLoadEmbeddedThumbTimeout(long dcrawLoadEmbeddedThumbTimeout) {
		this.dcrawLoadEmbeddedThumbTimeout = dcrawLoadEmbeddedThumbTimeout;
	}

	public void setJheadLoadEmbeddedThumbTimeout(
			long jheadLoadEmbeddedThumbTimeout) {
		this.jheadLoadEmbeddedThumbTimeout = jheadLoadEmbeddedThumbTimeout;
	}

	public void setJheadLoadMetadataTimeout(long jheadLoadMetadataTimeout) {
		this.jheadLoadMetadataTimeout = jheadLoadMetadataTimeout;
	}

	public void setImageMagickCreateThumbTimeout(
			long imageMagickCreateThumbTimeout) {
		this.imageMagickCreateThumbTimeout = imageMagickCreateThumbTimeout;
	}

	public void setImageMagickLoadMetadataTimeout(
			long imageMagickLoadMetadataTimeout) {
		this.imageMagickLoadMetadataTimeout = imageMagickLoadMetadataTimeout;
	}

	public void setExifToolLoadMetadataTimeout(long exifToolLoadMetadataTimeout) {
		this.exifToolLoadMetadataTimeout = exifToolLoadMetadataTimeout;
	}
	
}

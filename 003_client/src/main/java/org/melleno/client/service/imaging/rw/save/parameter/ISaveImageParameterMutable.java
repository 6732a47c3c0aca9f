package org.melleno.client.service.imaging.rw.save.parameter;

/**
 * The parameters required by the full image save operation.
 * This is immutable from the point of view of the strategy classes.
 *
 */
public interface ISaveImageParameterMutable extends ISaveImageParameter {

	/**
	 * If saving as a JPEG output the JPEG quality to use
	 * in the range 1 &le; jpegOutputQuality &le; 100.
	 * Higher image quality forces less JPEG compression.
	 * If outside that range the image quality will be ignored.
	 * @param outputQuality The output image quality in the range 1-100.
	 */
	void setOutputQuality(int outputQuality);
}

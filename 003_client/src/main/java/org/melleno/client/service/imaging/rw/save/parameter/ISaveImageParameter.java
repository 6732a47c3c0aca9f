package org.melleno.client.service.imaging.rw.save.parameter;

/**
 * Read-only part of {@link ISaveImageParameterMutable}.
 *
 */
public interface ISaveImageParameter {
	/**
	 * If saving as a JPEG output the JPEG quality to use
	 * in the range 1 &le; jpegOutputQuality &le; 100.
	 * Higher image quality forces less JPEG compression.
	 * If outside that range the image quality will be ignored.
	 * @return The output image quality in the range 1-100.
	 */
	int getOutputQuality();
}

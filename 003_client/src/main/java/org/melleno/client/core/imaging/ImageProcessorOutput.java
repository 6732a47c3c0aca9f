package org.melleno.client.core.imaging;

import java.util.HashMap;
import java.util.Map;

import javax.media.jai.PlanarImage;

/**
 * What an {@link IImageProcessor} renders: the processed image and auxiliary images by name.
 */
public class ImageProcessorOutput {

	/**
	 * The name of the exposure warnings overlay: a PlanarImage of the size of the primary output,
	 * transparent but where pixels are clipped, blue where black and red where white.
	 */
	public static final String EXPOSURE_WARNINGS = "exposureWarnings";

	private final PlanarImage primaryOutput;

	private final Map<String, Object> auxiliaryOutputs = new HashMap<String, Object>();

	ImageProcessorOutput(PlanarImage primaryOutput) {
		this.primaryOutput = primaryOutput;
	}

	void putAuxiliaryOutput(String name, Object output) {
		auxiliaryOutputs.put(name, output);
	}

	/**
	 * @return the processed image
	 */
	public PlanarImage getPrimaryOutput() {
		return primaryOutput;
	}

	/**
	 * @param name the name of the auxiliary output, e.g. {@link #EXPOSURE_WARNINGS}
	 * @return the auxiliary output, null if it was not asked for
	 */
	public Object getAuxiliaryOuput(String name) {
		return auxiliaryOutputs.get(name);
	}
}

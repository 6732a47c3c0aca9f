/*
 * Stand-in for Sun's JAI class javax.media.jai.ImageLayout, written from its callers in the
 * MelleNo client. Only the members they use.
 */
package javax.media.jai;

import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;

/**
 * The layout an operation is asked to give its result: bounds, sample model and color model.
 */
public class ImageLayout {

	private final SampleModel sampleModel;

	private final ColorModel colorModel;

	public ImageLayout(int minX, int minY, int width, int height, SampleModel sampleModel, ColorModel colorModel) {
		this.sampleModel = sampleModel;
		this.colorModel = colorModel;
	}

	/**
	 * The sample model, or the fallback image's when there is none.
	 */
	SampleModel getSampleModel(RenderedImage fallback) {
		return sampleModel != null || fallback == null ? sampleModel : fallback.getSampleModel();
	}

	/**
	 * The color model, or the fallback image's when there is none.
	 */
	ColorModel getColorModel(RenderedImage fallback) {
		return colorModel != null || fallback == null ? colorModel : fallback.getColorModel();
	}
}

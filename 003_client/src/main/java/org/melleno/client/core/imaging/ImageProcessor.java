package org.melleno.client.core.imaging;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import javax.media.jai.PlanarImage;
import javax.media.jai.WritableRenderedImageAdapter;

import org.melleno.client.common.PGAssert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders a spec on an image with Java 2D: first the geometry (brush strokes, then crop and
 * level, then the quarter turns), then the adjustments; last the exposure warnings overlay if
 * the mods spec asks for it. The result is an 8 bit RGB image.
 */
public class ImageProcessor implements IImageProcessor {

	private Logger logger = LoggerFactory.getLogger(getClass());

	private PlanarImage inputImage;

	private double scale = 1.0;

	private IImageSpec imageSpec;

	private IImageModsSpec imageModsSpec;

	private ImageProcessingHints hints = new ImageProcessingHints();

	/** What the kept geometry image was rendered from. */
	private List<Object> geometryKey;

	/** The input with the geometry of the spec applied, kept when the hints ask for caching. */
	private BufferedImage geometryImage;

	@Override
	public void setInputImage(PlanarImage inputImage) {
		this.inputImage = inputImage;
	}

	@Override
	public void setScale(double scale) {
		this.scale = scale;
	}

	@Override
	public void setImageSpec(IImageSpec imageSpec) {
		this.imageSpec = imageSpec;
	}

	@Override
	public void setImageModsSpec(IImageModsSpec imageModsSpec) {
		this.imageModsSpec = imageModsSpec;
	}

	@Override
	public void setHints(ImageProcessingHints hints) {
		PGAssert.assertNotNullParameter("hints", hints);
		this.hints = hints;
	}

	@Override
	public ImageProcessorOutput processImage() {
		PGAssert.assertNotNull("inputImage", inputImage);
		PGAssert.assertNotNull("imageSpec", imageSpec);
		long start = System.currentTimeMillis();
		ImageSpec spec = ImageSpec.asImageSpec(imageSpec);
		BufferedImage geometry = renderGeometry(spec);
		BufferedImage processed = AdjustmentsRenderer.render(geometry, ImageAdjustmentsParameter.fromImageSpec(spec), scale);
		ImageProcessorOutput output = new ImageProcessorOutput(new WritableRenderedImageAdapter(processed));
		if (imageModsSpec != null
				&& (imageModsSpec.isUnderexposureWarningEnabled() || imageModsSpec.isOverexposureWarningEnabled())) {
			output.putAuxiliaryOutput(ImageProcessorOutput.EXPOSURE_WARNINGS, new WritableRenderedImageAdapter(
					createExposureWarnings(processed)));
		}
		logger.trace("Processed {} at scale {} in {} ms", new Object[] { spec, scale, System.currentTimeMillis() - start });
		return output;
	}

	/**
	 * @return the input with the brush strokes painted, cut to the crop, levelled and turned
	 */
	private BufferedImage renderGeometry(ImageSpec spec) {
		List<Object> key = Arrays.asList(inputImage, scale, spec.getOrientation(), spec.getRotation(),
				spec.getCropBounds(), spec.getBrushStrokes());
		if (hints.isCaching() && key.equals(geometryKey)) {
			return geometryImage;
		}
		BufferedImage source = toRgb(inputImage);
		BrushRenderer.paint(source, spec.getBrushStrokes(), scale);
		ImageProcessorCoordinateMapper mapper = new ImageProcessorCoordinateMapper(spec, source.getWidth() / scale,
				source.getHeight() / scale, scale);
		int width = Math.max(1, (int) Math.round(mapper.getProcessedWidth()));
		int height = Math.max(1, (int) Math.round(mapper.getProcessedHeight()));
		AffineTransform transform = mapper.getOriginalToProcessed();
		boolean pixelExact = snapToPixels(transform);
		BufferedImage result;
		if (transform.isIdentity() && width == source.getWidth() && height == source.getHeight()) {
			result = source;
		} else {
			result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			int interpolation = pixelExact ? AffineTransformOp.TYPE_NEAREST_NEIGHBOR : AffineTransformOp.TYPE_BILINEAR;
			new AffineTransformOp(transform, interpolation).filter(source, result);
		}
		if (hints.isCaching()) {
			geometryKey = key;
			geometryImage = result;
		}
		return result;
	}

	/**
	 * Rounds a transform that moves whole pixels onto whole pixels (quarter turns and whole
	 * pixel shifts, up to rounding errors) to exactly that.
	 * 
	 * @return true if the transform moves whole pixels onto whole pixels
	 */
	private static boolean snapToPixels(AffineTransform transform) {
		double[] matrix = new double[6];
		transform.getMatrix(matrix);
		for (int i = 0; i < matrix.length; i++) {
			double rounded = Math.rint(matrix[i]);
			if (Math.abs(matrix[i] - rounded) > 1e-9) {
				return false;
			}
			matrix[i] = rounded;
		}
		transform.setTransform(matrix[0], matrix[1], matrix[2], matrix[3], matrix[4], matrix[5]);
		return true;
	}

	/**
	 * @return a copy of the image in TYPE_INT_RGB
	 */
	private static BufferedImage toRgb(PlanarImage image) {
		BufferedImage copy = image.getAsBufferedImage();
		if (copy.getType() == BufferedImage.TYPE_INT_RGB) {
			return copy;
		}
		BufferedImage rgb = new BufferedImage(copy.getWidth(), copy.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgb.createGraphics();
		g.drawImage(copy, 0, 0, null);
		g.dispose();
		return rgb;
	}

	/**
	 * @return an overlay that is red where a component is white (overexposed) and blue where all
	 *         are black (underexposed), as enabled in the mods spec; transparent elsewhere
	 */
	private BufferedImage createExposureWarnings(BufferedImage processed) {
		boolean under = imageModsSpec.isUnderexposureWarningEnabled();
		boolean over = imageModsSpec.isOverexposureWarningEnabled();
		BufferedImage warnings = new BufferedImage(processed.getWidth(), processed.getHeight(),
				BufferedImage.TYPE_INT_ARGB);
		int[] in = AdjustmentsRenderer.pixels(processed);
		int[] out = AdjustmentsRenderer.pixels(warnings);
		for (int i = 0; i < in.length; i++) {
			int pixel = in[i] & 0xffffff;
			int r = pixel >> 16;
			int g = (pixel >> 8) & 0xff;
			int b = pixel & 0xff;
			if (over && (r == 255 || g == 255 || b == 255)) {
				out[i] = 0xffff0000;
			} else if (under && pixel == 0) {
				out[i] = 0xff0000ff;
			}
		}
		return warnings;
	}

	@Override
	public void dispose() {
		inputImage = null;
		imageSpec = null;
		imageModsSpec = null;
		geometryKey = null;
		geometryImage = null;
	}
}

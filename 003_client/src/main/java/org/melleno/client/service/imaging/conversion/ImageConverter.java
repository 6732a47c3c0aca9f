/*
 * Converts between BufferedImage, JAI PlanarImage and SWT ImageData, and brings images into a
 * layout that matches the default screen. A 1x1 image created from the default graphics
 * configuration serves as the reference. Its sample model and colour model are the target for
 * reducing samples to 8 bits, converting to sRGB and reformatting.
 * isConversionToDisplayableImageRequired runs the same checks in the same order without converting
 * anything. That lets callers skip convertToDisplayableImage when the image already matches the
 * screen format.
 */
package org.melleno.client.service.imaging.conversion;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.WritableRenderedImageAdapter;
import javax.media.jai.operator.ColorConvertDescriptor;
import javax.media.jai.operator.FormatDescriptor;
import javax.media.jai.operator.LookupDescriptor;

import org.eclipse.swt.graphics.ImageData;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PerformanceData;

/**
 * Converter between different image types and conversion utilities, mostly JAI
 */
public class ImageConverter {

	/**
	 * Null in gives null out. The BufferedImage is wrapped in a JAI adapter rather than copied
	 * into a new raster.
	 */
	public PlanarImage convertToPlanarImage(BufferedImage target) {
		if (target == null) {
			return null;
		}
		WritableRenderedImageAdapter planarImage = new WritableRenderedImageAdapter(target);
		return planarImage;
	}

	/**
	 * Uses the default configuration of the default screen device as the display format that all
	 * the compatibility checks compare against.
	 */
	public GraphicsConfiguration getDefaultGraphicsConfiguration() {
		GraphicsEnvironment localGraphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice defaultScreenDevice = localGraphicsEnvironment.getDefaultScreenDevice();
		GraphicsConfiguration defaultConfiguration = defaultScreenDevice.getDefaultConfiguration();
		return defaultConfiguration;
	}

	/**
	 * Null in gives null out; otherwise JAI renders the planar image into a BufferedImage.
	 */
	public BufferedImage convertToBufferedImage(PlanarImage image) {
		if (image == null) {
			return null;
		}
		BufferedImage bufferedImage = image.getAsBufferedImage();
		return bufferedImage;
	}

	public BufferedImage convertToDisplayableBufferedImage(PlanarImage image) {
		PlanarImage displayableImage = convertToDisplayableImage(image);
		BufferedImage result = convertToBufferedImage(displayableImage);
		return result;
	}

	/**
	 * The stages run in a fixed order. First, samples wider than 8 bits are reduced, using a
	 * layout that pairs the scratch sample model with the source's own colour model. Next, the
	 * colour space is converted to sRGB with the scratch colour model. Finally, the sample model
	 * is reformatted only when it is still not display compatible.
	 */
	public PlanarImage convertToDisplayableImage(PlanarImage sourceImage) {
		final int width = sourceImage.getWidth();
		final int height = sourceImage.getHeight();

		// 1. Take a 1x1 image from the default configuration to use as a model.
		BufferedImage scratchImage = createScratchImage();
		SampleModel sm = scratchImage.getSampleModel();

		// 2. Fix for larger sample sizes than 8
		ImageLayout layout8 = new ImageLayout(0, 0, width, height, sm, sourceImage.getColorModel());
		// These hints matter only when the lookup actually runs. For images of 8 bits or fewer,
		// the source comes back unchanged.
		PlanarImage fixedImage = convertTo8BitsPerChannel(sourceImage, new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout8));

		// 3. Convert the colourspace to sRGB if not already
		ColorModel cm2 = scratchImage.getColorModel();
		ImageLayout layout = new ImageLayout(0, 0, width, height, sm, cm2);
		RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
		fixedImage = convertToSRGB(fixedImage, cm2, hints);

		// 4. Convert the sample model if not already of the correct type
		if (!isSampleModelDisplayCompatible(fixedImage.getSampleModel())) {
			// Reformats to the scratch model's data type and layout while keeping the current
			// colour model.
			fixedImage = convertToSampleModel(fixedImage, sm);
		}

		return fixedImage;
	}

	/**
	 * Runs the JAI Format operation to the model's data type. The layout hint carries the given
	 * sample model, the image's size and the image's current colour model.
	 */
	public PlanarImage convertToSampleModel(PlanarImage image, SampleModel model) {
		ImageLayout layout = new ImageLayout(0, 0, image.getWidth(), image.getHeight(), model, image.getColorModel());
		RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
		PlanarImage converted = FormatDescriptor.create(image, model.getDataType(), hints);
		return converted;
	}

	/**
	 * An image is compatible when it has the same number of bands as the scratch image. When the
	 * data types also differ, it must additionally be 3-byte BGR or int RGB. With an equal band
	 * count and an equal data type it counts as compatible without looking at band order.
	 */
	public boolean isSampleModelDisplayCompatible(SampleModel imageModel) {
		boolean isCompatible = true;
		BufferedImage scratchImage = createScratchImage();
		SampleModel scratchModel = scratchImage.getSampleModel();

		if (imageModel.getNumBands() != scratchModel.getNumBands()) {
			isCompatible = false;
		} else if (imageModel.getDataType() != scratchModel.getDataType()) {
			SampleModel model = imageModel;

			if (!(isBgrOrIntRgb(model))) {
				isCompatible = false;
			}
		}
		return isCompatible;
	}

	private boolean isBgrOrIntRgb(SampleModel model) {
		boolean isBgrOrIntRgb = isSampleModel3ByteBGR(model) || isSampleModelIntRGB(model);
		return isBgrOrIntRgb;
	}

	/**
	 * Matches only a ComponentSampleModel with three byte bands whose band offsets are exactly {2,
	 * 1, 0}; any other order, such as {0, 1, 2}, fails.
	 */
	public boolean isSampleModel3ByteBGR(SampleModel model) {
		// Three byte bands with band offsets ordered B, G, R
		boolean isMatch = false;
		int dataType = model.getDataType();
		int numBands = model.getNumBands();
		if (dataType == DataBuffer.TYPE_BYTE && numBands == 3 && model instanceof ComponentSampleModel) {
			ComponentSampleModel cmodel = (ComponentSampleModel) model;
			int[] bandOffsets = cmodel.getBandOffsets();
			int[] expected = new int[] { 2, 1, 0 };

			if (arraysMatch(expected, bandOffsets)) {
				isMatch = true;
			}
		}
		return isMatch;
	}

	/**
	 * Matches only a SinglePixelPackedSampleModel with three int bands. Its bit offsets must be
	 * exactly {16, 8, 0}, and its masks must be the red, green and blue masks listed below.
	 */
	public boolean isSampleModelIntRGB(SampleModel model) {
		boolean isMatch = false;
		int dataType = model.getDataType();
		int numBands = model.getNumBands();

		if (dataType == DataBuffer.TYPE_INT && numBands == 3 && model instanceof SinglePixelPackedSampleModel) {
			SinglePixelPackedSampleModel pmodel = (SinglePixelPackedSampleModel) model;
			int[] bitOffsets = pmodel.getBitOffsets();
			int[] expected = new int[] { 16, 8, 0 };

			if (arraysMatch(expected, bitOffsets)) {
				int[] bitMasks = pmodel.getBitMasks();
				expected = new int[] { 0x00ff0000 /* red */, 0x0000ff00 /* green */, 0x000000ff /* blue */};
				if (arraysMatch(expected, bitMasks)) {
					isMatch = true;
				}
			}
		}
		return isMatch;
	}

	/**
	 * Two null arrays count as equal and one null array as unequal. Otherwise the lengths must
	 * match and every element must be equal in order.
	 */
	private static boolean arraysMatch(int[] expected, int[] array) {
		boolean isMatch;
		if (expected == null && array == null) {
			isMatch = true;
		} else if (expected == null || array == null) {
			isMatch = false;
		} else if (expected.length != array.length) {
			isMatch = false;
		} else {
			isMatch = true;
			for (int i = 0; i < expected.length; i++) {
				if (expected[i] != array[i]) {
					isMatch = false;
					break;
				}
			}
		}
		return isMatch;
	}

	/**
	 * Images already in sRGB are returned as they are. Others go through JAI ColorConvert to the
	 * given colour model, using the given layout hints.
	 */
	private static PlanarImage convertToSRGB(PlanarImage image, ColorModel cm, RenderingHints hints) {
		PlanarImage converted = image;
		if (!converted.getColorModel().getColorSpace().isCS_sRGB()) {
			converted = ColorConvertDescriptor.create(image, cm, hints);
		}
		return converted;
	}

	/**
	 * The image must be non-null. It is wrapped as a planar image and checked with the same rules
	 * as the planar overload.
	 */
	public boolean isConversionToDisplayableImageRequired(BufferedImage image) {
		PGAssert.assertNotNullParameter("source image", image);
		PlanarImage planarImage = convertToPlanarImage(image);
		return isConversionToDisplayableImageRequired(planarImage);
	}

	/**
	 * Creates a fresh 1x1 compatible image on each call and uses only its sample and colour
	 * models.
	 */
	private BufferedImage createScratchImage() {
		GraphicsConfiguration defaultGraphicsConfiguration = getDefaultGraphicsConfiguration();
		BufferedImage scratchImage = defaultGraphicsConfiguration.createCompatibleImage(1, 1);
		return scratchImage;
	}

	/**
	 * Returns true at the first failing check. For example, a 16-bit image stops at the
	 * sample-size test, and a non-sRGB 8-bit image stops at the colour-space test. Only an image
	 * that passes every check returns false.
	 */
	public boolean isConversionToDisplayableImageRequired(PlanarImage image) {
		PGAssert.assertNotNullParameter("source image", image);
		/**
		 * * 3. Fix for larger sample sizes like 16 bits * * 4. Convert the
		 * colourspace to sRGB if not already * * 5. Convert the sample model if
		 * not already of the correct type
		 **/
		boolean isfixRequired = false;
		int sampleSize = image.getSampleModel().getSampleSize(0);
		if (sampleSize > 8) {
			isfixRequired = true;
			return isfixRequired;
		}

		ColorModel sourceColorModel = image.getColorModel();
		ColorSpace sourceColorSpace = sourceColorModel.getColorSpace();
		if (!sourceColorSpace.isCS_sRGB()) {
			isfixRequired = true;
			return isfixRequired;
		}

		SampleModel sampleModel = image.getSampleModel();
		if (!isSampleModelDisplayCompatible(sampleModel)) {
			isfixRequired = true;
			return isfixRequired;
		}

		BufferedImage scratchImage = createScratchImage();
		SampleModel scratchModel = scratchImage.getSampleModel();
		// Band counts are equal here, because the compatibility check above returns false when
		// they differ. Indexing the scratch model by the source's band numbers therefore stays in
		// range.
		for (int i = 0; i < sampleModel.getNumBands(); i++) {
			int sourceSampleSize = sampleModel.getSampleSize(i);
			int displaySampleSize = scratchModel.getSampleSize(i);
			if (sourceSampleSize != displaySampleSize) {
				isfixRequired = true;
				return isfixRequired;
			}
		}

		return isfixRequired;
	}

	/**
	 * Only band 0's sample size decides whether the lookup runs and how far samples are shifted.
	 * Images of 8 bits or fewer are returned unchanged.
	 */
	public PlanarImage convertTo8BitsPerChannel(PlanarImage sourceImage, RenderingHints hints) {
		// Keeps the most significant 8 bits of each sample via a lookup table.
		PlanarImage fixedImage = sourceImage;

		int sampleSize = sourceImage.getSampleModel().getSampleSize(0);
		int destSampleSize = 8;
		if (sampleSize > destSampleSize) {
			// The table has one entry per possible input value, for example 65536 entries for
			// 16-bit samples.
			byte[] lut = new byte[1 << sampleSize];
			for (int i = 0; i < lut.length; i++) {
				// Shifts right by the surplus bits. For 16-bit input, 0x1234 becomes 0x12; for
				// 12-bit input, 4095 becomes 255. The result always fits into an unsigned byte.
				lut[i] = (byte) (i >> (sampleSize - destSampleSize));
			}
			fixedImage = LookupDescriptor.create(sourceImage, new LookupTableJAI(lut), hints);
		}
		return fixedImage;
	}

	/**
	 * Builds the same shifting lookup table as convertTo8BitsPerChannel and maps samples wider
	 * than 8 bits down to 8 bits.
	 */
	private static PlanarImage lookupTo8Bits(PlanarImage sourceImage, RenderingHints hints, int destSampleSize) {
		// Keeps the most significant bits of each sample via a lookup table.
		PlanarImage fixedImage = sourceImage;

		int sampleSize = sourceImage.getSampleModel().getSampleSize(0);
		if (sampleSize > 8) {
			byte[] lut = new byte[1 << sampleSize];
			for (int i = 0; i < lut.length; i++) {
				lut[i] = (byte) (i >> (sampleSize - 8));
			}
			fixedImage = LookupDescriptor.create(sourceImage, new LookupTableJAI(lut), hints);
		}
		return fixedImage;
	}

	/**
	 * Delegates to ImageDataToBufferedImageConverter and records the time taken under a named
	 * PerformanceData section.
	 */
	public BufferedImage createDisplayableImageFromSwtImageData(ImageData imageData) {
		PerformanceData performance = new PerformanceData(this);
		performance.begin("convert from ImageData to BufferedImage");
		ImageDataToBufferedImageConverter converter = new ImageDataToBufferedImageConverter();
		BufferedImage result = converter.convert(imageData);
		performance.end();
		return result;
	}
}

/*
 * Tests image editing end to end on a core started for each test. Each test imports an empty file
 * as a photo and stores an ImageSpec for it in a transaction. It then renders the synthetic
 * gradient from original() through ImageProcessorHelper, so every pixel expectation follows from
 * that formula and not from the file. store writes a spec, load reads it back, process renders,
 * and processWith stores a fresh unedited spec carrying only the given adjustments before
 * rendering. The tests cover crop and rotation geometry, levelling, each adjustment's effect on
 * luminance or channels, the spec's database round trip and revert, and the exposure warnings
 * overlay, which is built with ImageProcessor alone.
 */
package org.melleno.client.core.imaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.media.jai.PlanarImage;
import javax.media.jai.WritableRenderedImageAdapter;

import org.junit.Before;
import org.junit.Test;
import org.melleno.client.PGCoreTestBase;
import org.melleno.client.metadata.ImageOrientation;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.RectangleBounds;
import org.melleno.client.service.imaging.imageservice.ImageProcessorHelper;

/**
 * Edits an imported image as the program does: the spec is stored with the image (XStream XML in
 * the database) and rendered by ImageProcessorHelper, the rotation done by the ImagingEngine.
 */
public class ImageEditingTest extends PGCoreTestBase {

	/**
	 * The specs are built at this size too, so crop coordinates and sampled pixel positions line
	 * up with original().
	 */
	private static final int WIDTH = 60;
	private static final int HEIGHT = 40;

	private IImageHandle handle;

	@Before
	public void importAnImage() throws Exception {
		startCore();
		// newFile creates an empty file; only its path is imported, because the pixels rendered
		// later come from original().
		final File file = folder.newFile("a.jpg");
		handle = importPhoto(file);
	}

	@Test
	public void cropGivesTheCroppedSizeAndRotatingSwapsWidthAndHeight() throws Exception {
		// The crop from (10, 5) to (40, 25) gives 30 by 20, and its pixel (0, 0) is the original's
		// (10, 5).
		store(new ImageSpecEditor(new ImageSpec(WIDTH, HEIGHT)).crop(new RectangleBounds(new Point2D.Double(10, 5),
				new Point2D.Double(40, 25))));
		BufferedImage cropped = process();
		assertEquals(30, cropped.getWidth());
		assertEquals(20, cropped.getHeight());
		assertEquals(original().getRGB(10, 5), cropped.getRGB(0, 0));

		// The loop polls up to 100 times at 100 ms, about 10 seconds at most, until the stored
		// rotation leaves NO_ROTATION.
		core.getImagingEngine().rotateClockwise90Degrees(handle);
		for (int i = 0; i < 100 && load().getRotation() == ImageOrientation.NO_ROTATION; i++) {
			Thread.sleep(100);
		}
		BufferedImage rotated = process();
		// A clockwise turn makes 30 by 20 into 20 by 30 and moves the crop's top-left pixel to the
		// top-right corner, x = 20 - 1 = 19, y = 0.
		assertEquals(20, rotated.getWidth());
		assertEquals(30, rotated.getHeight());
		assertEquals(original().getRGB(10, 5), rotated.getRGB(19, 0));
	}

	@Test
	public void levelKeepsTheCropInsideTheImage() {
		// After levelling by 10 degrees, every crop corner must lie within 0..60 by 0..40, with a
		// 1e-6 allowance for rounding.
		IImageSpec levelled = new ImageSpecEditor(new ImageSpec(WIDTH, HEIGHT)).level(Math.toRadians(10));
		RectangleBounds crop = levelled.getCropBounds();
		for (Point2D.Double corner : new Point2D.Double[] { crop.getUpperLeft(), crop.getUpperRight(), crop.getLowerRight(),
				crop.getLowerLeft() }) {
			assertTrue(corner.toString(), corner.x > -1e-6 && corner.x < WIDTH + 1e-6 && corner.y > -1e-6 && corner.y < HEIGHT + 1e-6);
		}
		store(levelled);
		BufferedImage image = process();
		assertTrue(image.getWidth() < WIDTH && image.getHeight() < HEIGHT);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				// Every original pixel has red of at least 60, so an RGB of zero (with the alpha
				// masked off) can only come from sampling beyond the image.
				assertTrue("no pixel from outside the image", (image.getRGB(x, y) & 0xffffff) != 0);
			}
		}
	}

	@Test
	public void adjustmentsChangeThePixelsAsNamed() {
		// This is the baseline: brightness of +50 or -50 must move the mean by more than 10 either
		// way.
		double luminance = meanLuminance(original());
		ImageAdjustmentsParameter adjustments = new ImageAdjustmentsParameter();
		adjustments.setBrightness(50);
		assertTrue(meanLuminance(processWith(adjustments)) > luminance + 10);
		adjustments.setBrightness(-50);
		assertTrue(meanLuminance(processWith(adjustments)) < luminance - 10);

		adjustments = new ImageAdjustmentsParameter();
		adjustments.setGrayscaleMixerEnabled(true);
		// The mixer weights 30, 59 and 11 add up to 100; the test only requires each output pixel
		// to have equal red, green and blue.
		adjustments.setGrayscaleMixerRed(30);
		adjustments.setGrayscaleMixerGreen(59);
		adjustments.setGrayscaleMixerBlue(11);
		BufferedImage gray = processWith(adjustments);
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				int rgb = gray.getRGB(x, y);
				assertEquals((rgb >> 16) & 0xff, (rgb >> 8) & 0xff);
				assertEquals((rgb >> 16) & 0xff, rgb & 0xff);
			}
		}

		adjustments = new ImageAdjustmentsParameter();
		adjustments.setVignetteAmount(-100);
		BufferedImage vignetted = processWith(adjustments);
		// Dividing by the original's luminance at the same point turns each value into the share
		// kept, so the corner at (0, 0) must keep at least 0.3 less than the centre at (30, 20).
		double center = luminance(vignetted, WIDTH / 2, HEIGHT / 2) / luminance(original(), WIDTH / 2, HEIGHT / 2);
		double corner = luminance(vignetted, 0, 0) / luminance(original(), 0, 0);
		assertTrue(corner < center - 0.3);
	}

	@Test
	public void aSpecSurvivesTheDatabaseAndRevertingGivesTheOriginalPixelsInTheImportOrientation() {
		// The spec starts in 180° import orientation with its size resolved to 60 by 40. Crop,
		// counterclockwise rotation, adjustments and a clone brush stroke are then layered on, so
		// the equality check after storing covers every part of the stored XML.
		IImageSpec spec = new ImageSpecEditor(new ImageSpec(ImageOrientation.ROTATE_180)).resolveDeferredDimensions(WIDTH, HEIGHT);
		ImageSpecEditor editor = new ImageSpecEditor(spec);
		spec = new ImageSpecEditor(editor.crop(new RectangleBounds(30, 20, 40, 20, 0.1))).rotate90DegreesCounterclockwise();
		ImageAdjustmentsParameter adjustments = new ImageAdjustmentsParameter();
		adjustments.setExposure(0.5);
		adjustments.setSplitToningEnabled(true);
		adjustments.setHslColorRedHue(-20.5);
		spec = new ImageSpecEditor(spec).applyAdjustments(adjustments);
		spec = new ImageSpecEditor(spec).addBrushStroke(BrushStroke.createCloneStroke(3, 0.5, 1, 10, 0).extendTo(5, 5).extendTo(8, 9));
		store(spec);
		assertEquals(spec, load());

		// The revert runs inside a transaction on the model's image, not on the local spec.
		IImageSpec reverted = tx(new ITransactionalWorkTyped<IImageSpec>() {
			public IImageSpec doInTransaction(IModel model) {
				return model.getImageManager().findImage(handle).revertToOriginal();
			}
		});
		assertFalse(reverted.hasEdits());
		BufferedImage image = process();
		BufferedImage original = original();
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				// The reverted spec keeps the 180° import orientation, so output (x, y) is
				// original (59 - x, 39 - y); for example, (0, 0) matches (59, 39).
				assertEquals(original.getRGB(WIDTH - 1 - x, HEIGHT - 1 - y), image.getRGB(x, y));
			}
		}
	}

	@Test
	public void theOtherAdjustmentsChangeThePixelsAsNamed() {
		// Using the formula in original(): dark (0, 0) is R60 G40 B200 with luminance of about 64,
		// middle (30, 20) is R150 G120 B140, and bright (59, 39) is R237 G196 B82 with luminance
		// of about 195.
		BufferedImage original = original();
		int dark = original.getRGB(0, 0);
		int middle = original.getRGB(WIDTH / 2, HEIGHT / 2);
		int bright = original.getRGB(WIDTH - 1, HEIGHT - 1);
		ImageAdjustmentsParameter adjustments = new ImageAdjustmentsParameter();
		adjustments.setContrast(50);
		BufferedImage image = processWith(adjustments);
		// Contrast 50 must push the dark corner down and the bright corner up.
		assertTrue(luminance(image, 0, 0) < luminance(original, 0, 0));
		assertTrue(luminance(image, WIDTH - 1, HEIGHT - 1) > luminance(original, WIDTH - 1, HEIGHT - 1));

		adjustments = new ImageAdjustmentsParameter();
		adjustments.setBlacks(50);
		assertTrue(luminance(processWith(adjustments), 0, 0) < luminance(original, 0, 0) - 5);
		adjustments = new ImageAdjustmentsParameter();
		adjustments.setExposure(1);
		// Exposure +1 must clip the bright corner's red, which starts at 237, to 255; adding
		// recovery 100 to the same parameters must pull it back below.
		assertEquals(255, component(processWith(adjustments).getRGB(WIDTH - 1, HEIGHT - 1), 16));
		adjustments.setRecovery(100);
		assertTrue(component(processWith(adjustments).getRGB(WIDTH - 1, HEIGHT - 1), 16) < 255);

		// warmer: more red against blue; a green tint
		adjustments = new ImageAdjustmentsParameter();
		adjustments.setTemperature(8000);
		int warm = processWith(adjustments).getRGB(WIDTH / 2, HEIGHT / 2);
		// The middle pixel's red minus blue is 150 - 140 = 10, so the warmer result needs a gap of
		// more than 20.
		assertTrue(component(warm, 16) - component(warm, 0) > component(middle, 16) - component(middle, 0) + 10);
		adjustments = new ImageAdjustmentsParameter();
		adjustments.setTint(-100);
		// Green at the middle starts at 120 and must end above 130.
		assertTrue(component(processWith(adjustments).getRGB(WIDTH / 2, HEIGHT / 2), 8) > component(middle, 8) + 10);

		// the blue corner loses its saturation and turns towards magenta, the orange one stays
		adjustments = new ImageAdjustmentsParameter();
		adjustments.setHslColorBlueSaturation(-100);
		image = processWith(adjustments);
		// The dark corner's blue leads red by 140; after blue desaturation, that lead must drop
		// below 30, while the bright corner must not change at all.
		assertTrue(component(image.getRGB(0, 0), 0) - component(image.getRGB(0, 0), 16) < 30);
		assertEquals(bright, image.getRGB(WIDTH - 1, HEIGHT - 1));
		adjustments = new ImageAdjustmentsParameter();
		adjustments.setHslColorBlueHue(100);
		// The dark corner's red, 60 at the start, must rise above 80.
		assertTrue(component(processWith(adjustments).getRGB(0, 0), 16) > component(dark, 16) + 20);

		// shadows toned blue, highlights yellow
		adjustments = new ImageAdjustmentsParameter();
		adjustments.setSplitToningEnabled(true);
		adjustments.setSplitToningShadowsHue(240);
		adjustments.setSplitToningShadowsSaturation(100);
		adjustments.setSplitToningHighlightsHue(60);
		adjustments.setSplitToningHighlightsSaturation(100);
		adjustments.setSplitToningMixIn(100);
		image = processWith(adjustments);
		// Blue must rise above 220 in the dark corner and fall below 62 in the bright one.
		assertTrue(component(image.getRGB(0, 0), 0) > component(dark, 0) + 20);
		assertTrue(component(image.getRGB(WIDTH - 1, HEIGHT - 1), 0) < component(bright, 0) - 20);

		// a round vignette reaches further into the middle of the long sides than a square one
		adjustments = new ImageAdjustmentsParameter();
		adjustments.setVignetteAmount(-100);
		adjustments.setVignetteRoundness(100);
		// Samples the left edge at mid-height; roundness 100 must leave it more than 10 darker
		// than roundness -100.
		double round = luminance(processWith(adjustments), 0, HEIGHT / 2);
		adjustments.setVignetteRoundness(-100);
		assertTrue(round < luminance(processWith(adjustments), 0, HEIGHT / 2) - 10);
	}

	@Test
	public void exposureWarningsMarkWhiteRedAndBlackBlue() {
		// A new BufferedImage is zero-filled, so the third pixel stays black beside the white and
		// mid-grey ones.
		BufferedImage image = new BufferedImage(3, 1, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0xffffff);
		image.setRGB(1, 0, 0x808080);
		ImageAdjustmentsParameter adjustments = new ImageAdjustmentsParameter();
		adjustments.setOverexposureWarningEnabled(true);
		// Only the white pixel gets opaque red; the others are 0, fully transparent.
		assertArrayEquals(new int[] { 0xffff0000, 0, 0 }, warnings(image, adjustments));
		adjustments.setUnderexposureWarningEnabled(true);
		// With both warnings on, the black pixel also gets opaque blue, and mid-grey stays
		// unmarked.
		assertArrayEquals(new int[] { 0xffff0000, 0, 0xff0000ff }, warnings(image, adjustments));
	}

	/** The exposure warnings overlay of the image, as the image pane's painter takes it from the processor. */
	private static int[] warnings(BufferedImage image, ImageAdjustmentsParameter adjustments) {
		// The processor is fed the image directly, with a spec of the image's own size, so neither
		// the database nor the imported photo takes part.
		ImageProcessor processor = new ImageProcessor();
		processor.setInputImage(new WritableRenderedImageAdapter(image));
		processor.setImageSpec(new ImageSpec(image.getWidth(), image.getHeight()));
		processor.setImageModsSpec(ImageModsSpec.fromAdjustments(adjustments));
		PlanarImage overlay = (PlanarImage) processor.processImage().getAuxiliaryOuput(
				ImageProcessorOutput.EXPOSURE_WARNINGS);
		// Reads row 0 across the full width, with the width as the scan size.
		return overlay.getAsBufferedImage().getRGB(0, 0, image.getWidth(), 1, null, 0, image.getWidth());
	}

	private static int component(int rgb, int shift) {
		// A shift of 16 gives red, 8 gives green and 0 gives blue.
		return (rgb >> shift) & 0xff;
	}

	/** Colored gradients, no pixel black. */
	private static BufferedImage original() {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				// Red runs 60..237 and blue 200..82 across x, while green runs 40..196 down y;
				// each value fits in one byte.
				image.setRGB(x, y, ((60 + 3 * x) << 16) | ((40 + 4 * y) << 8) | (200 - 2 * x));
			}
		}
		return image;
	}

	private void store(final IImageSpec spec) {
		tx(new ITransactionalWorkTyped<Object>() {
			public Object doInTransaction(IModel model) {
				// The spec is written inside a transaction on the image that the handle finds.
				model.getImageManager().findImage(handle).updateImageSpec(spec, true);
				return null;
			}
		});
	}

	private IImageSpec load() {
		// Reads the stored spec through the same helper that renders, so tests see what rendering
		// will use.
		return new ImageProcessorHelper().loadImageSpec(handle);
	}

	private BufferedImage process() {
		// A fresh gradient is built for each render, so earlier output never feeds later input.
		return new ImageProcessorHelper().processImage(handle, original());
	}

	private BufferedImage processWith(ImageAdjustmentsParameter adjustments) {
		// Each call replaces the stored spec, so only these adjustments apply and no earlier crop
		// or edit remains.
		store(new ImageSpecEditor(new ImageSpec(WIDTH, HEIGHT)).applyAdjustments(adjustments));
		return process();
	}

	private static double luminance(BufferedImage image, int x, int y) {
		int rgb = image.getRGB(x, y);
		// These are the Rec. 601 luma weights over the red, green and blue bytes.
		return 0.299 * ((rgb >> 16) & 0xff) + 0.587 * ((rgb >> 8) & 0xff) + 0.114 * (rgb & 0xff);
	}

	private static double meanLuminance(BufferedImage image) {
		double sum = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				sum += luminance(image, x, y);
			}
		}
		// A zero-pixel image would divide 0.0 by 0 and give NaN.
		return sum / (image.getWidth() * image.getHeight());
	}
}

package org.melleno.client.core.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.melleno.client.PGCoreTestBase;
import org.melleno.client.metadata.ImageOrientation;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.RectangleBounds;
import org.melleno.client.service.imaging.imageservice.ImageProcessorHelper;

/**
 * Edits an imported image as the program does: the spec is stored with the image (XStream XML in
 * the database) and rendered by ImageProcessorHelper, the rotation done by the ImagingEngine.
 */
public class ImageEditingTest extends PGCoreTestBase {

	private static final int WIDTH = 60;
	private static final int HEIGHT = 40;

	private IImageHandle handle;

	@Before
	public void importAnImage() throws Exception {
		startCore();
		final File file = folder.newFile("a.jpg");
		handle = tx(new ITransactionalWorkTyped<IImageHandle>() {
			public IImageHandle doInTransaction(IModel model) {
				IImage image = model.getImportManager().importImage(model.getImportManager().createImport("one"), file.getPath());
				return new DbImageHandle(image);
			}
		});
	}

	@Test
	public void cropGivesTheCroppedSizeAndRotatingSwapsWidthAndHeight() throws Exception {
		store(new ImageSpecEditor(new ImageSpec(WIDTH, HEIGHT)).crop(new RectangleBounds(new Point2D.Double(10, 5),
				new Point2D.Double(40, 25))));
		BufferedImage cropped = process();
		assertEquals(30, cropped.getWidth());
		assertEquals(20, cropped.getHeight());
		assertEquals(original().getRGB(10, 5), cropped.getRGB(0, 0));

		core.getImagingEngine().rotateClockwise90Degrees(handle);
		for (int i = 0; i < 100 && load().getRotation() == ImageOrientation.NO_ROTATION; i++) {
			Thread.sleep(100);
		}
		BufferedImage rotated = process();
		assertEquals(20, rotated.getWidth());
		assertEquals(30, rotated.getHeight());
		assertEquals(original().getRGB(10, 5), rotated.getRGB(19, 0));
	}

	@Test
	public void levelKeepsTheCropInsideTheImage() {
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
				assertTrue("no pixel from outside the image", (image.getRGB(x, y) & 0xffffff) != 0);
			}
		}
	}

	@Test
	public void adjustmentsChangeThePixelsAsNamed() {
		double luminance = meanLuminance(original());
		ImageAdjustmentsParameter adjustments = new ImageAdjustmentsParameter();
		adjustments.setBrightness(50);
		assertTrue(meanLuminance(processWith(adjustments)) > luminance + 10);
		adjustments.setBrightness(-50);
		assertTrue(meanLuminance(processWith(adjustments)) < luminance - 10);

		adjustments = new ImageAdjustmentsParameter();
		adjustments.setGrayscaleMixerEnabled(true);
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
		double center = luminance(vignetted, WIDTH / 2, HEIGHT / 2) / luminance(original(), WIDTH / 2, HEIGHT / 2);
		double corner = luminance(vignetted, 0, 0) / luminance(original(), 0, 0);
		assertTrue(corner < center - 0.3);
	}

	@Test
	public void aSpecSurvivesTheDatabaseAndRevertingGivesTheOriginalPixelsInTheImportOrientation() {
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
				assertEquals(original.getRGB(WIDTH - 1 - x, HEIGHT - 1 - y), image.getRGB(x, y));
			}
		}
	}

	/** Colored gradients, no pixel black. */
	private static BufferedImage original() {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				image.setRGB(x, y, ((60 + 3 * x) << 16) | ((40 + 4 * y) << 8) | (200 - 2 * x));
			}
		}
		return image;
	}

	private void store(final IImageSpec spec) {
		tx(new ITransactionalWorkTyped<Object>() {
			public Object doInTransaction(IModel model) {
				model.getImageManager().findImage(handle).updateImageSpec(spec, true);
				return null;
			}
		});
	}

	private IImageSpec load() {
		return new ImageProcessorHelper().loadImageSpec(handle);
	}

	private BufferedImage process() {
		return new ImageProcessorHelper().processImage(handle, original());
	}

	private BufferedImage processWith(ImageAdjustmentsParameter adjustments) {
		store(new ImageSpecEditor(new ImageSpec(WIDTH, HEIGHT)).applyAdjustments(adjustments));
		return process();
	}

	private static double luminance(BufferedImage image, int x, int y) {
		int rgb = image.getRGB(x, y);
		return 0.299 * ((rgb >> 16) & 0xff) + 0.587 * ((rgb >> 8) & 0xff) + 0.114 * (rgb & 0xff);
	}

	private static double meanLuminance(BufferedImage image) {
		double sum = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				sum += luminance(image, x, y);
			}
		}
		return sum / (image.getWidth() * image.getHeight());
	}
}

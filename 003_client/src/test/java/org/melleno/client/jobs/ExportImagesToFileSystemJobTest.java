/*
 * Drives the export job end to end. Setup generates two mid-grey JPEGs and imports them, giving
 * one a rotate-and-brighten spec. The tests run ExportImagesToFileSystemJob and inspect the files
 * it writes: edited size and brightness, the JPEG quality read back with ImageMagick's identify,
 * an existing file left untouched when overwriting is off, and the same quality with ImageMagick
 * disabled. Invalid destinations and an empty selection are checked through their exact
 * PGException messages, and an unwritable folder through a job that still reports OK but writes
 * nothing.
 */
package org.melleno.client.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.melleno.client.PGCoreTestBase;
import org.melleno.client.common.PGException;
import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.core.imaging.ImageAdjustmentsParameter;
import org.melleno.client.core.imaging.ImageSpec;
import org.melleno.client.core.imaging.ImageSpecEditor;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;

/**
 * File > Export's job, with ImageMagick writing the JPEGs as in the program (bundle 007's programs, JMagick from
 * java.library.path, see pom.xml).
 */
public class ExportImagesToFileSystemJobTest extends PGCoreTestBase {

	private IImageHandle edited;
	private IImageHandle plain;

	@Before
	public void importTwoPhotosOneEdited() throws Exception {
		// Chosen before the core starts; the second test likewise changes its ImageMagick switch
		// only while the core is stopped.
		useImageMagick();
		startCore();
		ImageAdjustmentsParameter brighter = new ImageAdjustmentsParameter();
		brighter.setBrightness(60);
		// Built in two steps: a 30x20 spec rotated 90 degrees clockwise, then brightened by 60.
		// The rotation is why the export comes out 20 wide and 30 high.
		edited = importPhoto("edited.jpg", new ImageSpecEditor(new ImageSpecEditor(new ImageSpec(30, 20)).rotate90DegreesClockwise())
				.applyAdjustments(brighter));
		plain = importPhoto("plain.jpg", null);
	}

	@Test
	public void theSelectedPhotosAreWrittenWithTheirEditsAtThePreferredQualityBesideFilesThatStay() throws Exception {
		setPreference("org.melleno.client.imaging.JpegOutputQuality", "60");
		File destination = folder.newFolder("export");
		// A one-byte file under the name the plain photo exports to; with overwriting off it must
		// still be 1 byte long after the export.
		File existing = new File(destination, "plain.jpeg");
		FileOutputStream out = new FileOutputStream(existing);
		out.write('x');
		out.close();

		assertTrue(job(destination.getPath(), edited, plain).createInnerTestHelper().run(null).isOK());

		File exported = new File(destination, "edited.jpeg");
		BufferedImage image = ImageIO.read(exported);
		// 30x20 turned a quarter gives width 20 and height 30.
		assertEquals(20, image.getWidth());
		assertEquals(30, image.getHeight());
		// Blue channel of the centre pixel of the 20x30 result. The source is 0x80 = 128 in every
		// channel, so a value above 148 shows the brightness adjustment reached the file.
		assertTrue((image.getRGB(10, 15) & 0xff) > 128 + 20);
		assertEquals("60", jpegQuality(exported));
		assertEquals(1, existing.length());
	}

	/** Where ImageMagick is off, ImageIO writes the JPEGs: at the preferred quality too. */
	@Test
	public void withoutImageMagickThePhotosAreWrittenAtThePreferredQuality() throws Exception {
		// The core is restarted with the property set, so it starts with ImageMagick off.
		stopCore();
		System.setProperty("org.melleno.client.disable_imagemagick", "true");
		startCore();
		setPreference("org.melleno.client.imaging.JpegOutputQuality", "60");
		File destination = folder.newFolder("export");

		assertTrue(job(destination.getPath(), plain).createInnerTestHelper().run(null).isOK());

		assertEquals("60", jpegQuality(new File(destination, "plain.jpeg")));
	}

	@Test
	public void anEmptyOrMissingFolderOrNoPhotoIsRefusedAndAnUnwritableFolderGetsNoFile() throws Exception {
		assertEquals("Invalid destination path: null", error(job(null, plain)));
		// An empty path gets the not-a-directory message with nothing after the colon, while null
		// has its own message.
		assertEquals("Invalid destination path (not a directory or does not exist): ", error(job("", plain)));
		assertEquals("Invalid destination path (not a directory or does not exist): " + new File(folder.getRoot(), "none"),
				error(job(new File(folder.getRoot(), "none").getPath(), plain)));
		// No handles at all, with a valid folder, so only the empty selection can be the cause of
		// the refusal.
		assertEquals("No images selected for export.", error(job(folder.getRoot().getPath())));

		// no file can be made in /proc: the photo is skipped with the error logged
		assertTrue(job("/proc", plain).createInnerTestHelper().run(null).isOK());
		assertFalse(new File("/proc/plain.jpeg").exists());
	}

	/** The JPEG quality that ImageMagick's identify reads from the file. */
	private static String jpegQuality(File jpeg) throws Exception {
		// Only the first line identify prints is read, which for a single file is its quality.
		Process identify = new ProcessBuilder("identify", "-format", "%Q", jpeg.getPath()).start();
		return new BufferedReader(new InputStreamReader(identify.getInputStream())).readLine();
	}

	private static ExportImagesToFileSystemJob job(String destination, IImageHandle... handles) {
		ExportImagesToFileSystemJobSpec spec = new ExportImagesToFileSystemJobSpec();
		spec.setDestinationPath(destination);
		spec.setImageHandles(handles);
		// Overwriting is off in every job, which the existing-file check relies on.
		spec.setOverwritingExisting(false);
		return new ExportImagesToFileSystemJob(spec);
	}

	/**
	 * runImpl is used instead of run so a refusal surfaces as the thrown PGException, whose
	 * message is returned; if the job returns normally, the test fails.
	 */
	private static String error(ExportImagesToFileSystemJob job) {
		try {
			job.createInnerTestHelper().runImpl(null);
		} catch (PGException e) {
			return e.getMessage();
		}
		fail("the export ran");
		return null;
	}

	/** A mid-grey photo imported with the given spec. */
	private IImageHandle importPhoto(String name, final IImageSpec spec) throws Exception {
		// A 30x20 RGB image set pixel by pixel to 0x808080, then written as a JPEG into the
		// temporary folder for import.
		BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 20; y++) {
			for (int x = 0; x < 30; x++) {
				image.setRGB(x, y, 0x808080);
			}
		}
		final File file = folder.newFile(name);
		ImageIO.write(image, "jpg", file);
		// Import and spec update run in one transaction. A handle is returned rather than the
		// IImage, so later transactions can find the photo again.
		return tx(new ITransactionalWorkTyped<IImageHandle>() {
			public IImageHandle doInTransaction(IModel model) {
				IImage image = model.getImportManager().importImage(model.getImportManager().createImport("export"), file.getPath());
				if (spec != null) {
					image.updateImageSpec(spec, true);
				}
				return new DbImageHandle(image);
			}
		});
	}
}

/*
 * Tests the ImageMagick service, started once for the whole class, on its thumbnail, metadata and
 * JMagick load-and-save paths. Each test builds its own photo, left half red and right half blue,
 * with a camera make written by the exiftool command. Both the colours and the tag therefore have
 * known values to check against.
 */
package org.melleno.client.service.imagemagick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.metadata.ImageMetadataExifTag;
import org.melleno.client.service.imagemagick.nativelib.ImageMagickBundleActivator;

/**
 * Runs with java.library.path at 007_service/target/native (see pom.xml), where JMagick and the stand-in libraries are.
 */
public class ImageMagickServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static IImageMagickService imageMagickService;

	@BeforeClass
	public static void startService() throws Exception {
		// as PGCore does it, with bundle 007's /convert.exe and /identify.exe
		ImageMagickBundleActivator activator = new ImageMagickBundleActivator();
		ImageMagickBundleActivator.InnerTestHelper helper = activator.createInnerTestHelper();
		helper.setInstance(activator);
		// Both executable paths are relative to the module folder and need module 007 to have been
		// built.
		helper.setConvertExeUrl(new File("../007_service/target/classes" + helper.getConvertExeResourcePath()).toURI().toURL());
		helper.setIdentifyExeUrl(new File("../007_service/target/classes" + helper.getIdentifyExeResourcePath()).toURI().toURL());
		imageMagickService = new ImageMagickServiceFactory().createImageMagickService();
		imageMagickService.start();
	}

	/** A 64x48 JPEG, left half red, right half blue, tagged with a camera make. */
	private File photo() throws Exception {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 32, 48);
		g.setColor(Color.BLUE);
		g.fillRect(32, 0, 32, 48);
		g.dispose();
		// newFile fails if the name already exists. That does not happen here, because the rule
		// gives each test a new folder and each test calls photo() only once.
		File file = tmp.newFile("photo.jpg");
		ImageIO.write(image, "jpg", file);
		Process exiftool = new ProcessBuilder("exiftool", "-q", "-overwrite_original", "-Make=MelleNo", file.getPath())
				.inheritIO().start();
		assertEquals(0, exiftool.waitFor());
		return file;
	}

	@Test
	public void convertMakesAThumbnailWithinTheRequestedSize() throws Exception {
		File thumb = new File(tmp.getRoot(), "thumb.jpg");
		imageMagickService.createThumbnail(photo(), 32, 32, thumb, null);
		BufferedImage image = ImageIO.read(thumb);
		// Fitting 64x48 into 32x32 keeps the 4:3 ratio. The width is the limit, 64 / 32 = 2, so
		// the height becomes 48 / 2 = 24.
		assertEquals(32, image.getWidth());
		assertEquals(24, image.getHeight());
	}

	@Test
	public void identifyReadsExif() throws Exception {
		IImageMetadata metadata = imageMagickService.loadMetadata(photo());
		assertEquals("MelleNo", metadata.getTagRawValue(ImageMetadataExifTag.MAKE));
	}

	@Test
	public void jmagickLoadsAndSavesAJpeg() throws Exception {
		IImageMagickContainer loaded = imageMagickService.loadImage(photo());
		File saved = new File(tmp.getRoot(), "saved.jpg");
		imageMagickService.writeImage(loaded.getBufferedImage(), saved, imageMagickService.createOutputParameter());
		BufferedImage image = ImageIO.read(saved);
		assertEquals(64, image.getWidth());
		assertEquals(48, image.getHeight());
		Color left = new Color(image.getRGB(8, 24));
		Color right = new Color(image.getRGB(56, 24));
		// Thresholds are used instead of exact values because JPEG compression shifts colours
		// slightly. The pixels at x 8 and x 56 sit well inside each half, away from the edge at x
		// 32.
		assertTrue(left.toString(), left.getRed() > 200 && left.getBlue() < 50);
		assertTrue(right.toString(), right.getBlue() > 200 && right.getRed() < 50);
	}
}

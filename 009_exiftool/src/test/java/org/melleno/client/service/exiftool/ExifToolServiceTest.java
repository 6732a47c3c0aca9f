/*
 * Tests the ExifTool service against JPEGs whose tags are written beforehand by running the
 * exiftool command. A method run before each test points the activator at the built executable and
 * starts the service. A helper makes a blank 64x48 JPEG and stamps a capture date, exposure, make
 * and model on it. The tests read those values back, both singly and in a batch.
 */
package org.melleno.client.service.exiftool;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.melleno.client.exiftool.ExifToolBundleActivator;
import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.metadata.ImageMetadataExifTag;

public class ExifToolServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * This is assigned a freshly started service before every test.
	 */
	private IExifToolService exifToolService;

	@Before
	public void startService() throws Exception {
		// as PGCore does it, with bundle 005's /exiftool.exe
		ExifToolBundleActivator activator = new ExifToolBundleActivator();
		ExifToolBundleActivator.InnerTestHelper helper = activator.createInnerTestHelper();
		helper.setInstance(activator);
		helper.setExifToolUrl(new File("../005_exiftool/target/classes" + helper.getExifToolExeResourcePath()).toURI().toURL());
		exifToolService = new ExifToolServiceFactory().createExifToolService();
		exifToolService.start();
	}

	private File photo(String name, String dateTimeOriginal) throws Exception {
		File file = tmp.newFile(name);
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		// This needs an exiftool on the PATH, separate from the built executable the service uses.
		// The -overwrite_original option keeps exiftool from leaving a backup copy beside the
		// photo in the temporary folder.
		Process exiftool = new ProcessBuilder("exiftool", "-q", "-overwrite_original", "-DateTimeOriginal=" + dateTimeOriginal,
				"-ExposureTime=1/125", "-Make=MelleNo", "-Model=Test Camera", file.getPath()).inheritIO().start();
		// A nonzero exit code means the tags were not written, so the helper fails here before any
		// read is attempted.
		assertEquals(0, exiftool.waitFor());
		return file;
	}

	@Test
	public void readsCaptureDateExposureAndCamera() throws Exception {
		IImageMetadata metadata = exifToolService.loadMetadata(photo("a.jpg", "2009:07:14 10:20:30"));
		// The expected date is parsed with the same pattern in the JVM's default time zone, so the
		// service must produce its Date in that zone too.
		assertEquals(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse("2009:07:14 10:20:30"),
				metadata.getTagDateValue(ImageMetadataExifTag.DATE_TIME_ORIGINAL));
		assertEquals("1/125", metadata.getTagRawValue(ImageMetadataExifTag.EXPOSURE_TIME));
		assertEquals("MelleNo", metadata.getTagRawValue(ImageMetadataExifTag.MAKE));
		assertEquals("Test Camera", metadata.getTagRawValue(ImageMetadataExifTag.MODEL));
	}

	@Test
	public void batchReadsTheDatesOfSeveralFiles() throws Exception {
		File first = photo("first.jpg", "2009:07:14 10:20:30");
		File second = photo("second.jpg", "2010:01:02 03:04:05");
		ExifToolImportMetadataBatch batch = exifToolService.batchLoadImportMetadata(new File[] { first, second });
		SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		// The batch is looked up by absolute path, which is why getAbsolutePath is used for both
		// files.
		assertEquals(2, batch.getSize());
		assertEquals(format.parse("2009:07:14 10:20:30"),
				batch.getMetadata(first.getAbsolutePath()).getTagDateValue(ImageMetadataExifTag.DATE_TIME_ORIGINAL));
		assertEquals(format.parse("2010:01:02 03:04:05"),
				batch.getMetadata(second.getAbsolutePath()).getTagDateValue(ImageMetadataExifTag.DATE_TIME_ORIGINAL));
	}
}

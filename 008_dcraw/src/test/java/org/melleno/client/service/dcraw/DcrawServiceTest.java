/*
 * Exercises the dcraw integration in two ways. One test points the activator at the built
 * executable, starts the service and expects a JPEG named .nef to fail with a decode error. The
 * other parses one metadata line under a German default locale and checks that the capture date is
 * read unchanged.
 */
package org.melleno.client.service.dcraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.melleno.client.common.PGException;
import org.melleno.client.dcraw.DcrawBundleActivator;
import org.melleno.client.metadata.ImageMetadataExifTag;

public class DcrawServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileDcrawCannotDecodeIsAnError() throws Exception {
		// as PGCore does it, with bundle 004's /dcraw.exe
		DcrawBundleActivator activator = new DcrawBundleActivator();
		DcrawBundleActivator.InnerTestHelper helper = activator.createInnerTestHelper();
		helper.setInstance(activator);
		// The path is relative to the working directory, so the test must run from its module
		// folder after module 004 has been built.
		helper.setDcrawUrl(new File("../004_dcraw/target/classes" + helper.getDcrawExeResourcePath()).toURI().toURL());
		IDcrawService dcrawService = new DcrawServiceFactory().createDcrawService();
		dcrawService.start();

		File notRaw = tmp.newFile("photo.nef");
		// Real JPEG content with a raw extension makes dcraw reject the content of the file rather
		// than fail to find it.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", notRaw);
		try {
			dcrawService.loadRaw(notRaw, dcrawService.createLoadRawImageParameter(), null);
			fail();
		} catch (PGException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("Cannot decode file"));
		}
	}

	@Test
	public void captureTimeThatDcrawPrintsIsReadWhateverTheDefaultLocale() throws Exception {
		Locale defaultLocale = Locale.getDefault();
		// A parser that used the default locale would fail here on the English "Tue" and "Jun". In
		// the expected calendar value, month 5 is June because GregorianCalendar counts months
		// from 0.
		Locale.setDefault(Locale.GERMANY);
		try {
			// a line of dcraw -i -v, which names the day and month in English
			assertEquals(new GregorianCalendar(2011, 5, 7, 22, 57, 18).getTime(), new DcrawMetadataParser()
					.parseMetadata("Timestamp: Tue Jun 07 22:57:18 2011\n").getTagDateValue(ImageMetadataExifTag.DATE_TIME_ORIGINAL));
		} finally {
			// This is restored in finally so that a failed assertion does not leave German as the
			// default for later tests in the same JVM.
			Locale.setDefault(defaultLocale);
		}
	}
}

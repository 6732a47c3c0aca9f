package org.melleno.client.service.dcraw;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.melleno.client.common.PGException;
import org.melleno.client.dcraw.DcrawBundleActivator;

public class DcrawServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileDcrawCannotDecodeIsAnError() throws Exception {
		// as PGCore does it, with bundle 004's /dcraw.exe
		DcrawBundleActivator activator = new DcrawBundleActivator();
		DcrawBundleActivator.InnerTestHelper helper = activator.createInnerTestHelper();
		helper.setInstance(activator);
		helper.setDcrawUrl(new File("../004_dcraw/target/classes" + helper.getDcrawExeResourcePath()).toURI().toURL());
		IDcrawService dcrawService = new DcrawServiceFactory().createDcrawService();
		dcrawService.start();

		File notRaw = tmp.newFile("photo.nef");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", notRaw);
		try {
			dcrawService.loadRaw(notRaw, dcrawService.createLoadRawImageParameter(), null);
			fail();
		} catch (PGException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("Cannot decode file"));
		}
	}
}

/*
 * Checks that jhead pulls the EXIF thumbnail out of a JPEG. The test points the activator at the
 * built jhead executable and embeds a 16x12 JPEG into a 64x48 one with the exiftool command. It
 * then expects the extracted file to have the embedded image's size.
 */
package org.melleno.client.service.jhead;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.melleno.client.jhead.JheadBundleActivator;

public class JheadServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void extractsTheEmbeddedThumbnail() throws Exception {
		// as PGCore does it, with bundle 006's /jhead.exe
		JheadBundleActivator activator = new JheadBundleActivator();
		JheadBundleActivator.InnerTestHelper helper = activator.createInnerTestHelper();
		helper.setInstance(activator);
		helper.setJheadUrl(new File("../006_jhead/target/classes" + helper.getJheadExeResourcePath()).toURI().toURL());
		IJheadService jheadService = new JheadServiceFactory().createJheadService();
		jheadService.start();

		File photo = tmp.newFile("photo.jpg");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		File thumb = tmp.newFile("thumb.jpg");
		ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", thumb);
		// With the "<=" form, exiftool reads the tag value from the named file, so the thumbnail's
		// bytes are embedded as they are.
		Process exiftool = new ProcessBuilder("exiftool", "-q", "-overwrite_original", "-ThumbnailImage<=" + thumb.getPath(),
				photo.getPath()).inheritIO().start();
		assertEquals(0, exiftool.waitFor());

		File extracted = new File(tmp.getRoot(), "extracted.jpg");
		jheadService.extractEmbeddedThumbnail(photo, extracted);
		BufferedImage image = ImageIO.read(extracted);
		// 16x12 differs from the main image's 64x48, so these sizes show that the embedded
		// thumbnail was extracted and not the photo itself.
		assertEquals(16, image.getWidth());
		assertEquals(12, image.getHeight());
	}
}

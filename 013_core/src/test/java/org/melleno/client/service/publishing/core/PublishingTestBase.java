package org.melleno.client.service.publishing.core;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.melleno.client.PGCoreTestBase;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.handle.IImageHandle;

/**
 * PGCore started as the program starts it with the publishing bundles: with the publishing core's mapping and Spring
 * beans (012's plugin.xml), and dcraw. Photos to publish are made here and imported. Shared with the tests of 015 and 017.
 */
public abstract class PublishingTestBase extends PGCoreTestBase {

	@Before
	public void startCoreWithPublishing() throws Exception {
		createCore();
		// Contributions are added between createCore and startPreBundleStarted, so the core starts
		// with them.
		addContributions(PublishingCore.PLUGIN_ID, new FileInputStream("../012_core/plugin.xml"));
		core.startPreBundleStarted();
	}

	/** A new JPEG of that size, imported into the library. */
	protected IImageHandle importPhoto(String name, int width, int height) throws Exception {
		final File file = new File(folder.getRoot(), name);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Red rises with x and green with y, while blue stays at 128. For example, at x=32
				// of width 64, red is 32*255/64 = 127. Since x < width, no channel passes 254.
				image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | 128);
			}
		}
		ImageIO.write(image, "jpg", file);
		return importPhoto(file);
	}

	/** What the library records of the photo's publishing by that publisher plug-in. */
	protected IPublishedImageData[] publishedImageData(final String publisherPluginId, final IImageHandle handle) {
		// Run in a transaction because findImage needs the model.
		return tx(new ITransactionalWorkTyped<IPublishedImageData[]>() {
			public IPublishedImageData[] doInTransaction(IModel model) {
				return PublishingCore.getInstance().getPublishedImageManager().listPublishedImageData(publisherPluginId,
						model.getImageManager().findImage(handle));
			}
		});
	}
}

/*
 * Checks the job that takes photos out of the library, with a flag that also chooses whether their
 * files go to the trash. Each test starts the core and imports one photo through the base class.
 * It then runs the job's inner helper directly with a null monitor. Afterwards it checks the
 * rendered image cache, the database and the file system.
 */
package org.melleno.client.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.melleno.client.PGCoreTestBase;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.PGSize;
import org.melleno.client.service.imaging.rendercache.IRenderedImageCache;
import org.melleno.client.service.imaging.rendercache.IRenderedImageCacheKeyMutable;
import org.melleno.client.service.imaging.rendercache.RenderedImageCacheEntryType;

public class RemoveOrDeleteImagesJobTest extends PGCoreTestBase {

	@Test
	public void removingAnImageRemovesItsRenderedImagesAndKeepsItsFile() throws Exception {
		startCore();
		final File file = folder.newFile("a.jpg");
		final IImageHandle handle = importPhoto(file);
		IRenderedImageCache cache = core.getRenderedImageCache();
		// The first entry is typed Original. The second only gets a size and keeps whatever type a
		// new key has. The job is expected to drop both of them.
		IRenderedImageCacheKeyMutable original = cache.createRenderedImageCacheKeyMutable(handle);
		original.setRenderedImageCacheEntryType(RenderedImageCacheEntryType.Original);
		cache.putImage(original, new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), cache.createSaveImageParameter());
		IRenderedImageCacheKeyMutable preview = cache.createRenderedImageCacheKeyMutable(handle);
		preview.setImageSize(new PGSize(1280, 1024));
		cache.putImage(preview, new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), cache.createSaveImageParameter());

		// false means library only: the cache entries and the image row go, but the file must stay
		// on disk, which the last assertion checks.
		new RemoveOrDeleteImagesJob(Collections.singletonList(handle), false).createInnerTestHelper().run(null);

		assertFalse(cache.containsImage(original));
		assertFalse(cache.containsImage(preview));
		// The lookup runs in its own transaction after the job, so a null result means the image
		// is no longer stored.
		assertNull(tx(new ITransactionalWorkTyped<IImage>() {
			public IImage doInTransaction(IModel model) {
				return model.getImageManager().findImage(((DbImageHandle) handle).getImageId());
			}
		}));
		assertTrue(file.isFile());
	}

	@Test
	public void deletingAPhotoFromDiskMovesItsFileToTheTrash() throws Exception {
		startCore();
		// in target/, on the file system of the trash (XDG_DATA_HOME, see pom.xml)
		final File file = File.createTempFile("photo", ".jpg", new File("target"));
		final IImageHandle handle = importPhoto(file);

		// true also removes the file from disk. The expected outcome is a move into Trash/files
		// under XDG_DATA_HOME with the same file name, which createTempFile makes unique for each
		// run.
		new RemoveOrDeleteImagesJob(Collections.singletonList(handle), true).createInnerTestHelper().run(null);

		assertFalse(file.exists());
		assertTrue(new File(System.getenv("XDG_DATA_HOME"), "Trash/files/" + file.getName()).isFile());
		assertNull(tx(new ITransactionalWorkTyped<IImage>() {
			public IImage doInTransaction(IModel model) {
				// Here the handle itself is passed to findImage instead of the id taken from a
				// cast DbImageHandle.
				return model.getImageManager().findImage(handle);
			}
		}));
	}
}

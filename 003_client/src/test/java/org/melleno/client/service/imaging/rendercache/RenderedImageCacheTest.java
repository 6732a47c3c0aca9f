/*
 * Tests the rendered image cache that the core starts. Entries are keyed by an image handle
 * together with an entry type and a size. Every test uses one fixed database handle, stores small
 * in-memory images through the put helper, and then checks lookups, removal and nearest-size
 * search.
 */
package org.melleno.client.service.imaging.rendercache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;
import org.melleno.client.PGCoreTestBase;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.PGSize;

/**
 * The rendered image cache as PGCore starts it, on the folder of GeneralPreferences_RenderedImageCachePathPref.
 */
public class RenderedImageCacheTest extends PGCoreTestBase {

	private IRenderedImageCache cache;
	/**
	 * A handle from a fixed id, identifier string and name. No image is imported for it, so the
	 * cache is tested on its own.
	 */
	private IImageHandle handle = new DbImageHandle(1, "d6e1bb48-0c1a-4f37-9f0e-1d7b3c2a5e10", "a.jpg");

	@Before
	public void start() throws Exception {
		startCore();
		cache = core.getRenderedImageCache();
	}

	@Test
	public void storesARenderedImageAndFindsItAgainUntilAllImagesOfTheHandleAreRemoved() {
		// A 300x200 image is stored under a key asking for 320x240 and comes back at 300x200. The
		// key's size selects the entry; it does not rescale the image.
		IRenderedImageCacheKeyMutable key = put(RenderedImageCacheEntryType.Displayable, new PGSize(320, 240), 300, 200);
		assertTrue(cache.containsImage(key));
		BufferedImage found = cache.getImage(key);
		assertEquals(300, found.getWidth());
		assertEquals(200, found.getHeight());
		assertEquals(300, cache.getImageViaSwt(key).width);

		// true removes every entry of the handle. false, as in the next test, keeps the Original
		// entry.
		cache.removeAllImages(handle, true);
		assertFalse(cache.containsImage(key));
		assertNull(cache.getImage(key));
	}

	@Test
	public void removingAllButTheOriginalImagesKeepsTheOriginal() {
		// A null size: these two entries differ by type only.
		IRenderedImageCacheKeyMutable original = put(RenderedImageCacheEntryType.Original, null, 60, 40);
		IRenderedImageCacheKeyMutable displayable = put(RenderedImageCacheEntryType.Displayable, null, 60, 40);
		cache.removeAllImages(handle, false);
		assertTrue(cache.containsImage(original));
		assertFalse(cache.containsImage(displayable));
	}

	@Test
	public void nearestSizeIsTheSmallestCoveringOneOrTheLargestSmallerIfAllowed() {
		put(RenderedImageCacheEntryType.Displayable, new PGSize(640, 480), 64, 48);
		put(RenderedImageCacheEntryType.Displayable, new PGSize(1280, 1024), 128, 102);
		IRenderedImageCacheKeyMutable key = cache.createRenderedImageCacheKeyMutable(handle);
		key.setImageSize(new PGSize(800, 600));
		// For 800x600, the 640x480 entry is too small and 1280x1024 is the smallest covering it.
		// For 1600x1200 nothing covers it, so the result is null unless smaller sizes are allowed,
		// in which case the largest stored size, 1280x1024, is returned.
		assertEquals(new PGSize(1280, 1024), cache.findNearestSize(key, false));
		key.setImageSize(new PGSize(1600, 1200));
		assertNull(cache.findNearestSize(key, false));
		assertEquals(new PGSize(1280, 1024), cache.findNearestSize(key, true));
	}

	/**
	 * Makes a key for the shared handle with the given type and size, and stores a black image of
	 * the given pixel size with a fresh save parameter. The key is returned for later lookups.
	 */
	private IRenderedImageCacheKeyMutable put(RenderedImageCacheEntryType type, PGSize size, int width, int height) {
		IRenderedImageCacheKeyMutable key = cache.createRenderedImageCacheKeyMutable(handle);
		key.setRenderedImageCacheEntryType(type);
		key.setImageSize(size);
		cache.putImage(key, new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), cache.createSaveImageParameter());
		return key;
	}
}

/*
 * Exercises the rating and cache-clearing actions on one imported photo, which a fresh selection
 * holds in each test. The rating actions are given the selection twice, through the window and
 * through selectionChanged, and the stored rating is read back with RatingHelper. The cache test
 * first stores a rendered image under a key for the photo and clears the disk cache. It then
 * builds a real thumbnail in memory, clears the memory cache and expects a loading image in its
 * place.
 */
package org.melleno.client.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;
import org.melleno.client.model.image.ImageRating;
import org.melleno.client.model.image.RatingHelper;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.thumbnail.ActualThumbnailImage;
import org.melleno.client.model.thumbnail.IThumbnailImage;
import org.melleno.client.model.thumbnail.IThumbnailProvider;
import org.melleno.client.model.thumbnail.LoadingThumbnailImage;
import org.melleno.client.service.imaging.PGSize;
import org.melleno.client.service.imaging.rendercache.IRenderedImageCache;
import org.melleno.client.service.imaging.rendercache.IRenderedImageCacheKeyMutable;
import org.melleno.client.ui.CoreTestSupport;
import org.melleno.client.ui.actions.rating.RateThreeStarsAction;
import org.melleno.client.ui.actions.rating.RateUnratedAction;
import org.melleno.client.ui.actions.rating.RatingAction;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.ThumbnailPartSelection;

/**
 * Library > Rate, and the cache actions of the key bindings, on the photo selected in the gallery.
 */
public class PhotoActionsTest extends CoreTestSupport {

	private IImageHandle photo;
	private ThumbnailPartSelection selection;

	@Before
	public void selectAPhoto() throws Exception {
		photo = importPhoto(photo(folder.newFile("photo.jpg")));
		// The photo is both the focused handle and the only selected one.
		selection = new ThumbnailPartSelection(photo, new IImageHandle[] { photo });
	}

	@Test
	public void rateGivesTheSelectedPhotoItsStarsAndUnrateTakesThemAway() {
		RatingAction threeStars = new RateThreeStarsAction(window(selection));
		// selectionChanged is called directly, with a null source, since nothing else feeds the
		// action a selection here.
		threeStars.selectionChanged(null, selection);
		threeStars.run();
		assertEquals(ImageRating.THREESTARS, new RatingHelper().getRating(photo));

		RatingAction unrate = new RateUnratedAction(window(selection));
		unrate.selectionChanged(null, selection);
		unrate.run();
		assertEquals(ImageRating.UNRATED, new RatingHelper().getRating(photo));
	}

	@Test
	public void theCacheActionsClearTheRenderedImagesOfTheSelectedPhotoAndTheThumbnailsInMemory() {
		IRenderedImageCache cache = core.getRenderedImageCache();
		// Key for the photo at a 1280x1024 size; containsImage later looks up by this same key
		// object.
		IRenderedImageCacheKeyMutable preview = cache.createRenderedImageCacheKeyMutable(photo);
		preview.setImageSize(new PGSize(1280, 1024));
		cache.putImage(preview, new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), cache.createSaveImageParameter());

		new ClearImageDiskCacheAction(window(selection)).run();
		assertFalse(cache.containsImage(preview));

		IThumbnailProvider thumbnails = core.getThumbnailProvider();
		// Gives the photo a new 64x48 thumbnail; prepareForDisplay is what lets the memory lookup
		// below return an ActualThumbnailImage.
		thumbnails.regenerateThumbnail(photo, new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB));
		thumbnails.prepareForDisplay(photo);
		IThumbnailImage inMemory = thumbnails.getThumbnailImageFromMemoryCache(photo, null);
		// The printed value is the failure message, so it shows which image type came back.
		assertTrue(String.valueOf(inMemory), inMemory instanceof ActualThumbnailImage);
		((ActualThumbnailImage) inMemory).getImage().dispose();

		new ClearImageMemoryCacheAction().run();
		// After clearing, the lookup for the same photo gives a loading image instead of the
		// disposed one.
		assertTrue(thumbnails.getThumbnailImageFromMemoryCache(photo, null) instanceof LoadingThumbnailImage);
	}
}

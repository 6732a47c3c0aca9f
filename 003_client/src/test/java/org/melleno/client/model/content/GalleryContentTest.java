/*
 * Sets up three photos with known names, dates taken and ratings, spread over two imports and one
 * album, and gives one of them an edit. Each test fills content providers for the whole library,
 * one import and one album by running their populators directly. It then wraps them in a
 * SortingFilteringContentProvider and compares the resulting name lists. Construct, init, then
 * populate is the order every provider goes through here.
 */
package org.melleno.client.model.content;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.melleno.client.PGCoreTestBase;
import org.melleno.client.core.imaging.ImageSpec;
import org.melleno.client.core.imaging.ImageSpecEditor;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.ImageRating;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.imp0rt.IImport;

/**
 * What the gallery shows, as LibraryController builds it: the photos of the library, an import or an album
 * (a content provider filled by its populator), sorted and filtered by rating.
 */
public class GalleryContentTest extends PGCoreTestBase {

	/**
	 * Fields rather than locals because the anonymous transaction work assigns them, which a final
	 * local would not allow.
	 */
	private long importId, albumId;

	/** a: 2 stars, taken 2009-03-01, in the album; b: 5 stars, taken 2009-01-01, edited; c: unrated, taken 2009-02-01, another import. */
	@Before
	public void threePhotos() throws Exception {
		startCore();
		final String[] paths = { folder.newFile("a.jpg").getPath(), folder.newFile("b.jpg").getPath(), folder.newFile("c.jpg").getPath() };
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		final Date[] taken = { day.parse("2009-03-01"), day.parse("2009-01-01"), day.parse("2009-02-01") };
		final int[] stars = { 2, 5, 0 };
		tx(new ITransactionalWorkTyped<Object>() {
			public Object doInTransaction(IModel model) {
				IImport first = model.getImportManager().createImport("first");
				IImport second = model.getImportManager().createImport("second");
				importId = first.getId();
				albumId = model.getShootManager().createShoot(null, "Holiday").getId();
				for (int i = 0; i < 3; i++) {
					// The first two files go into the first import and c.jpg into the second. That
					// is why the import provider later shows only a.jpg and b.jpg.
					IImage image = model.getImportManager().importImage(i < 2 ? first : second, paths[i]);
					// Names are set to the bare file name, because the name lists the tests
					// compare are built from these names.
					image.setName(new File(paths[i]).getName());
					image.setDateCreated(taken[i]);
					image.setRating(ImageRating.fromId(stars[i]));
				}
				return null;
			}
		});
		// Loads only the first import's images: a.jpg goes into the album, and b.jpg, the only
		// other image there, gets a rotation edit. That makes b the only edited photo.
		tx(new ITransactionalWorkTyped<Object>() {
			public Object doInTransaction(IModel model) {
				IImage[] images = model.getImportManager().findImport(importId).listImages();
				for (IImage image : images) {
					if (image.getName().equals("a.jpg")) {
						model.getShootManager().findShoot(albumId).addImage(image);
					} else {
						image.updateImageSpec(new ImageSpecEditor(new ImageSpec(8, 8)).rotate90DegreesClockwise(), true);
					}
				}
				return null;
			}
		});
	}

	@Test
	public void theLibraryAnImportAndAnAlbumShowTheirPhotos() {
		ImportsContentProvider imp0rt = new ImportsContentProvider(Collections.singletonList(importId));
		ShootContentProvider album = new ShootContentProvider(albumId);
		imp0rt.init();
		album.init();
		// The populators are run directly instead of asynchronously; the assertions right below
		// rely on them being done when run returns.
		new ImportsContentProviderAsyncPopulator(imp0rt).run();
		new ShootContentProviderAsyncPopulator(album).run();

		assertEquals("[a.jpg, b.jpg, c.jpg]", names(sorted(library(), SortingFilteringContentProvider.SORT_BY_NAME, true)));
		assertEquals("[a.jpg, b.jpg]", names(sorted(imp0rt, SortingFilteringContentProvider.SORT_BY_NAME, true)));
		assertEquals("[a.jpg]", names(sorted(album, SortingFilteringContentProvider.SORT_BY_NAME, true)));
	}

	@Test
	public void theGallerySortsByDateTakenNameRatingAndDateEditedEachWay() {
		// Dates taken: b in January, c in February, a in March. Ascending order is therefore b, c,
		// a.
		SortingFilteringContentProvider gallery = sorted(library(), SortingFilteringContentProvider.SORT_BY_DATE_CREATED, true);
		assertEquals("[b.jpg, c.jpg, a.jpg]", names(gallery));
		gallery.sort(SortingFilteringContentProvider.SORT_BY_DATE_CREATED, false);
		assertEquals("[a.jpg, c.jpg, b.jpg]", names(gallery));
		gallery.sort(SortingFilteringContentProvider.SORT_BY_NAME, false);
		assertEquals("[c.jpg, b.jpg, a.jpg]", names(gallery));
		// Ratings 5, 2 and 0 in descending order give b, a, c. Ascending reverses this.
		gallery.sort(SortingFilteringContentProvider.SORT_BY_RATING, false);
		assertEquals("[b.jpg, a.jpg, c.jpg]", names(gallery));
		gallery.sort(SortingFilteringContentProvider.SORT_BY_RATING, true);
		assertEquals("[c.jpg, a.jpg, b.jpg]", names(gallery));
		// photos without edits first, by the date taken
		gallery.sort(SortingFilteringContentProvider.SORT_BY_DATE_LAST_EDITED, true);
		// Trace: c and a have no edits and come first, ordered by date taken (February before
		// March). b, the only edited photo, comes last. Descending reverses the whole list.
		assertEquals("[c.jpg, a.jpg, b.jpg]", names(gallery));
		gallery.sort(SortingFilteringContentProvider.SORT_BY_DATE_LAST_EDITED, false);
		assertEquals("[b.jpg, a.jpg, c.jpg]", names(gallery));
	}

	@Test
	public void theGalleryFiltersByRatingAndHigherAndLowerOrOnly() {
		SortingFilteringContentProvider gallery = sorted(library(), SortingFilteringContentProvider.SORT_BY_NAME, true);
		// Each filter call replaces the one before instead of narrowing it. With 2: AND_HIGHER
		// keeps a (2) and b (5), AND_LOWER keeps a and c (0), and ONLY keeps a.
		gallery.filter(2, ImageRatingFilterType.AND_HIGHER);
		assertEquals("[a.jpg, b.jpg]", names(gallery));
		gallery.filter(2, ImageRatingFilterType.AND_LOWER);
		assertEquals("[a.jpg, c.jpg]", names(gallery));
		gallery.filter(2, ImageRatingFilterType.ONLY);
		assertEquals("[a.jpg]", names(gallery));
	}

	private AllImagesContentProvider library() {
		// A fresh, fully populated all-images provider for each call.
		AllImagesContentProvider library = new AllImagesContentProvider();
		library.init();
		new AllImagesContentProviderAsyncPopulator(library).run();
		return library;
	}

	private static SortingFilteringContentProvider sorted(IGalleryContentProvider content, int sortBy, boolean ascending) {
		// Starts with a minimum of 0 and AND_HIGHER, which lets every photo through, including the
		// unrated c.
		SortingFilteringContentProvider gallery = new SortingFilteringContentProvider(content, sortBy, ascending, 0, ImageRatingFilterType.AND_HIGHER);
		gallery.init();
		return gallery;
	}

	private static String names(SortingFilteringContentProvider gallery) {
		List<String> names = new ArrayList<String>();
		// getImageHandles gives the sorted and filtered order. The list's toString makes the
		// "[a.jpg, b.jpg]" form the tests compare.
		for (IImageHandle handle : gallery.getImageHandles()) {
			names.add(handle.getName());
		}
		return names.toString();
	}
}

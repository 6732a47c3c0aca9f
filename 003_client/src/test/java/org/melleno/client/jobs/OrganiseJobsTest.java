/*
 * Exercises the album and tag jobs against a started core. Setup imports two empty files as photos
 * and creates Holiday with Beach nested in it, plus a top-level Trips, keeping their ids. Each
 * test runs a job through createInnerTestHelper().run(null) and then reads the model back in a new
 * transaction through tx, checking parents, child and photo counts, deletions and tag names. A
 * move that would put an album under its own descendant comes back with INFO severity and leaves
 * the tree unchanged.
 */
package org.melleno.client.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.junit.Before;
import org.junit.Test;
import org.melleno.client.PGCoreTestBase;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.image.keyword.IImageKeyword;
import org.melleno.client.model.imp0rt.IImport;
import org.melleno.client.model.shoot.IShoot;

/**
 * The jobs behind dragging photos and albums in the album tree, Delete Album and the Tags section.
 */
public class OrganiseJobsTest extends PGCoreTestBase {

	private IImageHandle[] photos;
	/**
	 * Album ids from the setup transaction; later transactions look the albums up by id instead of
	 * holding model objects.
	 */
	private long holiday, beach, trips;

	/** Two photos; albums Holiday > Beach and Trips. */
	@Before
	public void photosAndAlbums() throws Exception {
		startCore();
		final String a = folder.newFile("a.jpg").getPath();
		final String b = folder.newFile("b.jpg").getPath();
		photos = tx(new ITransactionalWorkTyped<IImageHandle[]>() {
			public IImageHandle[] doInTransaction(IModel model) {
				IImport imp0rt = model.getImportManager().createImport("two");
				IShoot holidayAlbum = model.getShootManager().createShoot(null, "Holiday");
				// Assigned from inside the anonymous transaction class, which cannot assign local
				// variables, so these have to be fields.
				holiday = holidayAlbum.getId();
				beach = model.getShootManager().createShoot(holidayAlbum, "Beach").getId();
				trips = model.getShootManager().createShoot(null, "Trips").getId();
				return new IImageHandle[] { new DbImageHandle(model.getImportManager().importImage(imp0rt, a)),
						new DbImageHandle(model.getImportManager().importImage(imp0rt, b)) };
			}
		});
	}

	@Test
	public void photosDraggedOntoAnAlbumAreFiledInIt() {
		// Both photos go into the nested Beach album, and the count is read from Beach itself.
		assertEquals(IStatus.OK, new AddImagesToShootJob(beach, photos).createInnerTestHelper().run(null).getSeverity());

		assertEquals(2, (int) tx(new ITransactionalWorkTyped<Integer>() {
			public Integer doInTransaction(IModel model) {
				return model.getShootManager().findShoot(beach).getNumImages();
			}
		}));
	}

	@Test
	public void anAlbumDraggedOntoAnotherIsNestedInItButNotInItsOwnNestedAlbum() {
		// Holiday, with Beach inside it, moves under Trips first, making Beach a descendant of
		// Trips; moving Trips onto Beach would then form a cycle, so the job answers INFO.
		assertEquals(IStatus.OK, new MoveShootsJob(trips, Collections.singleton(holiday)).createInnerTestHelper().run(null).getSeverity());
		assertEquals(IStatus.INFO, new MoveShootsJob(beach, Collections.singleton(trips)).createInnerTestHelper().run(null).getSeverity());

		tx(new ITransactionalWorkTyped<Object>() {
			public Object doInTransaction(IModel model) {
				assertEquals(trips, model.getShootManager().findShoot(holiday).getParent().getId());
				// Trips is still top-level, showing the refused move changed nothing.
				assertNull(model.getShootManager().findShoot(trips).getParent());
				return null;
			}
		});
	}

	@Test
	public void anAlbumDraggedWithItsNestedAlbumOntoAnotherTakesBoth() {
		// Beach is selected together with its parent Holiday; the LinkedHashSet keeps Holiday
		// first in the order.
		assertEquals(IStatus.OK, new MoveShootsJob(trips, new LinkedHashSet<Long>(Arrays.asList(holiday, beach))).createInnerTestHelper().run(null).getSeverity());

		tx(new ITransactionalWorkTyped<Object>() {
			public Object doInTransaction(IModel model) {
				assertEquals(trips, model.getShootManager().findShoot(holiday).getParent().getId());
				// Beach ends up directly under Trips, not left under Holiday, so Trips has two
				// children.
				assertEquals(trips, model.getShootManager().findShoot(beach).getParent().getId());
				assertEquals(2, model.getShootManager().findShoot(trips).listChildShoots().length);
				return null;
			}
		});
	}

	@Test
	public void anAlbumDraggedBesideOneOfTheSameNameStaysListedAndIsDeletedWithItsParent() {
		// Trips gets its own child named Beach before the other Beach is moved in, so two albums
		// with the same name end up as siblings.
		final long tripsBeach = tx(new ITransactionalWorkTyped<Long>() {
			public Long doInTransaction(IModel model) {
				return model.getShootManager().createShoot(model.getShootManager().findShoot(trips), "Beach").getId();
			}
		});
		assertEquals(IStatus.OK, new MoveShootsJob(trips, Collections.singleton(beach)).createInnerTestHelper().run(null).getSeverity());

		// Both same-named children are listed; neither is merged into the other or hidden.
		assertEquals(2, (int) tx(new ITransactionalWorkTyped<Integer>() {
			public Integer doInTransaction(IModel model) {
				return model.getShootManager().findShoot(trips).listChildShoots().length;
			}
		}));
		// Deleting Trips must remove both children, which are checked by their separate ids.
		new DeleteShootsJob(Arrays.asList(trips)).createInnerTestHelper().run(null);
		tx(new ITransactionalWorkTyped<Object>() {
			public Object doInTransaction(IModel model) {
				assertNull(model.getShootManager().findShoot(beach));
				assertNull(model.getShootManager().findShoot(tripsBeach));
				return null;
			}
		});
	}

	@Test
	public void deletingAnAlbumDeletesItsNestedAlbumsAndKeepsThePhotos() {
		// The photos are filed in the nested Beach, and then its parent Holiday is deleted.
		new AddImagesToShootJob(beach, photos).createInnerTestHelper().run(null);

		new DeleteShootsJob(Arrays.asList(holiday)).createInnerTestHelper().run(null);

		tx(new ITransactionalWorkTyped<Object>() {
			public Object doInTransaction(IModel model) {
				assertNull(model.getShootManager().findShoot(beach));
				IImage photo = model.getImageManager().findImage(photos[0]);
				// The photo remains but has no album, because its album went with Holiday.
				assertNull(photo.getShoot());
				return null;
			}
		});
	}

	@Test
	public void tagsAreAddedToThePhotosAndRemovedFromThem() {
		// Both tags go on both photos, and then Sun is removed from the first photo only.
		new AddKeywordsToImagesJob(photos, new String[] { "Beach", "Sun" }).createInnerTestHelper().run(null);
		new RemoveKeywordsFromImagesJob(new IImageHandle[] { photos[0] }, new String[] { "Sun" }).createInnerTestHelper().run(null);

		assertEquals("[Beach]", tags(photos[0]));
		// The second photo keeps both tags, so the removal touched only the photo it was given.
		assertEquals("[Beach, Sun]", tags(photos[1]));
	}

	private String tags(final IImageHandle photo) {
		return tx(new ITransactionalWorkTyped<String>() {
			public String doInTransaction(IModel model) {
				List<String> names = new ArrayList<String>();
				for (IImageKeyword keyword : model.getImageKeywordManager().listKeywords(model.getImageManager().findImage(photo))) {
					names.add(keyword.getName());
				}
				// Sorted so the comparison does not depend on the order listKeywords returns.
				Collections.sort(names);
				return names.toString();
			}
		});
	}
}

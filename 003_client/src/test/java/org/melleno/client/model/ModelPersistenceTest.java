/*
 * Exercises the persisted model through transactions: imports, keywords, albums (shoots) and
 * stored credentials. Before each test the core starts and one import of two files is created, and
 * the image ids and paths are kept in fields. Each tx call runs its work and returns its result.
 * The tests split writing and checking across separate tx calls, so the checks read what the
 * earlier work stored.
 */
package org.melleno.client.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.melleno.client.PGCoreTestBase;
import org.melleno.client.common.PGAlreadyExistsException;
import org.melleno.client.model.credentials.Credentials;
import org.melleno.client.model.credentials.ICredentials;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.ImageFileInfo;
import org.melleno.client.model.image.keyword.IImageKeyword;
import org.melleno.client.model.image.keyword.IImageKeywordManager;
import org.melleno.client.model.imp0rt.IImport;
import org.melleno.client.model.shoot.IShoot;
import org.melleno.client.model.shoot.IShootManager;

public class ModelPersistenceTest extends PGCoreTestBase {

	/**
	 * Ids of the two imported images in the order a.jpg, b.jpg. The tests index them by that
	 * order.
	 */
	private long[] imageIds;
	/**
	 * Paths of the same two files, in the same order as imageIds.
	 */
	private String[] paths;

	/** An import of two image files, through ImportManager. */
	@Before
	public void importTwoImages() throws Exception {
		startCore();
		// The files stay empty; the import only needs their paths.
		final File a = folder.newFile("a.jpg");
		final File b = folder.newFile("b.jpg");
		paths = new String[] { a.getPath(), b.getPath() };
		imageIds = tx(new ITransactionalWorkTyped<long[]>() {
			public long[] doInTransaction(IModel model) {
				IImport imp0rt = model.getImportManager().createImport("two images");
				return new long[] { model.getImportManager().importImage(imp0rt, a.getPath()).getId(),
						model.getImportManager().importImage(imp0rt, b.getPath()).getId() };
			}
		});
	}

	@Test
	public void anImportRecordsItsImagesWithTheirFiles() {
		tx(new ITransactionalWorkTyped<Object>() {
			public Object doInTransaction(IModel model) {
				IImport[] imports = model.getImportManager().listImports();
				assertEquals(1, imports.length);
				assertEquals(2, imports[0].getNumImages());
				Set<Long> ids = new HashSet<Long>();
				Set<String> files = new HashSet<String>();
				for (IImage image : imports[0].listImages()) {
					ids.add(image.getId());
					files.add(image.getImageFileInfo().getFilePath());
				}
				assertEquals(new HashSet<Long>(Arrays.asList(imageIds[0], imageIds[1])), ids);
				assertEquals(new HashSet<String>(Arrays.asList(paths)), files);
				// Decorated handles of the import must match its two images one for one.
				assertEquals(2, imports[0].listDecoratedImageHandles().size());

				// Goes past the model to the DAO to check that a file path finds exactly one file
				// record, and that this record links back to the second image.
				ImageFileInfo[] infos = core.getSpringBeanManager().getImageFileInfoDao().findImageFileInfo(paths[1]);
				assertEquals(1, infos.length);
				assertEquals(imageIds[1], infos[0].listImages()[0].getId());
				return null;
			}
		});
	}

	@Test
	public void keywordsAreAddedToAndRemovedFromImages() {
		// Creates the keyword, tags both images, tags the first again and then untags it. Only the
		// second image should keep the keyword afterwards.
		final long keywordId = tx(new ITransactionalWorkTyped<Long>() {
			public Long doInTransaction(IModel model) {
				IImageKeywordManager keywords = model.getImageKeywordManager();
				IImageKeyword beach = keywords.createKeyword("Beach");
				for (long id : imageIds) {
					keywords.addKeyword(beach, model.getImageManager().findImage(id));
				}
				// a second time changes nothing
				keywords.addKeyword(beach, model.getImageManager().findImage(imageIds[0]));
				keywords.removeKeyword(beach, model.getImageManager().findImage(imageIds[0]));
				return beach.getId();
			}
		});
		tx(new ITransactionalWorkTyped<Object>() {
			public Object doInTransaction(IModel model) {
				IImageKeywordManager keywords = model.getImageKeywordManager();
				// The keyword was created as "Beach" but is looked up as "beach", so lookup is
				// expected to ignore case. For the same reason, creating "BEACH" below must count
				// as a duplicate.
				IImageKeyword beach = keywords.findKeyword("beach");
				assertEquals(keywordId, beach.getId());
				// getImageIds returns boxed Long values, hence the Long[] compared here.
				assertArrayEquals(new Long[] { imageIds[1] }, keywords.getImageIds(beach));
				assertEquals(0, keywords.listKeywords(model.getImageManager().findImage(imageIds[0])).length);
				assertEquals("Beach", keywords.listKeywords(model.getImageManager().findImage(imageIds[1]))[0].getName());
				return null;
			}
		});
		// Creating the keyword again is expected to throw PGAlreadyExistsException, which the
		// empty catch accepts. Reaching fail means the duplicate was stored.
		try {
			tx(new ITransactionalWorkTyped<Object>() {
				public Object doInTransaction(IModel model) {
					return model.getImageKeywordManager().createKeyword("BEACH");
				}
			});
			fail("a keyword made twice");
		} catch (PGAlreadyExistsException expected) {
		}
	}

	@Test
	public void shootsAreNestedMovedAndDeletedKeepingTheirImages() {
		// Builds 2009 > Summer and a top-level Trips, and puts the first image in Summer. The ids
		// are returned in the order year, summer, trips, which ids[0..2] rely on.
		final long[] ids = tx(new ITransactionalWorkTyped<long[]>() {
			public long[] doInTransaction(IModel model) {
				IShootManager shoots = model.getShootManager();
				IShoot year = shoots.createShoot(null, "2009");
				IShoot summer = shoots.createShoot(year, "Summer");
				IShoot trips = shoots.createShoot(null, "Trips");
				summer.addImage(model.getImageManager().findImage(imageIds[0]));
				return new long[] { year.getId(), summer.getId(), trips.getId() };
			}
		});
		tx(new ITransactionalWorkTyped<Object>() {
			public Object doInTransaction(IModel model) {
				IShootManager shoots = model.getShootManager();
				IShoot summer = shoots.findShoot(ids[1]);
				assertEquals(ids[0], summer.getParent().getId());
				assertEquals(1, summer.getNumImages());
				// Moves Summer under Trips. The next transaction then expects 2009 to have no
				// children and two top-level albums, 2009 and Trips.
				shoots.moveShoot(summer, shoots.findShoot(ids[2]));
				return null;
			}
		});
		tx(new ITransactionalWorkTyped<Object>() {
			public Object doInTransaction(IModel model) {
				IShootManager shoots = model.getShootManager();
				assertEquals(0, shoots.findShoot(ids[0]).listChildShoots().length);
				IShoot trips = shoots.findShoot(ids[2]);
				assertEquals(ids[1], trips.listChildShoots()[0].getId());
				assertEquals(2, shoots.listTopLevelShoots().length);
				// Deleting Trips is expected to delete its child Summer too. That leaves only
				// 2009, while the image itself survives with no album.
				shoots.deleteShoot(trips);
				return null;
			}
		});
		tx(new ITransactionalWorkTyped<Object>() {
			public Object doInTransaction(IModel model) {
				IShootManager shoots = model.getShootManager();
				assertNull(shoots.findShoot(ids[1]));
				assertEquals(1, shoots.listAllShoots().length);
				IImage image = model.getImageManager().findImage(imageIds[0]);
				assertEquals(imageIds[0], image.getId());
				assertNull(image.getShoot());
				return null;
			}
		});
	}

	@Test
	public void credentialsAreFoundByPluginAndSite() {
		// The plugin id is only a lookup key; credentials are matched by plugin and site name
		// together.
		final String plugin = "org.melleno.client.service.publishing.flickr.core";
		tx(new ITransactionalWorkTyped<Object>() {
			public Object doInTransaction(IModel model) {
				// Cast to the concrete Credentials type, on which the setters below are called
				// before saving.
				Credentials credentials = (Credentials) model.getCredentialsManager().createCredentials(plugin);
				credentials.setSiteName("Flickr");
				credentials.setSiteUsername("someone");
				credentials.setSitePassword("secret");
				model.getCredentialsManager().saveCredentials(credentials);
				return null;
			}
		});
		tx(new ITransactionalWorkTyped<Object>() {
			public Object doInTransaction(IModel model) {
				ICredentials[] found = model.getCredentialsManager().findCredentials(plugin, "Flickr");
				assertEquals(1, found.length);
				assertEquals("someone", found[0].getSiteUsername());
				assertEquals("secret", found[0].getSitePassword());
				// The same plugin with another site name gives an empty array, not null.
				assertEquals(0, model.getCredentialsManager().findCredentials(plugin, "Picasa").length);
				return null;
			}
		});
	}
}

/*
 * Checks a backup round trip of the library database. With the core stopped, the handler writes an
 * archive and a digest file into the temporary folder. The library is then changed, and extracting
 * the archive while the core is down restores the image ids listed at backup time. The core is
 * stopped before archiving and before extracting, and started again to read the library.
 */
package org.melleno.client.service.storage.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;
import org.melleno.client.PGCoreTestBase;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.handle.DbImageHandle;

/**
 * Backs up the library database (stopped) beside its folder and restores it after a change.
 */
public class DatabaseArchiveHandlerTest extends PGCoreTestBase {

	@Test
	public void aRestoreBringsBackTheLibraryOfTheBackup() throws Exception {
		startCore();
		final DbImageHandle kept = importPhoto("a.jpg");
		final DbImageHandle removed = importPhoto("b.jpg");
		// This id list, read while the core still runs, is what the last assertions compare the
		// restored library against.
		List<Long> backedUp = imageIds();
		stopCore();

		DatabaseArchiveHandler handler = new DatabaseArchiveHandler(bootstrap.getSettingsManager());
		handler.createDatabaseArchive(new NullProgressMonitor());
		File archive = new File(folder.getRoot(), "database_backup.zip");
		// The 1024-byte floor rules out an empty or near-empty archive.
		assertTrue(archive.length() >= 1024);
		assertTrue(new File(folder.getRoot(), "database_backup.zip.digest").isFile());

		startCore();
		importPhoto("c.jpg");
		tx(new ITransactionalWorkTyped<String>() {
			public String doInTransaction(IModel model) {
				return model.getImageManager().removeImage(removed);
			}
		});
		// Two ids remain: a and c. The library held a, b and c before b was removed.
		assertEquals(2, imageIds().size());
		assertFalse(imageIds().contains(removed.getImageId()));
		stopCore();

		handler.extractDatabaseArchive(new NullProgressMonitor());

		startCore();
		assertEquals(backedUp, imageIds());
		assertTrue(backedUp.contains(kept.getImageId()) && backedUp.contains(removed.getImageId()));
	}

	private DbImageHandle importPhoto(String name) throws Exception {
		return importPhoto(photo(folder.newFile(name)));
	}

	private List<Long> imageIds() {
		return tx(new ITransactionalWorkTyped<List<Long>>() {
			public List<Long> doInTransaction(IModel model) {
				return model.getImageManager().listAllImageIds();
			}
		});
	}
}

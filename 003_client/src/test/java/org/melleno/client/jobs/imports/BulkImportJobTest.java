/*
 * Builds a small folder tree on disk and runs the bulk import job on its root through the inner
 * helper. It then reads the model in one transaction to check three things: the single import, the
 * album tree mirroring the folders, and the metadata read from one photo. The photo helper of the
 * base class writes each file with the given tag assignments.
 */
package org.melleno.client.jobs.imports;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;
import org.melleno.client.PGCoreTestBase;
import org.melleno.client.metadata.ImageOrientation;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.imp0rt.IImport;
import org.melleno.client.model.shoot.IShoot;

/**
 * File > Bulk Import: a folder tree becomes one import with one album per folder, nested as the folders are.
 */
public class BulkImportJobTest extends PGCoreTestBase {

	@Test
	public void aFolderTreeBecomesOneImportWithAnAlbumPerFolder() throws Exception {
		startCore();
		File root = folder.newFolder("photos");
		File summer = new File(root, "2009/summer");
		summer.mkdirs();
		photo(new File(root, "top.jpg"));
		// Orientation#=6 writes the numeric EXIF value 6, which the last assertion expects to come
		// back as ROTATE_90. The date is the one parsed below.
		photo(new File(summer, "sun.jpg"), "-DateTimeOriginal=2009:07:07 07:07:07", "-Orientation#=6");
		// A file that is not an image. The import is expected to skip it, so the count stays at
		// two, top.jpg and sun.jpg.
		new File(root, "notes.txt").createNewFile();

		// SimpleDateFormat parses in the JVM's default time zone, so the comparison with
		// getDateCreated holds only if the import reads EXIF dates in that same zone.
		final Date taken = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse("2009:07:07 07:07:07");

		new BulkImportJob(root.getPath()).createInnerTestHelper().run(new NullProgressMonitor());

		tx(new ITransactionalWorkTyped<Object>() {
			public Object doInTransaction(IModel model) {
				IImport[] imports = model.getImportManager().listImports();
				assertEquals(1, imports.length);
				assertEquals(2, imports[0].getNumImages());

				IShoot[] top = model.getShootManager().listTopLevelShoots();
				assertEquals(1, top.length);
				assertEquals("photos", top[0].getName());
				assertEquals("top.jpg", top[0].listImages()[0].getName());
				IShoot year = top[0].listChildShoots()[0];
				assertEquals("2009", year.getName());
				// The 2009 folder holds only a subfolder. It still becomes an album, with no
				// images of its own.
				assertEquals(0, year.getNumImages());
				IShoot summerAlbum = year.listChildShoots()[0];
				assertEquals("summer", summerAlbum.getName());

				IImage sun = summerAlbum.listImages()[0];
				assertEquals("sun.jpg", sun.getName());
				assertEquals(taken, sun.getDateCreated());
				assertEquals(ImageOrientation.ROTATE_90, sun.loadImageSpec().getOrientation());
				return null;
			}
		});
	}
}

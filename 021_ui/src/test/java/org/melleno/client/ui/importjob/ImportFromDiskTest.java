/*
 * Runs the import job on the calling thread through its inner test helper, with settings built
 * like the import dialog builds them: a source folder, a storage location and handles for the
 * photos to import. The first test copies two photos into a folder and an album and checks their
 * paths, tags, EXIF date and orientation in the model. The second deletes one photo after the
 * settings are made, which gives a partial failure. The third imports from an empty folder.
 * Results are read from the job and through transactions.
 */
package org.melleno.client.ui.importjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;
import org.melleno.client.jobs.imports.ImportJob;
import org.melleno.client.jobs.imports.ImportStorageLocation;
import org.melleno.client.jobs.imports.ImportStorageLocation.DestLocationOption;
import org.melleno.client.metadata.ImageOrientation;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.handle.FilesystemImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.image.keyword.IImageKeyword;
import org.melleno.client.model.nestableitem.filesystem.FileSystemItem;
import org.melleno.client.ui.CoreTestSupport;

/**
 * File > Import from Disk: the import job as ImportFromDiskDialog sets it up.
 */
public class ImportFromDiskTest extends CoreTestSupport {

	@Test
	public void photosAreCopiedFiledInTheAlbumTaggedAndDatedAndTurnedAsTheirExifSays() throws Exception {
		File card = folder.newFolder("card");
		// beach.jpg carries a capture time and an orientation tag that the job must turn into
		// ROTATE_90; hill.jpg has neither.
		File beach = photo(new File(card, "beach.jpg"), "-DateTimeOriginal=2009:07:01 10:00:00", "-Orientation#=6");
		File hill = photo(new File(card, "hill.jpg"));
		// The same capture time, parsed in the local time zone, for comparison with the image's
		// created date.
		final Date taken = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse("2009:07:01 10:00:00");
		final long albumId = tx(new ITransactionalWorkTyped<Long>() {
			public Long doInTransaction(IModel model) {
				return model.getShootManager().createShoot(null, "Holiday").getId();
			}
		});
		final File copies = folder.newFolder("copies");
		// CopyToFolder with a destination path: files are copied there, and the card keeps its
		// originals, as checked at the end.
		ImportStorageLocation location = new ImportStorageLocation(DestLocationOption.CopyToFolder);
		location.setDestFolderPath(copies.getPath());
		ImportJobSettings settings = settings(card, location, beach, hill);
		settings.setDestinationShootId(albumId);
		// Both keywords, one of them containing a space, must end up on every imported image.
		settings.setKeywords(new String[] { "summer", "sea side" });

		ImportJob job = new ImportJob(settings, null);
		// The helper runs the job's work on this thread with a no-op monitor, so results are ready
		// when it returns.
		assertEquals(IStatus.OK, job.createInnerTestHelper().run(new NullProgressMonitor()).getSeverity());

		// what the notification counts
		assertEquals(2, job.getImportedImageHandles().size());
		tx(new ITransactionalWorkTyped<Object>() {
			public Object doInTransaction(IModel model) {
				// Images are listed through the album, which proves they were filed in it and not
				// only imported.
				IImage[] images = model.getShootManager().findShoot(albumId).listImages();
				assertEquals(2, images.length);
				for (IImage image : images) {
					// Each stored path is the copies folder plus the image name, so each copy kept
					// its file name.
					assertEquals(new File(copies, image.getName()).getPath(), image.getImageFileInfo().getFilePath());
					List<String> tags = new ArrayList<String>();
					for (IImageKeyword keyword : model.getImageKeywordManager().listKeywords(image)) {
						tags.add(keyword.getName());
					}
					// Sorted so the comparison does not depend on the order the keyword manager
					// returns.
					Collections.sort(tags);
					assertEquals("[sea side, summer]", tags.toString());
					if (image.getName().equals("beach.jpg")) {
						assertEquals(taken, image.getDateCreated());
						assertEquals(ImageOrientation.ROTATE_90, image.loadImageSpec().getOrientation());
					}
				}
				return null;
			}
		});
		assertTrue(beach.isFile());
	}

	@Test
	public void aPhotoThatCannotBeReadIsReportedAndTheOthersAreImported() throws Exception {
		File card = folder.newFolder("card");
		File kept = photo(new File(card, "kept.jpg"));
		File gone = photo(new File(card, "gone.jpg"));
		// ExistingLocation imports the files where they lie; gone.jpg is deleted after its handle
		// is made, so reading it fails.
		ImportJobSettings settings = settings(card, new ImportStorageLocation(DestLocationOption.ExistingLocation), kept, gone);
		gone.delete();

		ImportJob job = new ImportJob(settings, null);
		IStatus status = job.createInnerTestHelper().run(new NullProgressMonitor());

		// the status ImportJobNotificationUtil shows with the names of the failed photos
		assertEquals(IStatus.INFO, status.getSeverity());
		// The failed map is keyed by the handle from the settings; index 1 is gone.jpg.
		assertEquals(Collections.singleton(settings.getItemsToImport()[1]), job.getFailedImagesMap().keySet());
		assertEquals(1, job.getImportedImageHandles().size());
	}

	@Test
	public void aFolderWithoutPhotosImportsNothing() throws Exception {
		File empty = folder.newFolder("empty");
		// No photos are passed, so the items to import are an empty array.
		ImportJob job = new ImportJob(settings(empty, new ImportStorageLocation(DestLocationOption.ExistingLocation)), null);

		assertEquals(IStatus.OK, job.createInnerTestHelper().run(new NullProgressMonitor()).getSeverity());
		// Not even an import record is created when there is nothing to import.
		assertEquals(0, (int) tx(new ITransactionalWorkTyped<Integer>() {
			public Integer doInTransaction(IModel model) {
				return model.getImportManager().listImports().length;
			}
		}));
	}

	/**
	 * The photos become FilesystemImageHandles in the order given, which the failure test relies
	 * on for index 1.
	 */
	private static ImportJobSettings settings(File source, ImportStorageLocation location, File... photos) {
		ImportJobSettings settings = new ImportJobSettings();
		settings.setSourceItem(new FileSystemItem(source));
		settings.setStorageLocation(location);
		IImageHandle[] items = new IImageHandle[photos.length];
		for (int i = 0; i < photos.length; i++) {
			items[i] = new FilesystemImageHandle(photos[i]);
		}
		settings.setItemsToImport(items);
		return settings;
	}
}

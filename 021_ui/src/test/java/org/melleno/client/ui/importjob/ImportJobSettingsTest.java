/*
 * Checks that the recurse-subfolders flag of the import settings decides which photos an import
 * job brings in. The setup builds a folder holding one JPEG and a nested folder holding another,
 * and lists both files as items to import. Each test sets the flag, runs the job through its inner
 * helper with an Eclipse progress monitor that discards progress, and then reads back the names of
 * every image of every import in one model transaction.
 */
package org.melleno.client.ui.importjob;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Before;
import org.junit.Test;
import org.melleno.client.jobs.imports.ImportJob;
import org.melleno.client.jobs.imports.ImportStorageLocation;
import org.melleno.client.jobs.imports.ImportStorageLocation.DestLocationOption;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.handle.FilesystemImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.imp0rt.IImport;
import org.melleno.client.model.nestableitem.filesystem.FileSystemItem;
import org.melleno.client.ui.CoreTestSupport;

/**
 * The "Include nested folders" choice of the import dialog, as the dialog hands it to the import job.
 */
public class ImportJobSettingsTest extends CoreTestSupport {

	private ImportJobSettings settings;

	@Before
	public void folderWithANestedFolder() throws Exception {
		File source = folder.newFolder("photos");
		File nested = new File(source, "nested");
		nested.mkdir();
		File top = new File(source, "top.jpg");
		File inNested = new File(nested, "inner.jpg");
		// Writes an 8x8 black RGB image as a JPEG, so each file is a real, readable image rather
		// than an empty file.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", top);
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", inNested);

		settings = new ImportJobSettings();
		settings.setSourceItem(new FileSystemItem(source));
		settings.setStorageLocation(new ImportStorageLocation(DestLocationOption.ExistingLocation));
		// Both handles are listed even for the non-recursive test, so only the flag can keep the
		// nested photo out.
		settings.setItemsToImport(new IImageHandle[] { new FilesystemImageHandle(top), new FilesystemImageHandle(inNested) });
	}

	@Test
	public void withNestedFoldersThePhotosOfSubfoldersAreImported() {
		settings.setRecurseSubfolders(true);
		new ImportJob(settings, null).createInnerTestHelper().run(new NullProgressMonitor());

		// The sorted names print as "[inner.jpg, top.jpg]" whatever order the job imported them
		// in.
		assertEquals("[inner.jpg, top.jpg]", importedNames().toString());
	}

	@Test
	public void withoutNestedFoldersOnlyThePhotosOfTheFolderAreImported() {
		settings.setRecurseSubfolders(false);
		new ImportJob(settings, null).createInnerTestHelper().run(new NullProgressMonitor());

		assertEquals("[top.jpg]", importedNames().toString());
	}

	/**
	 * Gathers names across all imports in the model, so images from any other import would show up
	 * too; sorting makes the string comparison independent of import and image order.
	 */
	private List<String> importedNames() {
		return tx(new ITransactionalWorkTyped<List<String>>() {
			public List<String> doInTransaction(IModel model) {
				List<String> names = new ArrayList<String>();
				for (IImport imp0rt : model.getImportManager().listImports()) {
					for (IImage image : imp0rt.listImages()) {
						names.add(image.getName());
					}
				}
				Collections.sort(names);
				return names;
			}
		});
	}
}

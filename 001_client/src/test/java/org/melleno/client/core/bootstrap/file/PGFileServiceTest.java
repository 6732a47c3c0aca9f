/*
 * Checks that PGFileService moves a file into the desktop trash under XDG_DATA_HOME and removes a
 * folder that still holds a file. Before each test, the win32 activator is registered and pointed
 * at the built DeleteToRecycleBin executable, and only then is a fresh service started.
 */
package org.melleno.client.core.bootstrap.file;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.melleno.client.util.win32.Win32UtilBundleActivator;

/**
 * Runs with XDG_DATA_HOME in target/ (see pom.xml), so the desktop trash is target/xdg/Trash.
 */
public class PGFileServiceTest {

	// in target/, on the same file system as the trash
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder(new File("target"));

	private PGFileService fileService;

	@Before
	public void startService() throws Exception {
		// as PGBootstrap does it, with bundle 026's /DeleteToRecycleBin.exe
		Win32UtilBundleActivator activator = new Win32UtilBundleActivator();
		// The helper registers the activator as the shared instance and sets the executable URL,
		// and both happen before the service is created and started.
		Win32UtilBundleActivator.InnerTestHelper helper = activator.createInnerTestHelper();
		helper.setInstance(activator);
		helper.setDeleteToRecycleBinExeUrl(
				new File("../026_win32/target/classes" + helper.getDeleteToRecycleBinExeResourcePath()).toURI().toURL());
		fileService = new PGFileService();
		fileService.start();
	}

	@Test
	public void deleteToRecycleBinMovesTheFileIntoTheTrash() throws Exception {
		// createTempFile adds a random part to the name, so the trash check below looks the file
		// up by photo.getName() rather than by a fixed name.
		File photo = File.createTempFile("photo", ".jpg", tmp.getRoot());
		fileService.deleteToRecycleBin(photo);
		assertFalse(photo.exists());
		// The trash keeps the file under its own name in Trash/files, beside the XDG_DATA_HOME set
		// for the test run.
		assertTrue(new File(System.getenv("XDG_DATA_HOME"), "Trash/files/" + photo.getName()).isFile());
	}

	@Test
	public void folderJavaCannotDeleteIsDeletedImmediately() throws Exception {
		File folder = tmp.newFolder("photos");
		// File.delete returns false for a directory that is not empty, which is the case this
		// folder sets up.
		new File(folder, "photo.jpg").createNewFile();
		fileService.deleteFile(folder);
		assertFalse(folder.exists());
	}
}

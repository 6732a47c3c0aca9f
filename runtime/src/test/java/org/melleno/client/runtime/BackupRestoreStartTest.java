package org.melleno.client.runtime;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * MelleNoApplication's start step that backs up or restores the library database (closed, before PGCore opens it)
 * as -Dorg.melleno.client.forceBackup and forceRestore ask: the assembled program started four times in one folder,
 * StartCheck closing it each time.
 */
public class BackupRestoreStartTest extends ProgramRunSupport
{

	/**
	 * All four starts share this folder, so the library and archive one start leaves are there for
	 * the next.
	 */
	private static final File run = new File(target, "backup-test");

	@Test
	public void forcedBackupsAndRestoresRunAtStartAndRecordTheirOutcome() throws Exception
	{
		// Starting from an empty folder means the first start finds no library, archive or
		// preferences.
		delete(run);
		File archive = new File(run, "home/MelleNo/database_backup.zip");

		// a first start has no library to back up
		start("-Dorg.melleno.client.forceBackup=true");
		assertFalse(archive.exists());
		assertTrue(preferences(), preferences().contains("BackupPreferences_FirstTimePGRun=false"));

		// no archive yet: the failure is recorded and the program starts on the library it has
		start("-Dorg.melleno.client.forceRestore=true");
		assertTrue(preferences(), preferences().contains("BackupPreferences_BackupRestoreResultPref=RestoreFailure"));

		// After the failed restore a library exists, so this backup writes the archive and its
		// .digest file.
		start("-Dorg.melleno.client.forceBackup=true");
		assertTrue(archive.length() > 0 && new File(archive.getPath() + ".digest").isFile());
		assertTrue(preferences(), preferences().contains("BackupPreferences_BackupRestoreResultPref=BackupSuccess"));

		// Restores the archive that the previous start wrote.
		start("-Dorg.melleno.client.forceRestore=true");
		assertTrue(preferences(), preferences().contains("BackupPreferences_BackupRestoreResultPref=RestoreSuccess"));
	}

	private static void start(String vmArgs) throws Exception
	{
		File check = new File(run, "check.txt");
		// Deleted first so a check file left by the previous start cannot pass the assertion
		// below.
		check.delete();
		runProgram(new File(target, "melleno"), run, "-Dmelleno.startcheck=" + check + " " + vmArgs, 240);
		assertTrue(read(check).startsWith("perspective=org.melleno.client.ui.perspectives.LibraryPerspective\n"));
	}

	private static String preferences() throws Exception
	{
		return read(new File(run, "work/workspace/.metadata/.plugins/org.eclipse.core.runtime/.settings/org.melleno.client.prefs"));
	}

}

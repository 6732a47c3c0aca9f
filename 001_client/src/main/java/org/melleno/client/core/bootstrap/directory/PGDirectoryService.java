/*
 * Gives out temp subdirectories under one base directory and hands directories to be deleted to a
 * low-priority background TempDirCleanupThread. The base comes from a preference or falls back to
 * a path under user.home and is fixed after its first lookup. start creates and launches the
 * cleanup thread; stop asks it to stop.
 */
package org.melleno.client.core.bootstrap.directory;

import java.io.File;

import org.melleno.client.common.PGException;
import org.melleno.client.preferences.PGPreferencesHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PGDirectoryService implements IDirectoryService
{
	private Logger log=LoggerFactory.getLogger(getClass());

	private boolean started;
	private PGPreferencesHelper prefsHelper;
	private TempDirCleanupThread tempDirCleanupThread;
	
	private File tempBaseDirectory;


	public PGDirectoryService(PGPreferencesHelper prefsHelper)
	{
		this.prefsHelper=prefsHelper;
		// This turns on alias replacement on the caller's helper, so the temp-dir preference value
		// has its aliases replaced.
		prefsHelper.setReplaceAliasesEnabled(true);
	}

	/**
	 * Cached after the first call; a null preference falls back to user.home/MelleNo/temp.
	 */
	private synchronized File getTempBaseDirectory()
	{
		if(tempBaseDirectory!=null)
		{
			return tempBaseDirectory;
		}

		String temp = prefsHelper.getString("GeneralPreferences_TempBaseDir");
		if(temp==null)
		{
			String userHome=System.getProperty("user.home");


			temp = userHome + File.separator + "MelleNo" + File.separator + "temp";

			log.debug("No temp dir specified in preferences. Using default: " + temp);
		}

		this.tempBaseDirectory = new File(temp);
		return tempBaseDirectory;
	}

	/**
	 * {@inheritDoc}
	 * Creates the category directory relative to the common temp base directory.
	 */
	public File getTempDirectory(String subdirName)
	{
		File base = getTempBaseDirectory();

		// A null subdirectory name becomes "uncat"; this method also works before start.
		String tempDirStr = base.getAbsolutePath() + File.separator + (subdirName != null ? subdirName : "uncat");

		File tempDir = new File(tempDirStr);
		if(!tempDir.isDirectory())
		{
			if(tempDir.mkdirs())
				log.debug("Created temp dir: " + tempDir);
		}

		// Checked again after mkdirs, because mkdirs returns false when another thread has just
		// made the directory.
		if(!tempDir.isDirectory())
			throw new PGException("Failed to create temporary directory: " + tempDir);

		return tempDir;	
	}


	public boolean isStarted()
	{
		return started;
	}

	private void checkStarted()
	{
		if(!started)
		{
			throw new PGException(getClass().getSimpleName()+" not yet started.");
		}
	}


	public void removeTempDirectory(File whichTempDir) throws PGException
	{
		checkStarted();
		tempDirCleanupThread.removeTempDirectory(whichTempDir);
	}


	public void start()
	{
		File base=getTempBaseDirectory();
		tempDirCleanupThread=new TempDirCleanupThread(base);
		tempDirCleanupThread.start();
		// The priority is set on the thread object from getThread after start has been called on
		// the cleanup thread.
		tempDirCleanupThread.getThread().setPriority(Thread.MIN_PRIORITY);

		started=true;
	}


	public void stop()
	{
		if(tempDirCleanupThread!=null)
		{
			tempDirCleanupThread.requestStop();
		}

		// After this, removeTempDirectory throws because checkStarted fails.
		started=false;
	}



}

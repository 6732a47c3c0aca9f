package org.melleno.client.core.bootstrap.directory;

import java.io.File;

import org.melleno.client.common.PGException;

public interface IDirectoryService
{
	public boolean isStarted();
	
	public void start();
	
	public void stop();
	
	/**
	 * Give me a temp dir per (if non-null) category example: "FileProcessor.BlockFileDeleter".
	 * If null passed as arg, I'll give you an "uncat" dir for non-categorized tmp files.
	 * Do not put permanent data in there, it may be removed!
	 * @param whichTempDir a category for temp file classification, such as com.company.ModuleX.QueueX
	 * @return a temp dir per category under a common base dir.
	 */
    public File getTempDirectory(String whichTempDir);
    
	/**
	 * Request that a temp dir be removed. Will be queued for removal in the background and removed eventually.
	 * Call this after you get finished using a temp dir of getTempDirecotry().
	 * Note, it will be deleted without notice!
	 * @param whichTempDir
	 */
	public void removeTempDirectory(File whichTempDir) throws PGException;
}

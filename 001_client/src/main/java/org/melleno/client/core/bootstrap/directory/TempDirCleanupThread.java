/*
 * Deletes temp directories on a worker thread, fed through a queue that removeTempDirectory adds
 * to. The queue is also the lock: producers add an entry and notify, the loop takes one entry
 * under the lock and deletes it outside the lock, and a stop request notifies the lock so a
 * waiting loop wakes. Any directory whose canonical path does not contain the base directory's
 * path is refused.
 */
package org.melleno.client.core.bootstrap.directory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.melleno.client.common.PGException;
import org.melleno.client.common.PGThreadBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TempDirCleanupThread extends PGThreadBase
{
	private Logger log=LoggerFactory.getLogger(getClass());

	private String tempBaseDirStr;
	/**
	 * Guarded by its own monitor; entries still queued when stop is requested are not processed.
	 */
	private List<File> dirsToRemove=new ArrayList<File>();


	public TempDirCleanupThread(File tempBaseDir)
	{
		try
		{
			tempBaseDirStr=tempBaseDir.getCanonicalPath();
		}
		catch(Exception anyException)
		{
			log.error(anyException.getMessage(),anyException);
		}
	}



	public void removeTempDirectory(File whichTempDir)
	{
		synchronized(dirsToRemove)
		{
			dirsToRemove.add(whichTempDir);
			dirsToRemove.notifyAll();
		}
	}



	@Override
	protected void onRequestStopNotify()
	{
		super.onRequestStopNotify();

		// Wakes runImpl if it is waiting, so it checks isStopRequested without waiting out the
		// full timeout.
		synchronized(dirsToRemove)
		{
			dirsToRemove.notifyAll();
		}
	}


	protected void runImpl() throws Exception
	{
		while(!isStopRequested())
		{
			File dirToRemove=null;
			synchronized(dirsToRemove)
			{
				if(dirsToRemove.isEmpty())
				{
					try
					{
						if(!isStopRequested())
						{
							//Need to wake up to check for more temp dirs.
							dirsToRemove.wait(1000*5);
						}
					}
					catch(InterruptedException ie)
					{}
				}
				else
				{
					dirToRemove=dirsToRemove.remove(0);

				}
			}

			// Deleting outside the lock keeps producers from blocking on the slow delete.
			if(dirToRemove!=null)
			{
				try
				{
					removeDir(dirToRemove);
				}
				catch(Exception anyException)
				{
					log.error("Failed to remove temp dir: "+dirToRemove+"  Cause: "+anyException,anyException);
				}
			}
		}
	}


	private void removeDir(File dirToRemove) throws InterruptedException
	{
		if(!dirToRemove.isDirectory())
		{
			throw new PGException("Refusing to remove non directory: "+dirToRemove);
		}

		// If canonicalizing the base failed in the constructor, this string is null and the
		// containment check is skipped. A refusal thrown inside the try is caught below and
		// rethrown wrapped in the "Failed to check" message.
		if(tempBaseDirStr!=null)
		{
			try
			{
				String toRm=dirToRemove.getCanonicalPath();
				if(!toRm.contains(tempBaseDirStr))
				{
					throw new PGException("Refusing to remove temp dir "+toRm+" because it is not under the base temp dir: "+tempBaseDirStr);
				}
			}
			catch(Exception anyException)
			{
				throw new PGException("Failed to check if temp dir "+dirToRemove+" is under the base temp dir: "+tempBaseDirStr+"  Cause: "+anyException,anyException);
			}
		}

		//Heavy handed: collect garbage and pause before deleting.
		System.gc();
		Thread.sleep(1000);

		//remove the files first
		File files[]=dirToRemove.listFiles();
		for(File file:files)
		{
			if(!file.delete())
			{
				log.debug("Failed to delete temp file: "+file+"   Will attempt delete on exit.");
				file.deleteOnExit();
			}
		}

		//try to remove top dir itself
		if(!dirToRemove.delete())
		{
			log.debug("Failed to delete temp dir: "+dirToRemove+"   Will attempt delete on exit.");
			dirToRemove.deleteOnExit();
		}
		else
		{
			log.debug("Deleted temp dir: "+dirToRemove);
		}
	}

}

/*
 * Holds the export job's inputs: image handles, destination directory path and overwrite flag.
 * These are set through setters and checked by validate before the job uses them.
 */
package org.melleno.client.jobs;

import java.io.File;

import org.melleno.client.common.PGException;
import org.melleno.client.model.image.handle.IImageHandle;

public class ExportImagesToFileSystemJobSpec
{
	private IImageHandle[] imageHandles;
	private String destinationPath;
	private boolean overwritingExisting;

	public IImageHandle[] getImageHandles()
	{
		return imageHandles;
	}

	public void setImageHandles( IImageHandle[] imageHandles )
	{
		this.imageHandles = imageHandles;
	}

	public String getDestinationPath()
	{
		return destinationPath;
	}

	public void setDestinationPath( String destinationPath )
	{
		this.destinationPath = destinationPath;
	}

	public boolean isOverwritingExisting()
	{
		return overwritingExisting;
	}

	public void setOverwritingExisting( boolean overwritingExisting )
	{
		this.overwritingExisting = overwritingExisting;
	}

	/**
	 * Checks run in order: a null path, then a path that is not an existing directory, then a null
	 * or empty handle array. Each throws a PGException with its own message. Null entries inside a
	 * non-empty array pass here, and the job skips them.
	 */
	public void validate()
	{
		if( getDestinationPath() != null )
		{
			File destinationDirectory = new File( getDestinationPath() );
			if( destinationDirectory.isDirectory() == true )
			{
				if( getImageHandles() != null && getImageHandles().length != 0 )
				{
					// Everything is good.
				}
				else
				{
					throw new PGException( "No images selected for export." );
				}
			}
			else
			{
				throw new PGException( "Invalid destination path (not a directory or does not exist): " + getDestinationPath() );
			}
		}
		else
		{
			throw new PGException( "Invalid destination path: " + getDestinationPath() );
		}
	}
}

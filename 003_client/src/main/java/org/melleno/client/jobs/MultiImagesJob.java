/*
 * Base for jobs that work on several images and report a map from each failed image handle to the
 * exception it raised.
 */
package org.melleno.client.jobs;

import java.util.Map;

import org.melleno.client.model.image.handle.IImageHandle;

public abstract class MultiImagesJob extends PGJob
{

	public MultiImagesJob( String name )
	{
		super( name );
	}

	abstract public Map<IImageHandle, Exception> getFailedImagesMap();
}

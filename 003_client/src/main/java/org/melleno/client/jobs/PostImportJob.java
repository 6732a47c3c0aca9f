/*
 * Prepares display previews for imported raw images in a background job, one image at a time. The
 * constructor reads a preference that can switch raw processing off. runImpl calls
 * prepareForDisplay only for handles that RawFilenameHelper reports as raw, logs per-image
 * failures and continues. It returns a CANCEL status when the monitor is cancelled, and OK
 * otherwise.
 */
package org.melleno.client.jobs;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.melleno.client.PGCore;
import org.melleno.client.common.PerformanceData;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.RawFilenameHelper;
import org.melleno.client.service.imaging.imageservice.IImageService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostImportJob extends PGJob
{
	private Logger logger = LoggerFactory.getLogger( this.getClass() );
	private List<IImageHandle> handles;
	private RawFilenameHelper rawFilenameHelper;
	private boolean skipRawProcessing = false;

	public PostImportJob( List<IImageHandle> handles )
	{
		super( "Rendering high quality previews..." );
		this.handles = handles;
		this.rawFilenameHelper = new RawFilenameHelper();
		// The preference is read once at construction, so changing it later does not affect a job
		// that already exists.
		this.skipRawProcessing = PGBootstrap.getInstance().createPreferencesHelper().getBoolean( "org.melleno.client.import.DoNotProcessRawsAfterImport" );
	}
	
	private Status cancelledStatus()
	{
		logger.debug( "Post-import processing canceled by user." );
		// Cancellation is reported with severity CANCEL, code CANCEL and no exception.
		return new Status( IStatus.CANCEL, "org.melleno.client.jobs", IStatus.CANCEL, "Post-import processing canceled by user... ", null );
	}
	
	@Override
	protected IStatus runImpl( IProgressMonitor monitor )
	{
		PerformanceData performanceData = new PerformanceData();
		// A null handle list is reported as 0 images in the timing label.
		performanceData.begin( "Post-import processing job for " + ( handles != null ? handles.size() : 0 ) + " images" );
		
		if( this.handles != null && this.handles.size() > 0 )
		{
			if( monitor != null )
			{
				monitor.beginTask( "Post-import processing...", handles.size() );
			}
			
			if( monitor != null && monitor.isCanceled() )
			{
				return cancelledStatus();
			}
			
			// When raw processing is disabled, beginTask has still been given the handle count,
			// but no work is reported.
			if( skipRawProcessing == false )
			{
				IImageService imageService = PGCore.getInstance().getImageService();
				for( IImageHandle handle: handles )
				{
					try
					{
						// Cancellation is checked before each image, so an image whose preparation
						// has started always finishes.
						if( monitor != null && monitor.isCanceled() )
						{
							return cancelledStatus();
						}
						
						// Non-raw handles make no call but still count as one unit of work.
						if( rawFilenameHelper.isRaw( handle ) == true )
						{
							String preparingMessage = "Preparing previews for: " + handle.getName();
							logger.debug( preparingMessage );
							if( monitor != null )
							{
								monitor.setTaskName( preparingMessage );
							}
							imageService.prepareForDisplay( handle );
						}
						else
						{
							// No-op.  Nothing to do for non-raws right now.
						}
					}
					catch( Exception e )
					{
						logger.error( "Failed to post-import process photo '" + handle + "'.  Cause is: " + e.getMessage() , e );
					}
					
					if( monitor != null )
					{
						// One unit per handle, including failed ones, so progress matches the
						// total given to beginTask.
						monitor.worked( 1 );
					}
				}
			}
			else
			{
				// No-op.  Raw processing is disabled.
			}
		}
		
		performanceData.end();
		return Status.OK_STATUS;
	}
}

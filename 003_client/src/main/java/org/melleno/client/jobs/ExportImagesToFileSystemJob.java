/*
 * Exports a set of images to a directory as JPEG files in a background job. runImpl checks the
 * spec and then, for each handle, loads the image at original displayable quality through
 * loadImageContainer. exportImage then finds the provider's source file, takes a target name from
 * getExportFileName, and saves the image with a JPEG quality read from preferences. It skips the
 * write when the target is the source itself, or when the target already exists and overwriting is
 * off. A failure on one image is logged and the loop goes on, so per-image failures still end in
 * an OK status.
 */
package org.melleno.client.jobs;

import java.awt.image.BufferedImage;
import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.melleno.client.PGCore;
import org.melleno.client.common.FilenameUtility;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.IImageManager;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.image.provider.IImageProvider;
import org.melleno.client.preferences.PGPreferencesHelper;
import org.melleno.client.service.imaging.ImageExtensions;
import org.melleno.client.service.imaging.imageservice.DisplayableImageQuality;
import org.melleno.client.service.imaging.imageservice.IImageContainer;
import org.melleno.client.service.imaging.imageservice.IImageService;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameterMutable;
import org.melleno.client.service.imaging.rw.save.ImageFileSaver;
import org.melleno.client.service.imaging.rw.save.parameter.SaveImageParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportImagesToFileSystemJob extends PGJob
{
	private Logger logger = LoggerFactory.getLogger( this.getClass() );
	private ExportImagesToFileSystemJobSpec jobSpec;
	
	public ExportImagesToFileSystemJob( ExportImagesToFileSystemJobSpec jobSpec )
	{
		super( "Exporting photos..." );
		this.jobSpec = jobSpec;
	}
	
	@Override
	protected IStatus runImpl( IProgressMonitor monitor )
	{
		// Cancellation is checked before validate, so a job cancelled before it starts returns OK
		// even when its spec is invalid.
		if( monitor != null && monitor.isCanceled() == true )
		{
			logger.debug( "Job cancelled prior to performing any work." );
			return Status.OK_STATUS;
		}

		
		PGAssert.assertNotNull( "jobSpec cannot be null", jobSpec );
		// validate throws an unchecked PGException for a bad path or no handles; it is not caught
		// here, so PGJob.run logs and rethrows it.
		jobSpec.validate();
		
		if( monitor != null )
		{
			// The total equals the handle count, because each loop pass reports exactly one unit,
			// including null handles and failed exports.
			monitor.beginTask( "Exporting photos to " + jobSpec.getDestinationPath(), jobSpec.getImageHandles().length );
		}

		File destinationDirectory = new File( jobSpec.getDestinationPath() );
		for( IImageHandle handle: jobSpec.getImageHandles() )
		{
			try
			{
				// Null entries in the handle array are skipped without a log entry but still count
				// toward progress.
				if( handle != null )
				{
					IImageContainer container = loadImageContainer( handle );
					if( container == null )
					{
						throw new PGException( "Failed to get a displayable image container for " + handle );
					}
					
					BufferedImage image = container.getDisplayableImage();
					if( image != null )
					{
						exportImage( image, handle, destinationDirectory, jobSpec.isOverwritingExisting() );
					}
					else
					{
						throw new PGException( "Failed to get a displayable image for " + handle );
					}
				}
			}
			catch( Exception e )
			{
				// Catching per handle keeps one bad image from stopping the rest of the export.
				logger.error( "Failed to export " + handle + " to " + destinationDirectory, e );
			}

			if( monitor != null )
			{
				monitor.worked( 1 );
				// Cancellation is checked only after an image finishes, so the current export
				// always completes and the remaining handles are skipped.
				if( monitor.isCanceled() == true )
				{
					logger.debug( "Export job cancelled." );
					break;
				}
			}
		}
		
		return Status.OK_STATUS;
	}

	/**
	 * Requests only the displayable image at Original quality; the thumbnail, metadata and
	 * original-image loads are switched off so no unneeded data is read.
	 */
	private static IImageContainer loadImageContainer( IImageHandle handle )
	{
		IImageService service = PGCore.getInstance().getImageService();
		ILoadImageParameterMutable loadParam = service.getLoadImageParameterFactory().createLoadImageParameterBlocking( handle );
		
		loadParam.setLoadingDisplayableImage( true );
		loadParam.setRequestedDisplayableImageQuality( DisplayableImageQuality.Original );
		loadParam.setLoadingEmbeddedThumbnail( false );
		loadParam.setLoadingMetadata( false );
		loadParam.setLoadingOriginalImage( false );

		IImageContainer container = service.getImageContainer( loadParam );
		return container;
	}

	private void exportImage(
		BufferedImage image,
		IImageHandle handle,
		File destinationDirectory,
		boolean overwritingExisting )
	{
		IImageProvider provider = PGCore.getInstance().getImageProviderRegistry().findImageProvider( handle );
		PGAssert.assertNotNull(
			"Failed to find " + IImageProvider.class.getSimpleName() + " for " + handle,
			provider );
		
		File sourceImageFile = provider.getImageFile( handle );
		// A null or missing source file throws, and the runImpl loop catches and logs that
		// exception.
		if( sourceImageFile != null && sourceImageFile.exists() == true )
		{
			String destinationFileName = getExportFileName( handle, sourceImageFile );
			File destinationFile = new File( destinationDirectory, destinationFileName );
			
			boolean abort = false;
			// The target name always gets the JPEG extension, so exporting a.jpg back into its own
			// directory resolves to the source file itself; writing there would overwrite the
			// original.
			if( sourceImageFile.equals( destinationFile ) == true )
			{
				logger.error( "Skipping export of : " + handle + "  ( " + sourceImageFile + " )" + " to " + destinationFile + "  because the destination file is the same as source file." );
				abort = true;
			}
			else if( destinationFile.exists() == true && overwritingExisting == false )
			{
				logger.info( "Skipping export of : " + handle + "  ( " + sourceImageFile + " )" + " to " + destinationFile + "  because the destination file already exists." );
				abort = true;
			}
			
			if( abort == false )
			{
				// The existence check for the "(ovewriting)" note runs only when info logging is
				// on, because nothing else uses it.
				if( logger.isInfoEnabled() == true )
				{
					String overwriteMessage = "";
					if( destinationFile.exists() == true )
					{
						overwriteMessage = " (ovewriting)";
					}
					
					logger.info( "Exporting: " + overwriteMessage + handle + "  ( " + sourceImageFile + " )" + " to " + destinationFile );
				}
				
				try
				{
					ImageFileSaver saver = new ImageFileSaver();
					int jpegOutputQuality = getJpegOutputQuality();
					SaveImageParameter saveParam = new SaveImageParameter();
					saveParam.setOutputQuality( jpegOutputQuality );
					saver.save( image, saveParam, destinationFile );
				}
				catch( Exception e )
				{
					// Any save failure is rethrown with the handle name and target, and runImpl
					// logs it as one failed image.
					throw new PGException( "Failed to write " + handle.getName() + "  to  " + destinationFile, e );
				}
			}
		}
		else
		{
			throw new PGException( "Failed to find image file for handle: " + handle + "  using provider: " + provider );
		}
		
	}
	
	private static int getJpegOutputQuality()
	{
		PGPreferencesHelper helper = PGCore.getInstance().createPreferencesHelper();
		// Reads the JPEG quality preference each time an image is saved, passing 96 as the default
		// value.
		int outputQuality = helper.getInt( "org.melleno.client.imaging.JpegOutputQuality", 96 );
		return outputQuality;
	}
	
	/**
	 * Picks the name in this order: the image name from the model, then the handle name if that is
	 * null, then the source file name if the handle name is empty. The chosen name then gets the
	 * primary JPEG extension, so a raw file such as IMG_1.CR2 is written under a JPEG name.
	 */
	private String getExportFileName( IImageHandle handle, File sourceImageFile )
	{
		String desiredFilename = null;
		try
		{
			desiredFilename = PGCore.getInstance().getModel().doInTransaction( new ITransactionalWorkTyped<String>() {
				@Override public String doInTransaction( IModel model )
				{
					return getImageName( handle );
				}
			} );
		}
		catch( Exception e )
		{
			// A failed model lookup is only a warning, because the fallbacks below still produce a
			// usable name.
			logger.warn( "Failed to get image name from model for: " + handle, e );
		}

		if( desiredFilename == null )
		{
			desiredFilename = handle.getName();
			if( PGStringUtility.isEmptyString( desiredFilename ) )
			{
				desiredFilename = sourceImageFile.getName();
			}
		}
		
		FilenameUtility filenameHelper = new FilenameUtility();
		String newFileName = filenameHelper.createFilenameReplaceExtension( desiredFilename, new ImageExtensions().getPrimaryJpegExtension() );
		return newFileName;
	}
	
	private static String getImageName( IImageHandle handle )
	{
		IModel model = PGCore.getInstance().getModel();
		IImageManager imageManager = model.getImageManager();
		IImage image = imageManager.findImage( handle );
		String name = image.getName();
		return name;
	}
}

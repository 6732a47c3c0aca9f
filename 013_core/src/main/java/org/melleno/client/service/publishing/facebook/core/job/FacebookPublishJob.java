package org.melleno.client.service.publishing.facebook.core.job;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.melleno.client.PGCore;
import org.melleno.client.common.PGAssert;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.IPreparedImage;
import org.melleno.client.service.publishing.core.job.IPublishJobSpec;
import org.melleno.client.service.publishing.core.job.PublishJob;
import org.melleno.client.service.publishing.facebook.core.FacebookPublisherAlbumParams;
import org.melleno.client.service.publishing.facebook.core.FacebookPublisherImageParams;
import org.melleno.client.service.publishing.facebook.core.FacebookPublisherService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents an Eclipse background job skeleton to logging in to Facebook and publishing one of more 
 * local images, optionally to a specific album on a user account.
 */
public class FacebookPublishJob extends PublishJob {

	private Logger log = LoggerFactory.getLogger(getClass());

	private FacebookPublishJobSpec jobSpec;

	private String lastPublishedToAlbumId;
	private List<String> lastPublishedFacebookImageIds;
	private Map<IImageHandle, Exception> failedToPublishImagesMap;

	/**
	 * Constructs a new instance of this class with all required publishing parameters.
	 * 
	 * @param jobSpec Fully-specified parameters for the publishing job.
	 */
	public FacebookPublishJob(FacebookPublishJobSpec jobSpec) {

		super("Publishing to Facebook...");

		this.jobSpec = jobSpec;
	}

	/**
	 * Runs the background job of preparing images and publishing them to Facebook.
	 */
	protected IStatus runImpl(IProgressMonitor monitor) {

		FacebookPublisherService svc = new FacebookPublisherService();

		this.lastPublishedFacebookImageIds = new ArrayList<String>();
		this.failedToPublishImagesMap = new HashMap<IImageHandle, Exception>();

		// If we need to, initialize the Facebook service (load up its preferences, etc.)
		//
		if (!svc.isInitialized()) {

			monitor.beginTask("Initializing", 2);

			monitor.worked(1);

			try {

				svc.init();

			} catch (Exception e) {

				return logErrorAndCreateInfoStatus("Couldn't initialize Facebook publisher service. Cause: " + e.getMessage(), e);
			}

			monitor.worked(1);
		}

		// If we need to, authenticate the current user.
		//
		if (!svc.isAuthenticated()) {

			monitor.beginTask("Authenticating", 2);

			monitor.worked(1);

			try {

				svc.authenticate(jobSpec.getFacebookSite().getAccessToken());

			} catch (Exception e) {

				return logErrorAndCreateInfoStatus("Exception happend in Facebook user authentication. Cause is: " + e.getMessage(), e);
			}

			monitor.worked(1);
		}

		// Do the actual publishing.
		//
		int totalWork = jobSpec.getImageHandles().length;

		monitor.beginTask("Publishing", totalWork);

		String albumId = null;

		// If the user wants the images added to a new album, create it here;
		// otherwise use the existing album, if one was chosen.
		//
		if (jobSpec.isAddToNewAlbum()) {

			// Create a new album, and for the
			// subsequent publishing calls use the album's id to associate
			// the published image with the album.
			//
			try {

				FacebookPublisherAlbumParams newAlbumParams = new FacebookPublisherAlbumParams();
				newAlbumParams.setName(jobSpec.getNewAlbumName());
				newAlbumParams.setDescription(jobSpec.getNewAlbumDescription());
				newAlbumParams.setLocation(jobSpec.getNewAlbumLocation());
				newAlbumParams.setPrivacy(jobSpec.getNewAlbumPrivacy());
				albumId = svc.createAlbum(newAlbumParams);

			} catch (Exception e) {

				// Log and go on publishing without an album.
				//
				log.error("Exception caught in creating new Facebook album ': " + jobSpec.getNewAlbumName() + "'"
						+ e.getMessage(), e);
			}

			// The next clause says that the user wants to add to an existing album.
			//
		} else if (jobSpec.isAddToExistingAlbum()) {

			// The user wants to add the image to an existing album.
			albumId = jobSpec.getExistingAlbumId();
		}

		for (int i = 0; i < totalWork; i++) {

			FacebookPublisherImageParams imageParams = new FacebookPublisherImageParams();
			imageParams.setAlbumId(albumId);

			// Check for if the user canceled us
			//
			if ((monitor != null) && (monitor.isCanceled())) {

				log.debug("Publishing to Facebook canceled by user.");

				Collection<?> failedImages = failedToPublishImagesMap.keySet(); 
				
				if ((failedImages != null) && (failedImages.size() > 0)) {
					
					return logErrorAndCreateInfoStatus("One or more exceptions happened when publishing images to Facebook before user cancelled. ", null);
					
				} else {
					
					return new Status(IStatus.CANCEL, "org.melleno.client.service.publishing.facebook.core"
							, IStatus.CANCEL, "Facebook publish job cancelled by user... ", null);
				}

			}

			// Next, do the actual work:
			//
			IImageHandle imageHandle = jobSpec.getImageHandles()[i];
			IPreparedImage preparedImage = null;
			try {
				
				// First, have the imaging engine prepare the image according to the
				// desired resize specification for the Facebook itself.
				//
				preparedImage = PGCore.getInstance().getImagingEngine().prepareForPublishing(imageHandle, jobSpec.getResizeSpec());
				PGAssert.assertNotNull("processedImage cannot be null", preparedImage);
				
				// Now it's safe to do publishing.
				String facebookImageId = svc.publishImage(imageHandle, imageParams, preparedImage.getFile());
				this.lastPublishedFacebookImageIds.add(facebookImageId);

			} catch (Exception e) {

				this.failedToPublishImagesMap.put(imageHandle, e);
				log.error("Failed to publish: " + imageHandle.getName() + " to Facebook.  Cause is: " + e.getMessage(), e);
				
			} finally {
				
				if (preparedImage != null) {
					
					// Get rid of any temp files, etc.
					//
					preparedImage.dispose();
				}
			}

			monitor.worked(1);

		}

		this.lastPublishedToAlbumId = albumId;
		
		monitor.done();

		Collection<?> failedImages = failedToPublishImagesMap.keySet(); 

		if ((failedImages != null) && (failedImages.size() > 0)) {

			return logErrorAndCreateInfoStatus("One or more exceptions happened when publishing images to Facebook. ", null);

		} else if (this.lastPublishedFacebookImageIds.size() != jobSpec.getImageHandles().length) {

			return logErrorAndCreateInfoStatus("One or more images failed to be published to Facebook." 
					+ "  Expected to publish=" + jobSpec.getImageHandles().length
					+ ", actual published=" + this.lastPublishedFacebookImageIds.size() , null);
		}

		return Status.OK_STATUS;
	}

	private IStatus logErrorAndCreateInfoStatus(String msg, Exception e) {

		IStatus statusObj = null;

		if (e == null) {

			log.error(msg);
			statusObj = new Status(IStatus.INFO, "org.melleno.client.service.publishing.facebook.core", msg, null);

		} else {

			log.error(msg, e);
			statusObj = new Status(IStatus.INFO, "org.melleno.client.service.publishing.facebook.core", msg, e);
		}

		return statusObj;
	}
	
	public String getLastPublishedToAlbumId() {
		return this.lastPublishedToAlbumId;
	}

	/**
	 * Get the Facebook IDs of the last published images in the Facebook account.
	 */
	public List<String> getLastPublishedFacebookImageIds() {
		return this.lastPublishedFacebookImageIds;
	}

	public Map<IImageHandle, Exception> getFailedImagesMap() {
		return this.failedToPublishImagesMap;
	}

	public IPublishJobSpec getJobSpec() {
		return this.jobSpec;
	}


}

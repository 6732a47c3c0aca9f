/*
 * Publishes the spec's images to Flickr as a background job. runImpl first initializes and
 * authenticates a fresh FlickrPublisherService, then prepares and uploads each image in turn. It
 * can then group the uploaded IDs into a new or an existing set and post a link to Facebook. A
 * failure on one image is recorded in failedToPublishImagesMap rather than stopping the job, and
 * the result is an INFO status if anything failed and OK only when every image was published.
 * postLinkToFacebook and the public getters read the lists that runImpl fills, so the getters
 * return null until the job has run.
 */
package org.melleno.client.service.publishing.flickr.core.job;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.melleno.client.PGCore;
import org.melleno.client.common.NotAuthenticatedException;
import org.melleno.client.common.PGAssert;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWork;
import org.melleno.client.model.credentials.ICredentials;
import org.melleno.client.model.credentials.ICredentialsManager;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.IPreparedImage;
import org.melleno.client.service.publishing.core.job.IPublishJobSpec;
import org.melleno.client.service.publishing.core.job.PublishJob;
import org.melleno.client.service.publishing.facebook.core.FacebookPublisherService;
import org.melleno.client.service.publishing.flickr.core.FlickrPublisherImageParams;
import org.melleno.client.service.publishing.flickr.core.FlickrPublisherService;
import org.melleno.client.service.publishing.flickr.core.FlickrUrls;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A background job for publishing images to Flickr.
 */
public class FlickrPublishJob extends PublishJob {

	private Logger log = LoggerFactory.getLogger(this.getClass());

	private FlickrPublishJobSpec jobSpec;
	private FlickrPublisherService flickrService;
	private Map<IImageHandle, Exception> failedToPublishImagesMap;
	private List<String> publishedFlickrImageIds;
	private String publishedToSetId;

	/**
	 * Delay passed to scheduleWithTracking when authentication fails for any reason other than
	 * NotAuthenticatedException.
	 */
	private static final int RETRY_INTERVAL = 10000;

	public FlickrPublishJob(final FlickrPublishJobSpec jobSpec) {
		super("Publishing to Flickr...");
		this.jobSpec = jobSpec;
	}

	@Override
	protected IStatus runImpl(IProgressMonitor monitor) {

		// Both collections are recreated on every run, so the getters reflect only the latest run.
		this.failedToPublishImagesMap = new HashMap<IImageHandle, Exception>();
		this.publishedFlickrImageIds = new ArrayList<String>();

		// A new service is created on every run; the init step runs only if the service reports
		// itself uninitialized.
		this.flickrService = new FlickrPublisherService();
		if (!this.flickrService.isInitialized()) {
			monitor.beginTask("Initializing", 2);
			monitor.worked(1);
			try {
				this.flickrService.init();
			} catch (Exception anyException) {
				return logErrorAndCreateInfoStatus(
						"Couldn't initialize Flickr publisher service: "
								+ anyException.getMessage(), anyException);
			}
			monitor.worked(1);
		}

		if (!this.flickrService.isAuthenticated()) {
			monitor.beginTask("Authenticating", 2);
			monitor.worked(1);
			try {
				this.flickrService.authenticate(jobSpec.getFlickrSite()
						.getToken());
			} catch (NotAuthenticatedException e) {
				// A rejected token ends the job without rescheduling, since retrying with the same
				// token cannot succeed.
				return logErrorAndCreateInfoStatus(
						"Couldn't authenticate user.  Cause is: "
								+ e.getMessage(), e);
			} catch (Exception e) {
				// Any other exception is treated as a connection problem: the job reschedules
				// itself after RETRY_INTERVAL and still returns an INFO status for this run.
				monitor.setTaskName("Waiting for connection");
				scheduleWithTracking(RETRY_INTERVAL);
				return logErrorAndCreateInfoStatus(
						"Exception happend in user authentication. Cause is: "
								+ e.getMessage(), e);
			}
			monitor.worked(1);
		}

		// One unit of work per image, so 5 handles give 5 ticks.
		int totalWork = this.jobSpec.getImageHandles().length;
		monitor.beginTask("Publishing", totalWork);

		// One params object is shared by every image; only the title is changed inside the loop.
		FlickrPublisherImageParams imagePublisherParams = new FlickrPublisherImageParams();
		imagePublisherParams.setPublic(jobSpec.isPublicSharing());
		imagePublisherParams.setFriends(jobSpec.isShareWithFriends());
		imagePublisherParams.setFamily(jobSpec.isShareWithFamily());
		imagePublisherParams.setUsePGKeywords(jobSpec.usePGKeywords());
		imagePublisherParams.setTags(jobSpec.getTags());
		imagePublisherParams
				.setDescription("\n\nvia <a href=\"http://photo-sharing-app.example\" rel=\"nofollow\">photo-sharing-app</a>");

		for (int i = 0; i < totalWork; i++) {

			// Cancellation is checked before each image, so uploads already done stay on Flickr.
			// The result is INFO if an earlier image failed and CANCEL otherwise.
			if (monitor != null && monitor.isCanceled()) {
				log.debug("Publishing to Flickr canceled by user.");
				Collection<?> collection = this.failedToPublishImagesMap
						.keySet();
				if (collection != null && collection.size() > 0) {
					return logErrorAndCreateInfoStatus(
							"One or more exceptions happened when publishing images to Flickr before user cancelled. ",
							null);
				} else {
					return new Status(
							IStatus.CANCEL,
							"org.melleno.client.service.publishing.flickr.core",
							IStatus.CANCEL,
							"Flickr publish job canceled by user... ", null);
				}
			}

			IImageHandle imageHandle = this.jobSpec.getImageHandles()[i];
			imagePublisherParams.setTitle(imageHandle.toString());

			IPreparedImage processedImage = null;
			InputStream imageInputStream = null;
			try {

				// The prepared image's file supplies both the upload stream and the byte length
				// that publishImage receives.
				processedImage = PGCore.getInstance().getImagingEngine()
						.prepareForPublishing(imageHandle,
								this.jobSpec.getResizeSpec());
				PGAssert.assertNotNull("processedImage cannot be null",
						processedImage);
				imageInputStream = new FileInputStream(
						processedImage.getFile());
				String newImageId = this.flickrService.publishImage(imageHandle,
						imageInputStream, processedImage.getFile().length(),
						imagePublisherParams);
				this.publishedFlickrImageIds.add(newImageId);
			} catch (Exception anyException) {
				// The failure is recorded and the loop continues, so one bad image does not stop
				// the others.
				this.failedToPublishImagesMap.put(imageHandle, anyException);
				log.error("Failed to publish image " + imageHandle
						+ " to Flickr. Cause is: " + anyException.getMessage(),
						anyException);
			} finally {
				// Cleanup runs whether or not the upload succeeded. The stream is closed before
				// the prepared image is disposed because it reads that image's file.
				if (imageInputStream != null) {
					try {
						imageInputStream.close();
					} catch (Exception anyException) {
						log.warn("Failed to close image input stream.",
								anyException);
					}
				}
				if (processedImage != null) {
					processedImage.dispose();
				}
			}

			monitor.worked(1);
		}

		// New-set placement takes priority when both flags are set. The first published ID creates
		// the set, and the remaining IDs are added one by one.
		if (this.jobSpec.isAddToNewSet()) {
			try {
				String newSetId = this.flickrService.createNewSet(
						this.jobSpec.getNewSetName(),
						this.jobSpec.getNewSetDescription(),
						this.publishedFlickrImageIds.get(0));
				for (int i = 1; i < this.publishedFlickrImageIds.size(); i++) {
					this.flickrService.addToSet(newSetId,
							this.publishedFlickrImageIds.get(i));
				}
				this.publishedToSetId = newSetId;
			} catch (Exception anyException) {
				log.error(
						"Error happened when creating new Flickr set.  Cause is: "
								+ anyException.getMessage(), anyException);
			}
		} else if (this.jobSpec.isAddToExistingSet()) {
			// Each ID is added in its own try, so one failed add does not skip the rest.
			// publishedToSetId is set only once an add succeeds.
			for (int i = 0; i < this.publishedFlickrImageIds.size(); i++) {
				try {
					this.flickrService.addToSet(this.jobSpec.getExistingSetId(),
							this.publishedFlickrImageIds.get(i));
					this.publishedToSetId = this.jobSpec.getExistingSetId();
				} catch (Exception anyException) {
					log.error("Error happened when adding to existing set with id '"
							+ this.jobSpec.getExistingSetId()
							+ "'.  Cause is: "
							+ anyException.getMessage(), anyException);
				}
			}
		}

		// Facebook errors are logged but never change the returned status.
		try {
			postLinkToFacebook();
		} catch (Exception anyException) {
			log.error(
					"Error happened while posting a link to Facebook. Cause is: "
							+ anyException.getMessage(), anyException);
		}

		monitor.done();

		// Recorded failures are checked first. The count comparison then catches any shortfall,
		// e.g. 4 handles but only 3 IDs.
		Collection<?> collection = this.failedToPublishImagesMap.keySet();
		if (collection != null && collection.size() > 0) {
			return logErrorAndCreateInfoStatus(
					"One or more exceptions happened when publishing images to Flickr. ",
					null);
		} else if (this.publishedFlickrImageIds.size() != this.jobSpec
				.getImageHandles().length) {
			return logErrorAndCreateInfoStatus(
					"One or more images failed to be published to Flickr.  Expected to publish="
							+ this.jobSpec.getImageHandles().length
							+ ", actual published="
							+ this.publishedFlickrImageIds.size(), null);
		} else {
			return Status.OK_STATUS;
		}
	}

	/**
	 * Posts one link when the spec asks for it and at least one image was published. It reads
	 * publishedFlickrImageIds and publishedToSetId as left by runImpl, so it must run after the
	 * set step. Exceptions from the Facebook init, authenticate and post calls propagate to
	 * runImpl, which logs them.
	 */
	private void postLinkToFacebook() {

		if (!this.jobSpec.isPostLinkToFacebook()) {
			return;
		}

		if (this.publishedFlickrImageIds.size() == 0) {
			return;
		}

		// Credentials are looked up inside a model transaction; only the first match is used, and
		// a missing token skips the post.
		ICredentials[] allFacebookCredentials = (ICredentials[]) PGCore
				.getInstance()
				.getModel()
				.doInTransaction(new ITransactionalWork() {
					public Object doInTransaction(IModel model) {

						ICredentialsManager credsManager = PGCore
								.getInstance().getModel()
								.getCredentialsManager();
						ICredentials[] creds = credsManager
								.findCredentials("org.melleno.client.service.publishing.facebook.core");
						return creds;
					}
				});
		if (allFacebookCredentials == null
				|| allFacebookCredentials.length == 0) {
			return;
		}
		ICredentials facebookCredentials = allFacebookCredentials[0];
		String accessToken = facebookCredentials.getSiteSpecificData();
		if (accessToken == null) {
			return;
		}

		FacebookPublisherService facebookService = new FacebookPublisherService();
		facebookService.init();
		facebookService.authenticate(accessToken);

		String userId = this.flickrService.getUserId();

		// The message is plural only when more than one ID was published.
		String message = this.publishedFlickrImageIds.size() > 1 ? "Just posted new photos"
				: "Just posted a new photo";

		String flickrImageId = this.publishedFlickrImageIds.get(0);
		String linkUrl;
		// One photo always links to its own page. Several photos link to the set page if set
		// placement succeeded, and to the user's stream otherwise.
		if (this.publishedToSetId != null) {
			// use the set url
			if (this.publishedFlickrImageIds.size() > 1) {
				// several photos, so link to the set
				linkUrl = FlickrUrls.getSetPageUrl(userId,
						this.publishedToSetId);
			} else {
				// single photo, so link to its page
				linkUrl = FlickrUrls.getPhotoPageUrl(userId, flickrImageId);
			}
		} else {
			// no set url
			if (this.publishedFlickrImageIds.size() > 1) {
				// go to stream url
				linkUrl = FlickrUrls.getStreamPageUrl(userId);
			} else {
				// just go to first image page
				linkUrl = FlickrUrls.getPhotoPageUrl(userId, flickrImageId);
			}
		}

		// If the thumbnail lookup fails, photoUrl stays null and the link is still posted.
		String photoUrl = null;
		try {
			photoUrl = this.flickrService.getImageThumbnailUrl(flickrImageId);
		} catch (Exception anyException) {
			log.error(
					"Couldn't retrieve Flickr image thumbnail URL. Cause is: "
							+ anyException.getMessage(), anyException);
		}
		facebookService.postLinkToProfile(message, photoUrl, linkUrl);
	}

	/**
	 * Returns the live list, which is null before the first run.
	 */
	public List<String> getLastPublishedFlickrImageIds() {
		return this.publishedFlickrImageIds;
	}

	/**
	 * Failures are reported with INFO severity rather than ERROR; the cause is attached only when
	 * one is given.
	 */
	private IStatus logErrorAndCreateInfoStatus(final String message,
			final Exception optionalCause) {
		if (optionalCause == null) {
			log.error(message);
			return new Status(
					IStatus.INFO,
					"org.melleno.client.service.publishing.flickr.core",
					message, null);
		} else {
			log.error(message, optionalCause);
			return new Status(
					IStatus.INFO,
					"org.melleno.client.service.publishing.flickr.core",
					message, optionalCause);
		}
	}

	/*
	 * Exposed to allow caller to check for errors after the job is done running
	 */
	public Map<IImageHandle, Exception> getFailedImagesMap() {
		return this.failedToPublishImagesMap;
	}

	public IPublishJobSpec getJobSpec() {
		return this.jobSpec;
	}
}

/*
 * Publishes the images of a job spec to Picasa in one run. It initializes and authenticates a
 * PicasaPublisherService, creates or selects the target album, then prepares each image with the
 * imaging engine and uploads it, recording new image ids or per-image exceptions. After the loop
 * it may post a link to Facebook and returns a status. Failures come back as INFO statuses built
 * by logErrorAndCreateInfoStatus. The per-run results are exposed through getters for reading
 * after the run.
 */
package org.melleno.client.service.publishing.picasa.core.job;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.melleno.client.PGCore;
import org.melleno.client.common.NotAuthenticatedException;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWork;
import org.melleno.client.model.credentials.ICredentials;
import org.melleno.client.model.credentials.ICredentialsManager;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.image.keyword.ImageKeywordHelper;
import org.melleno.client.service.imaging.IPreparedImage;
import org.melleno.client.service.publishing.core.job.PublishJob;
import org.melleno.client.service.publishing.facebook.core.FacebookPublisherService;
import org.melleno.client.service.publishing.picasa.core.PicasaPublisherAlbumParams;
import org.melleno.client.service.publishing.picasa.core.PicasaPublisherImageParams;
import org.melleno.client.service.publishing.picasa.core.PicasaPublisherService;
import org.melleno.client.service.publishing.picasa.core.site.IPicasaSite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PicasaPublishJob extends PublishJob {

	private Logger log = LoggerFactory.getLogger(this.getClass());
	
	private PicasaPublishJobSpec jobSpec;

	private PicasaPublisherService picasaService;

	/**
	 * Ids returned by publishImage, one per successful upload, in spec order; the first entry
	 * drives the Facebook thumbnail and single-image link.
	 */
	private List<String> publishedPicasaImageIds;
	private Map<IImageHandle, Exception> failedToPublishImagesMap;
	/**
	 * Not reset at the start of runImpl; it is assigned only once the upload loop finishes. An
	 * early return therefore leaves the value from an earlier run, or null on the first run.
	 */
	private String publishedToAlbumId;
	
	/**
	 * 10 * 1000 = 10000, the delay handed to scheduleWithTracking when authentication throws
	 * something other than NotAuthenticatedException.
	 */
	private static final int RETRY_INTERVAL = 10 * 1000;
	
	public PicasaPublishJob(PicasaPublishJobSpec jobSpec) {
		super("Publishing to Picasa...");
		this.jobSpec = jobSpec;
	}

	@Override
	public PicasaPublishJobSpec getJobSpec() {
		return jobSpec;
	}
	
	@Override
	protected IStatus runImpl(IProgressMonitor monitor) {
		// reset member vars from previous runs
		publishedPicasaImageIds = new ArrayList<String>();
		// Fresh collections each run, so the getters reflect only the latest run; references
		// handed out earlier keep the old contents because they are replaced, not cleared.
		failedToPublishImagesMap = new HashMap<IImageHandle, Exception>();

		// initialize storing mechanism
		picasaService = new PicasaPublisherService();
		if(!picasaService.isInitialized()) {
		    // Two units with worked(1) before and after init, so the monitor reads 50% while init
		    // runs.
		    monitor.beginTask("Initializing", 2);
		    monitor.worked(1); // 50% done
			try {
				picasaService.init();
			} catch (Exception e) {
				// An init failure ends the run before any album or image work, with no retry.
				return logErrorAndCreateInfoStatus("Couldn't initialize Picasa publisher service.  Cause is: ", e);
			}
			monitor.worked(1); // 100% done
		}
		
		// authenticate user
		if (!picasaService.isAuthenticated()) {
		    monitor.beginTask("Authenticating", 2);
		    monitor.worked(1); // 50% done
            try {
                // Requires a non-null site whose username and password both pass isNonEmptyString.
                if (specContainsUserCredentials()) {
                    final IPicasaSite picasaSite = jobSpec.getPicasaSite();
                    picasaService.authenticate(picasaSite.getUsername(), picasaSite.getPassword());
                } else {
                    // Missing credentials end the run without rescheduling.
                    return logErrorAndCreateInfoStatus("Couldn't authenticate user, because no username/password is found.", null);
                }
            } catch (NotAuthenticatedException e) {
                // Rejected credentials also end the run without rescheduling, since retrying the
                // same username and password would not help.
                return logErrorAndCreateInfoStatus(
                	new StringBuilder(
                	"Couldn't authenticate user.  Cause is : ")
                	.append(e.getMessage())
                	.toString(), 
                	e);
            } catch (Exception e) {
            	// Any other exception is treated as a connection problem: the job is rescheduled
            	// before this run returns its INFO status.
            	monitor.setTaskName("Waiting for connection");
            	scheduleWithTracking(RETRY_INTERVAL);
            	return logErrorAndCreateInfoStatus(new StringBuilder(
            			"Exception while authenticating Picasa user: ")
            			.append(jobSpec.getPicasaSite())
            			.append(".  Cause is: ")
            			.append(e.getMessage())
            			.toString(), e);
            }
            monitor.worked(1); // 100% done
		}

		
		// One monitor unit per image handle; the same count bounds the upload loop and the final
		// success check.
		int totalWork = jobSpec.getImageHandles().length;
        monitor.beginTask("Publishing", totalWork);
        
        // Stays empty if neither album option is set or createAlbum returns null, and is then
        // passed unchanged into every image's params.
        String albumId = ""; 
        
        // The new-album option is checked first, so it wins when both flags are set.
        if ( jobSpec.isAddToNewAlbum()) {
        	PicasaPublisherAlbumParams albumToCreateParams = new PicasaPublisherAlbumParams();
        	albumToCreateParams.setTitle(jobSpec.getNewAlbumName());
        	albumToCreateParams.setDescription(jobSpec.getNewAlbumDescription());
        	albumToCreateParams.setLocation(jobSpec.getNewAlbumLocation());
        	albumToCreateParams.setAccess(jobSpec.getAlbumAccess());
        	PicasaPublisherAlbumParams albumParams = picasaService.createAlbum(albumToCreateParams);
			if (albumParams != null) {
				albumId = albumParams.getId();
			} 
		} else if(jobSpec.isAddToExistingAlbum()) {
			albumId = jobSpec.getExistingAlbumId();
			// Access is changed only when the spec gives one, the album is found, and its current
			// access differs.
			if(jobSpec.getAlbumAccess() != null) {
				PicasaPublisherAlbumParams albumParams = picasaService.findAlbum(albumId);
				if (albumParams != null) {
					if (albumParams.getAccess() != jobSpec.getAlbumAccess()) {
						picasaService.changeAlbumAccess(albumId, jobSpec.getAlbumAccess());
					}
				} 
			}
		}
        
        for(int i = 0; i < totalWork; i++) {
            // handle user cancellation
            if( monitor != null && monitor.isCanceled() ) {
                log.debug("Publishing to Picasa canceled by user.");
                Collection<IImageHandle> collection = failedToPublishImagesMap.keySet();
                if(collection != null && collection.size() > 0) {
                    return logErrorAndCreateInfoStatus("One or more exceptions happened when publishing images to Picasa before user cancelled. ",
                        null);
                } else {
                    return new Status(IStatus.CANCEL, "org.melleno.client.service.publishing.picasa.core",
                        IStatus.CANCEL,
                        "Picasa Web publish job cancelled by user... ", null);
                }
            }
            
            IImageHandle imageHandle = jobSpec.getImageHandles()[i];
            PicasaPublisherImageParams imageParams = new PicasaPublisherImageParams();
        	imageParams.setAlbumId(albumId);
        	imageParams.setTitle(imageHandle.getName());
        	String [] tags = null;
        	// Tags come either from the image's own keywords via ImageKeywordHelper or from the
        	// spec's fixed tag list, never both.
        	if (jobSpec.isUsePGKeywords()) {
        	    Set<String> pgKeywords = new ImageKeywordHelper().getKeywords(imageHandle);
    	        tags = pgKeywords.toArray(new String[pgKeywords.size()]);
            } else {
        	    tags = jobSpec.getTags();
            }
        	imageParams.setTags(tags);
            
        	IPreparedImage processedImage = null;
        	try {
				processedImage = PGCore.getInstance().getImagingEngine().prepareForPublishing(
						imageHandle, jobSpec.getResizeSpec());
				PGAssert.assertNotNull("processedImage cannot be null", processedImage);
				// Any exception from preparing, the assertion or the upload lands in the catch
				// below, so one bad image does not stop the loop.
				String newImageId = picasaService.publishImage(imageHandle, imageParams, processedImage.getFile());
				// TODO Verify image in Picasa
				publishedPicasaImageIds.add(newImageId);
				
			} catch (Exception e) {
				// Recorded by handle; a handle listed twice in the spec keeps only its last
				// exception.
				failedToPublishImagesMap.put(imageHandle, e);
				log.error(new StringBuilder(
					"Failed to publish image '")
					.append(imageHandle.getName())
					.append("' to Picasa.  Cause is: ").toString(), e);
			} finally {
				// Runs on success and failure alike, releasing the prepared image before the next
				// one is made.
				if( processedImage != null) {
					processedImage.dispose();
				}
			}
			// Counts failed images too, so the monitor always reaches totalWork.
			monitor.worked(1); // 1 image is published
        }
        monitor.done();
        
        // Must be set before postLinkToFacebook, which builds its links from this field.
        publishedToAlbumId = albumId;
        
        // The whole published album doesn't need verification for now.
        
        // Publish a link to Facebook if configured in the job spec.
        // publish this only if image(s) published successfully.
        // no big deal if this fails. may just log it.
        try {
            // A failure here is only logged and does not change the returned status.
            postLinkToFacebook();
        } catch (Exception e) {
            log.error(new StringBuilder(
                "Error happened while posting a link to Facebook. Cause is: ")
                .append(e.getMessage()).toString(), e);
        }
        
        // if any failed, log error and return a status describing it
        Collection<IImageHandle> collection = failedToPublishImagesMap.keySet();
        // Recorded failures are reported first; the count comparison then catches any shortfall of
        // ids against the spec's handle count.
        if (collection != null && collection.size() > 0) {
            return logErrorAndCreateInfoStatus("One or more exceptions happened when publishing images to picasa. ", null);
        } else if (publishedPicasaImageIds.size() != jobSpec.getImageHandles().length) {
            // one more check here
            return logErrorAndCreateInfoStatus(
                new StringBuilder(
                    "One or more images failed to be published to picasa. Expected to publish=")
                    .append(jobSpec.getImageHandles().length)
                    .append(", actual published=")
                    .append(publishedPicasaImageIds.size())
                    .toString()
                , null);
        }
        return Status.OK_STATUS;
	}
	
	/**
	 * Posts a link to the Picasa image/album (depending on the number of images
	 * published) to Facebook profile.
	 * 
	 */
	private void postLinkToFacebook() {
	    // No post unless the spec asks for it and at least one image was uploaded.
	    if(!jobSpec.isPostLinkToFacebook()) { return; }
	    if(publishedPicasaImageIds.size() == 0) { return; } 
	    
	    // The credentials lookup runs inside a model transaction; its Object result is cast back
	    // to an array.
	    final ICredentials[] facebookCredsArray = (ICredentials[]) PGCore.getInstance()
        .getModel().doInTransaction(new ITransactionalWork() {
            
            public Object doInTransaction(IModel model) {
                ICredentialsManager credsManager = PGCore.getInstance().getModel().getCredentialsManager();
                ICredentials[] creds=
                    credsManager.findCredentials("org.melleno.client.service.publishing.facebook.core");
                return creds;
            }
        });
	    
        if(facebookCredsArray == null || facebookCredsArray.length == 0) { 
            // no creds present
            return; 
        }
        
        // Only the first stored credentials are used, and their site-specific data serves as the
        // access token.
        ICredentials facebookCreds = facebookCredsArray[0];
        String accessToken = facebookCreds.getSiteSpecificData();
        
        if(accessToken == null) {
            return;
        }
        
        FacebookPublisherService fbServiceTemp = new FacebookPublisherService();
        fbServiceTemp.init();
        
        fbServiceTemp.authenticate(accessToken);
        
        // prepare values for posting
        
        String captionOfPostedItem = "Just posted "; 
        // Example: three published ids give "Just posted new photos"; one gives "Just posted a new
        // photo".
        if( publishedPicasaImageIds.size() > 1 )    { captionOfPostedItem += "new photos"; }
        else                                        { captionOfPostedItem += "a new photo"; }
        
        String publishedPicasaImageId = publishedPicasaImageIds.get(0);
        
        String picasaLink = null;
        if(publishedToAlbumId != null) {
            // Several images link to the album page; a single image links to its own page in that
            // album.
            if( publishedPicasaImageIds.size() > 1 )    { picasaLink = picasaService.getAlbumPageUrl(publishedToAlbumId); }
            else {
                picasaLink = picasaService.getImagePageUrl(publishedPicasaImageId, publishedToAlbumId);
            }
        }
        
        // Without a link nothing is posted.
        if(picasaLink == null) {
            log.warn("Couldn't retrieve album/image link to publish to Facebook.");
            return ;
        }
        String thumbNailUrl = null;
        // A thumbnail failure is only logged; the post still goes out with a null thumbnail URL.
        try {
            thumbNailUrl = picasaService.getImageThumbnailUrl(publishedPicasaImageId, publishedToAlbumId);
        } catch (Exception e) {
            log.error(new StringBuilder(
                "Couldn't retrieve Picasa image thumbnail URL. Cause is: ")
                .append(e.getMessage()).toString(), e);
        }
        fbServiceTemp.postLinkToProfile(captionOfPostedItem, thumbNailUrl, picasaLink);
	}

	/**
	 * When error happens at any step, a status with severity INFO is returned. Error is
	 * logged upon returning the message through the IStatus.
	 * 
	 * @param message
	 * @param e
	 */
	private IStatus logErrorAndCreateInfoStatus(String message, Exception e) {
		// Both branches log at error level but return INFO severity, attaching the exception only
		// when one was given.
		if(e==null) {
			log.error(message);
			return new Status(IStatus.INFO, "org.melleno.client.service.publishing.picasa.core", 
					message, null);
		} else {
			log.error(message, e);
			return new Status(IStatus.INFO, "org.melleno.client.service.publishing.picasa.core", 
					message, e);
		}
	}
	
	private boolean specContainsUserCredentials() {
		boolean exists = false;		
		final IPicasaSite site = jobSpec.getPicasaSite();
		if(site != null) {
			final String username = site.getUsername(); 
			final String password = site.getPassword();
			exists = 
				PGStringUtility.isNonEmptyString(password) && 
				PGStringUtility.isNonEmptyString(username);
		}
		return exists;
	}
	
	/**
	 * Returns the last published picasa images' unique IDs, within a single job run. 
	 * 
	 * @return Last published picasa images' unique IDs
	 */
	public List<String> getLastPublishedPicasaImageIds() {
		// Returns the live list of the latest run, or null before the first run.
		return publishedPicasaImageIds;
	}
	
	/**
	 * Returns the album to which the currently published images were published. The returned
	 * value is meaningless unless images are successfully published to Picasa.
	 * 
	 * @return Last published album's unique ID.
	 */
	public String getLastPublishedToAlbumId() {
	    return publishedToAlbumId;
	}
	
	/**
	 * Returns a Map where the keys contain images that fail to be published to Picasa,
	 * and their mapped values contain the cause of the errors. If all images are uploaded
	 * successfully, this map will be empty.
	 */
	public Map<IImageHandle, Exception> getFailedImagesMap() {
		// Returns the live map of the latest run, or null before the first run.
		return failedToPublishImagesMap;
	}
}

/*
 * Uploads images to Picasa Web Albums and manages albums there, using the Google GData photos
 * client. Callers must first call init, which builds the PicasawebService client, and then
 * authenticate, which stores the credentials and logs in. Every public album or image operation
 * checks isAuthenticated first and throws IllegalStateException if it fails. Remote reads go
 * through the shared getEntry and getFeed helpers, which turn URLs built by PicasaUrls from the
 * stored username into typed GData entries and wrap failures in PGException. After an upload,
 * publishImage records the returned photo ID in the local model inside a transaction.
 */
package org.melleno.client.service.publishing.picasa.core;

import com.google.gdata.client.AuthTokenFactory;
import com.google.gdata.client.photos.PicasawebService;
import com.google.gdata.data.Kind;
import com.google.gdata.data.Link;
import com.google.gdata.data.PlainTextConstruct;
import com.google.gdata.data.TextConstruct;
import com.google.gdata.data.media.MediaFileSource;
import com.google.gdata.data.media.mediarss.MediaKeywords;
import com.google.gdata.data.media.mediarss.MediaThumbnail;
import com.google.gdata.data.photos.AlbumEntry;
import com.google.gdata.data.photos.GphotoAccess;
import com.google.gdata.data.photos.GphotoEntry;
import com.google.gdata.data.photos.GphotoFeed;
import com.google.gdata.data.photos.PhotoEntry;
import com.google.gdata.data.photos.UserEntry;
import com.google.gdata.data.photos.UserFeed;
import com.google.gdata.util.AuthenticationException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.melleno.client.PGCore;
import org.melleno.client.common.NotAuthenticatedException;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkVoid;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.IImageManager;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.connectivity.legacy.ConnectivityServiceToolkit;
import org.melleno.client.service.connectivity.legacy.IConnectivityRequiredService;
import org.melleno.client.service.publishing.core.IPublishedImageData;
import org.melleno.client.service.publishing.core.IPublishedImageManager;
import org.melleno.client.service.publishing.core.PublishingCore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps the client, the credentials and a cached user entry as instance state, so one instance
 * serves one logged-in account at a time; the IConnectivityRequiredService methods at the end
 * report its name, reachability and URLs.
 */
public class PicasaPublisherService implements IConnectivityRequiredService
{
	private Logger log = LoggerFactory.getLogger(getClass());

	/** Name of the client application accessing your Google account */
	public final static String APPLICATION_NAME = "SoftwareGoodness-MelleNo-1.0.0";

	/** Google login plus password */
	private String username = "";
	/**
	 * The username starts as an empty string and the password as null, so isAuthenticated is false
	 * until authenticate stores non-empty values.
	 */
	private String password;
	
	/**
	 * Filled lazily by getUserEntry and used for quota checks and the display name; nothing in
	 * this class clears it once it is set.
	 */
	private UserEntry userEntry;
	
	/** Picasa Web service client */
	private PicasawebService picasaService;
	
	/**
	 * Only getURLs uses this toolkit; the list it returns comes entirely from the toolkit.
	 */
	private ConnectivityServiceToolkit connectivitySvcToolkit = new ConnectivityServiceToolkit();

	public void init() {
		URL loginUrl = createUrl(System.getProperty(PicasaUrls.PICASA_URL_PROPERTY, "https://www.google.com"));
		picasaService = new PicasawebService(APPLICATION_NAME, loginUrl.getProtocol(), loginUrl.getAuthority());
	}

	/**
	 * A non-null client is the only sign of initialization, so calling init again replaces the
	 * client and discards any login it held.
	 */
	public boolean isInitialized() {
		if (picasaService != null) {
			return true;
		}
		return false;
	}

	/**
	 * Checks both arguments with PGAssert before the initialization check, so null credentials are
	 * rejected even on an uninitialized service.
	 */
	public void authenticate(String username, String password) {
		PGAssert.assertNotNull("Picasa username cannot be null. ", username);
		PGAssert.assertNotNull("Picasa password cannot be null. ", password);

		if (!isInitialized()) {
			throw new IllegalStateException("Must initialize first");
		}

		// The fields are set before the login attempt, so a rejected login still leaves these
		// values stored; isAuthenticated then depends only on whether the client holds a token.
		this.username = username;
		this.password = password;
		
		try {
			picasaService.setUserCredentials(username, password);	
		} catch (AuthenticationException e) {
			throw new NotAuthenticatedException("Failed to authenticate user: " + username);
		}
	}

	/**
	 * Checks stored credentials, then initialization, then the client's token. Because
	 * initialization is checked before getAuthToken is called, this method returns false rather
	 * than throwing when init has not run.
	 */
	public boolean isAuthenticated() {
		if (PGStringUtility.isEmptyString(username) || PGStringUtility.isEmptyString(password)) {
			return false;
		}
		
		if (!isInitialized()) {
			return false;
		}
		if (getAuthToken() != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Throws IllegalStateException before init; isServiceAvailable catches this, and
	 * isAuthenticated avoids it by checking initialization first.
	 */
	private AuthTokenFactory.AuthToken getAuthToken() {
		AuthTokenFactory.AuthToken authToken = null;
		if (!isInitialized()) {
			throw new IllegalStateException("Must initialize first");
		}
		authToken = picasaService.getAuthTokenFactory().getAuthToken();
		return authToken;
	}

	/**
	 * Get the default UserEntry for the user identified by this.username.
	 * Cache UserEntry for later use.
	 */
	private UserEntry getUserEntry() {
		// Fetched only while the cache is still null, so a lookup that yields null is tried again
		// on the next call.
		if (userEntry == null) {
			String entryHref = PicasaUrls.getBaseEntryUrl(username);
			userEntry = (UserEntry) getEntry(entryHref, UserEntry.class);
		}	
		return userEntry;
	}
	
    /**
     * Returns null without contacting the service when the href is empty. Any failure, including a
     * malformed URL, is logged and rethrown as PGException.
     */
    private <T extends GphotoFeed> T getFeed(String feedHref, Class<T> feedClass) {
        T feed = null;

        if (PGStringUtility.isNonEmptyString(feedHref)) {
            try {
                URL feedUrl = createUrl(feedHref);
                feed = picasaService.getFeed(feedUrl, feedClass);
            } catch (Exception e) {
                // This helper always throws, so the method returns only on success or on an empty
                // href.
                logErrorAndThrowPGException("Exception happened in PicasaService.getFeed.  Cause is: ", e);
            }
        }

        return feed;
    }
	
    /**
     * Mirrors getFeed for single entries: an empty href gives null, and any exception becomes
     * PGException. The first parameter is the entry URL, despite its name.
     */
    private <T extends GphotoEntry> T getEntry(String feedHref, Class<T> feedClass) {
        T entry = null;

        if (PGStringUtility.isNonEmptyString(feedHref)) {
            try {
                URL feedUrl = createUrl(feedHref);            
                entry = picasaService.getEntry(feedUrl, feedClass);                
            } catch (Exception e) {
                logErrorAndThrowPGException("Exception happened in PicasaService.getEntry.  Cause is: ", e);
            }
        }

        return entry;
    }
	
	
	/**
	 * Upload image to Picasa Web.
	 */
	public String publishImage(IImageHandle imageHandle, PicasaPublisherImageParams imageParams, File imageFile) {
		// Requires an authenticated session because the photo feed URL is built from the stored
		// username.
		if (!isAuthenticated()) {
			throw new IllegalStateException("Must be authenticated prior to publishing to Picasa.");
		}

		String albumId = imageParams.getAlbumId();
		
		// validate image and set up the photo to upload
		String photoFeedUrl = PicasaUrls.getPhotoFeedUrl(username, albumId);
		// The URL is built before the file check, so a malformed feed URL fails with PGException
		// before the file is examined.
		URL feedUrl = createUrl(photoFeedUrl);
		if (!imageFile.exists() || !imageFile.canRead()) {
			// Always throws, so the code below runs only for a file that exists and is readable.
			logErrorAndThrowPGException("Image file '" + imageFile.getAbsolutePath() + "' cannot be read.  "
					+ "Please check the file path.", null);
		}
		PhotoEntry photoEntryToInsert = new PhotoEntry();

		// Text is cut to fixed limits before sending: titles to 256 characters, descriptions to
		// 1024 and each tag to 128. A null value stays null.
		photoEntryToInsert.setTitle(new PlainTextConstruct(truncateIfNecessary(imageParams.getTitle(), 256)));
		photoEntryToInsert.setDescription(new PlainTextConstruct(truncateIfNecessary(imageParams.getDescription(), 1024)));
		photoEntryToInsert.setAlbumId(imageParams.getAlbumId());
		photoEntryToInsert.setClient(APPLICATION_NAME);
		photoEntryToInsert.setTimestamp(new Date());

		MediaKeywords keywords = new MediaKeywords();
		String[] tags = imageParams.getTags();
		// A null or empty tag array leaves the entry without keywords instead of attaching an
		// empty keyword set.
		if (tags != null && tags.length > 0) {
			String[] truncatedTags = new String[tags.length];
			for (int t=0; t<tags.length; t++) {
				truncatedTags[t] = truncateIfNecessary(tags[t], 128);
			}
			keywords.addKeywords(Arrays.asList(truncatedTags));
			photoEntryToInsert.setKeywords(keywords);
		}
		log.debug("Uploading " + imageHandle + "...");
		long startMillis = System.currentTimeMillis();
		// The file size is read before the upload; it feeds both the speed log and the quota check
		// if the upload fails.
		long sizeHintInBytes = imageFile.length();

		String newImageId = null; 
		
		try {
			// The media type is fixed as image/jpeg for every file passed in.
			MediaFileSource myMedia = new MediaFileSource(imageFile, "image/jpeg");
			photoEntryToInsert.setMediaSource(myMedia);
			PhotoEntry insertedPhotoEntry = picasaService.insert(feedUrl, photoEntryToInsert);			
			newImageId = insertedPhotoEntry.getGphotoId();			
		} catch (Exception e) {
			// After a failed insert, quota and album capacity are looked up to give a clearer
			// message. These lookups make their own requests, so a failure there surfaces as their
			// PGException instead of the upload error.
			if (isQuotaExceeded(sizeHintInBytes, albumId)) {
				throw new PGException("Cannot upload " + imageHandle.getName() + " because your Picasa account quota was exceeded or the album is full.");
			}
			logErrorAndThrowPGException("Failed to upload photo: " + imageHandle.getName() 
					+ ", imageFileName is: " + imageFile.getName() 
					+ " Cause: ", e);
		}

		// Covers an insert that returns an entry without a photo ID.
		if (PGStringUtility.isEmptyString(newImageId)) {
			logErrorAndThrowPGException("Failed to upload photo: " + imageHandle + ", imageFileName is: " + imageFile.getName(), null);
		}

		long uploadTimeMillis = System.currentTimeMillis() - startMillis;
		long uploadTimeSecs = uploadTimeMillis/1000L;
		// Integer division drops fractions of a second. For example, 3,500,000 bytes in 2,700 ms
		// gives 2 seconds and 1,750,000 bytes/second. Any upload under 1,000 ms gives 0, which is
		// raised to 1, so the reported speed then equals the file size.
		if (uploadTimeSecs == 0L) {
			// can't divide by zero
			uploadTimeSecs = 1L;
		}
		long uploadSpeedBytesPerSecond = sizeHintInBytes / uploadTimeSecs;
		log.debug("Successful. Time to upload " + imageHandle + ": " + uploadTimeSecs + " seconds. Upload speed: " 
				+ uploadSpeedBytesPerSecond + " bytes/second.");


		try {
			// The photo already exists on Picasa at this point, so a failure here throws
			// PGException while the remote upload stays in place.
			savePublishedImageData(imageHandle, newImageId, imageParams.getAlbumId());
		} catch (Exception e) {
			logErrorAndThrowPGException("Failed to update published image data for ImageHandle: " + imageHandle 
					+ ", photo id: " + newImageId 
					+ " Cause: ", e);
		}

		return newImageId;
	}

	/**
	 * Keeps the first maxLength characters; for example, a 300-character title with a limit of 256
	 * becomes its first 256 characters.
	 */
	private String truncateIfNecessary(String value, int maxLength) {
		if (value == null) {
			return null;
		}
		if (value.length() <= maxLength) {
			return value;
		}
		String rv = value.substring(0, maxLength);
		return rv;
	}

	/**
	 * Reports true when the file would not fit in the remaining account quota, or when the album
	 * has no photo slots left. For example, with a limit of 1,000,000 bytes and 990,000 used,
	 * 10,000 bytes remain, so a 12,000-byte file counts as exceeded.
	 */
	private boolean isQuotaExceeded(long sizeHintInBytes, String albumId) {
		UserEntry userEntry = getUserEntry();
		if (userEntry != null) {
			long quotaLimit = userEntry.getQuotaLimit();
			long quotaUsed = userEntry.getQuotaUsed();
			long quotaRemaining = quotaLimit - quotaUsed;

			// A file exactly equal to the remaining quota also counts as exceeded.
			if (sizeHintInBytes >= quotaRemaining) {
				return true;
			}
		}
		// otherwise check whether the album still has room for more photos
		AlbumEntry albumEntry = getAlbumEntry(albumId);
		// Runs only when the quota test did not already return true, or when no user entry was
		// available.
		if (albumEntry != null) {
			try {
				int numPhotosLeft = albumEntry.getPhotosLeft();
				if (numPhotosLeft < 1) {
					// ah, we have no more room
					return true;
				}
			} catch (Exception e) {
				// If the photos-left count cannot be read, the album is treated as not full, and
				// the caller reports the generic upload failure.
				return false;
			}
		}

		return false;
	}


	/**
	 * Wraps the save in the model's doInTransaction, so the implementation's lookups and the new
	 * record share one transaction.
	 */
	private void savePublishedImageData(IImageHandle imageHandle, String picasaImageId, String picasaAlbumId) {
		PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkVoid() {
			public void doInTransaction(IModel model) {
				// The model handed to the callback is unused; the implementation fetches the model
				// again through PGCore.
				savePublishedImageDataImpl(imageHandle, picasaImageId, picasaAlbumId);
			}
		});
		
	}

	@Transactional(propagation=Propagation.MANDATORY)
	private void savePublishedImageDataImpl(IImageHandle imageHandle, String picasaImageId, String picasaAlbumId) {
		IImageManager imageManager = PGCore.getInstance().getModel().getImageManager();
		// Thrown outside the try below, so a missing local image reaches the caller as this
		// PGException without being wrapped again.
		IImage image = imageManager.findImage(imageHandle);
		if (image == null) {
			throw new PGException("Failed to update published image data for: " + imageHandle 
					+ ". Could not find the image in the database.");
		}
		try {
			// Reads the uploaded photo back from Picasa. If this yields null, the method logs a
			// warning and saves nothing, which still counts as success for publishImage.
			PhotoEntry photoEntry = getPhotoEntry(picasaImageId, picasaAlbumId);
			if (photoEntry == null) {
				log.warn("Couldn't retrieve photo entry data from Picasa Web for [ {} ]. No published image data will be saved.", imageHandle);
				return;
			}			
			
			IPublishedImageManager publishedImageManager = PublishingCore.getInstance().getPublishedImageManager();			
			// Records are keyed by this package name as the publisher identifier, together with
			// the local image.
			IPublishedImageData publishedImageData = publishedImageManager.createPublishedImageData("org.melleno.client.service.publishing.picasa.core", image);

			// save picasa image ID
			publishedImageData.setPublisherImageId(picasaImageId);
			// save picasa user ID for constructing URLs
			publishedImageData.setPublisherUserId(username);
			
			log.debug("Created Picasa Web publishing data for [ {} ] is [ {} ].", imageHandle, publishedImageData);
			
		} catch (Exception e) {
			// Wraps every failure in the block, including PGException from the photo lookup, in a
			// new PGException.
			logErrorAndThrowPGException("Failed to retrieve published image data for image ID: " + picasaImageId 
					+ "   image: " + imageHandle + "  Cause: ", e);
		}
	}
	
	
	/**
	 * The entry URL combines the stored username with the image and album IDs, so a lookup is only
	 * meaningful after authenticate.
	 */
	private PhotoEntry getPhotoEntry(String imageId, String albumId) {
		String photoUrl = PicasaUrls.getPhotoEntryUrl(username, imageId, albumId);
		PhotoEntry rv = (PhotoEntry) getEntry(photoUrl, PhotoEntry.class);
		return rv;
	}
	
	
	/**
	 * Deletes the remote photo. If the lookup yields null, nothing is deleted and no error is
	 * raised; lookup failures propagate from getEntry as PGException.
	 */
	public void deleteImage(String imageId, String albumId) {
		if (!isAuthenticated()) {
			throw new IllegalStateException("Must be authenticated first");
		}
		log.debug("Deleting Picasa photo ID: " + imageId);

		PhotoEntry photo = getPhotoEntry(imageId, albumId);
		if (photo != null) {
			try {
				photo.delete();
			} catch (Exception e) {
				logErrorAndThrowPGException("Errors happened when deleting image with id=" + imageId 
						+ " in album '" + albumId
						+ "' for user " + username + ".  Cause is: ", e);
			}
		}
	}
	
	/**
	 * Posts a new album to the user's base feed, using the current time as its date and the mapped
	 * access level. The server's reply is converted back to params, so the result carries the
	 * server-side fields rather than the input.
	 */
	public PicasaPublisherAlbumParams createAlbum(PicasaPublisherAlbumParams albumParams) {
		if (!isAuthenticated()) {
			throw new IllegalStateException("Must be authenticated first");
		}

		String feedUrlString = PicasaUrls.getBaseFeedUrl(username);
		URL postUrl = createUrl(feedUrlString);

		// Create the album entry object to be added to picasa		
		AlbumEntry albumToCreateEntry = new AlbumEntry();
		albumToCreateEntry.setTitle(createTextContstruct(albumParams.getTitle()));
		albumToCreateEntry.setDescription(createTextContstruct(albumParams.getDescription()));
		albumToCreateEntry.setLocation(albumParams.getLocation());
		albumToCreateEntry.setDate(new Date());

		// Set the album access
		GphotoAccess gphotoAccess = PicasaPublisherAlbumAccess.toGphotoAccess(albumParams.getAccess());
		// The caller's access value is mapped to the GData access type by
		// PicasaPublisherAlbumAccess.
		albumToCreateEntry.setAccessExt(gphotoAccess);		

		// Finally upload the album entry and obtain the created album entry
		AlbumEntry createdAlbumEntry = null;
		try {
			createdAlbumEntry = picasaService.insert(postUrl, albumToCreateEntry);
		} catch (Exception e) {			
			logErrorAndThrowPGException("Exceptions happened when creating new Picasa album '" + albumParams.getTitle() 
					+ "' for user " + username + ".  Cause is: ", e);		
		}

		// A missing reply or a reply without an ID is treated as a failure, even when insert did
		// not throw.
		if (createdAlbumEntry == null || PGStringUtility.isEmptyString(createdAlbumEntry.getId())) {
			logErrorAndThrowPGException("Failed to create new Picasa album '" 
					+ albumParams.getTitle() + "' for user " + username + ".  Cause is: ", null);
		}

		PicasaPublisherAlbumParams rv = PicasaPublisherAlbumParams.fromAlbumEntry(createdAlbumEntry);
		return rv;
	}
	
	/**
	 * Builds one params object per album entry, in feed order; an account with no albums gives an
	 * empty array.
	 */
	public PicasaPublisherAlbumParams[] listAlbums() {
		if (!isAuthenticated()) {
			throw new IllegalStateException("Must be authenticated first");
		}
		String albumFeedUrl = PicasaUrls.getAlbumFeedUrl(username);
		List<AlbumEntry> albums = getAlbumEntries(albumFeedUrl);
		PicasaPublisherAlbumParams[] rv = new PicasaPublisherAlbumParams[albums.size()];
		for	(int i=0; i<albums.size(); i++) {
			AlbumEntry albumEntry = albums.get(i);
			PicasaPublisherAlbumParams albumParams = PicasaPublisherAlbumParams.fromAlbumEntry(albumEntry);
			rv[i] = albumParams;
		}	
		return rv;
	}
	
	/**
	 * Each generic entry is adapted to its concrete kind, and only entries that adapt to
	 * AlbumEntry are kept, so other kinds in the feed are skipped.
	 */
	private List<AlbumEntry> getAlbumEntries(String albumFeedUrl) {
        UserFeed userFeed = getFeed(albumFeedUrl, UserFeed.class);
        List<GphotoEntry> entries = userFeed.getEntries();
        List<AlbumEntry> albums = new ArrayList<AlbumEntry>();
        for (GphotoEntry entry : entries) {
            GphotoEntry adapted = getAdaptedEntry("Exception happened trying to retrieve Picasa albums for user '" 
            		+ username + "'.  Cause is: ", entry);
            // A failed adaptation has already thrown PGException through getAdaptedEntry, so
            // adapted is non-null here.
            if (adapted instanceof AlbumEntry) {
                albums.add((AlbumEntry) adapted);                
            }
        }
        return albums;
	}
	
	/**
	 * Lookup failures are logged and swallowed, so null means either that the album was not found
	 * or that the request failed.
	 */
	public PicasaPublisherAlbumParams findAlbum(String albumId) {
		if (!isAuthenticated()) {
			throw new IllegalStateException("Must be authenticated first");
		}

		AlbumEntry albumEntry = null;
		try {
			albumEntry = getAlbumEntry(albumId);
		} catch (Exception e) {
			log.error("Couldn't retrieve album with id=" + albumId + " for user " + username + ". Cause is: ", e);
		}
		if (albumEntry == null) {
			return null;
		}
		PicasaPublisherAlbumParams rv = PicasaPublisherAlbumParams.fromAlbumEntry(albumEntry);
		return rv;
	}
	
	/**
	 * Returns the href of the album's HTML link. A failed lookup, a missing album or a missing
	 * link each give null.
	 */
	public String getAlbumPageUrl(String albumId) {
		if (!isAuthenticated()) {
			throw new IllegalStateException("Must be authenticated first");
		}

		AlbumEntry albumEntry = null;
		try {
			albumEntry = getAlbumEntry(albumId);
		} catch (Exception e) {
			log.error("Couldn't retrieve album with id=" + albumId + " for user " + username + ". Cause is: ", e);
		}
		if (albumEntry == null) {
			return null;
		}
	    Link htmlLink = albumEntry.getHtmlLink();
	    if (htmlLink == null) {
	      return null; 
	    }
	    String rv = htmlLink.getHref();
		return rv;
	}
	
	/**
	 * Same null-on-failure rule as findAlbum, applied to a single photo in an album.
	 */
	public PicasaPublisherImageParams findImage(String imageId, String albumId) {
		if (!isAuthenticated()) {
			throw new IllegalStateException("Must be authenticated first");
		}

		PhotoEntry photoEntry = null;
		try {
			photoEntry = getPhotoEntry(imageId, albumId);
		} catch (Exception e) {
			log.error("Couldn't retrieve photo with id=" + imageId + " in album with id=" 
					+ albumId + " for user " + username + ". Cause is: ", e);
		}
		if (photoEntry == null) {
			return null;
		}
		PicasaPublisherImageParams rv = PicasaPublisherImageParams.fromPhotoEntry(photoEntry);
		return rv;
	}
	
	/**
	 * Resolves the photo's HTML page link; a failed lookup, a missing photo or a missing link
	 * gives null.
	 */
	public String getImagePageUrl(String imageId, String albumId) {
		if (!isAuthenticated()) {
			throw new IllegalStateException("Must be authenticated first");
		}

		PhotoEntry photoEntry = null;
		try {
			photoEntry = getPhotoEntry(imageId, albumId);
		} catch (Exception e) {
			log.error("Couldn't retrieve photo with id=" + imageId + " in album with id=" 
					+ albumId + " for user " + username + ". Cause is: ", e);
		}
		if (photoEntry == null) {
			return null;
		}
	    Link htmlLink = photoEntry.getHtmlLink();
	    if (htmlLink == null) {
	      return null; 
	    }
	    String rv = htmlLink.getHref();
		return rv;
	}
	
	/**
	 * Returns the URL of the widest thumbnail. Null and URL-less thumbnails are skipped; a failed
	 * lookup, a missing photo or an empty thumbnail list gives null.
	 */
	public String getImageThumbnailUrl(String imageId, String albumId) {
		if (!isAuthenticated()) {
			throw new IllegalStateException("Must be authenticated first");
		}
		PhotoEntry photoEntry = null;
		try {
			photoEntry = getPhotoEntry(imageId, albumId);
		} catch (Exception e) {
			log.error("Couldn't retrieve photo with id=" + imageId + " in album with id=" 
					+ albumId + " for user " + username + ". Cause is: ", e);
		}
		if (photoEntry == null) {
			return null;
		}
		List<MediaThumbnail> mediaThumbnailList = photoEntry.getMediaThumbnails();
		if (mediaThumbnailList == null || mediaThumbnailList.size() == 0) {
			return null;
		}
		String rv = null;
		int maxWidth = -1;
		for (MediaThumbnail mediaThumbnail : mediaThumbnailList) {
			if (mediaThumbnail == null) {
				continue;
			}
			String url = mediaThumbnail.getUrl();
			if (url == null) {
				continue;
			}
			// The first usable thumbnail is always taken, and later ones replace it only if
			// strictly wider. For widths 72, 144 and 144, the first 144-wide URL wins.
			if (rv == null || mediaThumbnail.getWidth() > maxWidth) {
				// prefer the thumbnail with the highest width
				rv = url;
				maxWidth = mediaThumbnail.getWidth();
			}
		}
		return rv;
	}
	
	/**
	 * The album lookup here is not inside a try, so its PGException reaches the caller directly.
	 * Only the delete call itself is wrapped.
	 */
	public void deleteAlbum(String albumId) {
		if (!isAuthenticated()) {
			throw new IllegalStateException("Must be authenticated first");
		}
		log.debug("Deleting Picasa album: " + albumId);
		// find the album by ID
		AlbumEntry albumEntry = getAlbumEntry(albumId);
		try {
			albumEntry.delete();
		} catch (Exception e) {
			logErrorAndThrowPGException("Errors happened when deleting album with id=" + albumId + " for user " 
					+ username + ".  Cause is: ", e);
		}
	}
	
	/**
	 * Unlike findAlbum, a lookup failure here throws PGException; a lookup that yields null
	 * returns quietly without any change.
	 */
	public void changeAlbumAccess(String albumId, PicasaPublisherAlbumAccess access) {
		if (!isAuthenticated()) {
			throw new IllegalStateException("Must be authenticated first");
		}

		PGAssert.assertNotNull("albumId", albumId);
		PGAssert.assertNotNull("access", access);
		
		log.debug("Changing Picasa album {} access to {}.", albumId, access);
		// find the album by ID
		AlbumEntry albumEntry = null;
		try {
			albumEntry = getAlbumEntry(albumId);
		} catch (Exception e) {
			logErrorAndThrowPGException("Couldn't retrieve album with id=" + albumId + " for user " 
					+ username + ". Cause is: ", e);
		}
		if (albumEntry == null) {
			return;
		}

		// change access
		try {
			albumEntry.setAccessExt(PicasaPublisherAlbumAccess.toGphotoAccess(access));
			// Sends the modified entry back to the server; the access change is local to the
			// object until this succeeds.
			albumEntry.update();
		} catch (Exception e) {
			logErrorAndThrowPGException("Errors happened when changing album id=" + albumId + " access to " 
					+ access + " for user " 
					+ username + ". Cause is: ", e);
		}
	}
	
	/**
	 * Shared by the quota check, the album queries and the album changes; it returns null only
	 * when the built URL is empty.
	 */
	private AlbumEntry getAlbumEntry(String albumId) {
		String albumEntryUrl = PicasaUrls.getAlbumEntryUrl(username, albumId);
		AlbumEntry rv = (AlbumEntry) getEntry(albumEntryUrl, AlbumEntry.class);
		return rv;
	}
	
    private PlainTextConstruct createTextContstruct(String text) {
        return new PlainTextConstruct(text);
    }

    /**
     * Always throws PGException after logging. Passing a null exception gives a message-only log
     * entry and a PGException without a cause.
     */
    private void logErrorAndThrowPGException(String message, Exception exception) {
        if (exception == null) {
            log.error(message);
            throw new PGException(message);
        } else {
            log.error(message, exception);
            throw new PGException(message, exception);
        }
    }
	
    /**
     * Turns MalformedURLException into PGException, so callers handle one exception type for bad
     * URLs.
     */
    private URL createUrl(String urlString) {
        try {
            URL feedUrl = new URL(urlString);
            return feedUrl;
        } catch (MalformedURLException e) {
            log.error("Invalid URL : '" + urlString + "'", e);
            throw new PGException("Invalid URL : '" + urlString + "'", e);
        }
    }

    /**
     * Null input, or text that PGStringUtility treats as empty, becomes "", which lets
     * getUserDisplayName fall back to the username.
     */
    private String convertTextConstruct(TextConstruct input) {
        if (input != null) {
            String inputText = input.getPlainText();
            return PGStringUtility.isEmptyString(inputText) ? "" : inputText;
        } else {
            return "";
        }
    }	

    /**
     * Converts a generic feed entry to its concrete kind; an AdaptorException becomes PGException
     * carrying the caller's message.
     */
    private GphotoEntry getAdaptedEntry(String message, GphotoEntry genericEntry) {
        GphotoEntry adapted = null;
        try {
            adapted = genericEntry.getAdaptedEntry();
        } catch (Kind.AdaptorException e) {
            logErrorAndThrowPGException(message, e);
        }
        return adapted;
    }	
    
    // ------------------------ methods from IConnectivityRequiredService ----------------
    
    public String getName() {
    	return "Picasa Web Publisher Service";
    }
    
    /**
     * Available means the client currently holds an auth token. Any exception, including
     * IllegalStateException before init, gives false.
     */
    public boolean isServiceAvailable() {
    	try {
        	if (getAuthToken() == null) {
        		return false;
        	}
        	return true;    		
    	} catch (Exception e) {
    		return false;
    	}
    }
    
	/**
	 * Delegates entirely to the connectivity toolkit; this service adds no URLs of its own.
	 */
	public List<String> getURLs() {
		return connectivitySvcToolkit.getURLs();
	}
    
	/**
	 * Uses the title of the account entry when it is non-empty, and otherwise the stored username.
	 * Fetching the entry can throw PGException, since getUserEntry does not catch failures.
	 */
	public String getUserDisplayName() {
		String rv = "";
		UserEntry userEntry = getUserEntry();
		if (userEntry != null) {
			rv = convertTextConstruct(userEntry.getTitle());
		}
		if (PGStringUtility.isEmptyString(rv)) {
			rv = username;
		}
		return rv;
	}
	
	/**
	 * Returns the stored login name, which is "" before authenticate and is also saved as the
	 * publisher user ID on published images.
	 */
	public String getUserId() {
		return username;
	}
}

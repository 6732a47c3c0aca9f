/*
 * Drives flickrj for one Flickr account. init builds two REST transports, one inside the Flickr
 * facade for API calls and one that parses upload responses. getAuthURL, getAuthToken and
 * authenticate must run in that order, passing the frob and then the Auth object through fields.
 * Later calls go through prepareAuthenticatedRequest, which puts the Auth into flickrj's
 * per-thread RequestContext. publishImage posts a signed multipart upload and then records the
 * photo id against the library image in a model transaction.
 */
package org.melleno.client.service.publishing.flickr.core;

import com.aetrion.flickr.Flickr;
import com.aetrion.flickr.FlickrException;
import com.aetrion.flickr.Parameter;
import com.aetrion.flickr.REST;
import com.aetrion.flickr.RequestContext;
import com.aetrion.flickr.auth.Auth;
import com.aetrion.flickr.auth.AuthUtilities;
import com.aetrion.flickr.auth.Permission;
import com.aetrion.flickr.photosets.Photoset;
import com.aetrion.flickr.uploader.UploaderResponse;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.melleno.client.PGCore;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkVoid;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.IImageManager;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.image.keyword.ImageKeywordHelper;
import org.melleno.client.service.publishing.core.IPublishedImageData;
import org.melleno.client.service.publishing.core.IPublishedImageManager;
import org.melleno.client.service.publishing.core.PublishingCore;
import org.melleno.client.service.publishing.flickr.core.util.ExceptionConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Publishes images to Flickr with flickrj over its REST transport: the user authorizes a frob on Flickr's
 * auth page and the service trades it for an auth token; with the token it uploads photos and creates,
 * fills and lists photo sets.
 */
@SuppressWarnings("nls")
public class FlickrPublisherService {

	private Logger log = LoggerFactory.getLogger(getClass());

	private static final String PLUGIN_ID = "org.melleno.client.service.publishing.flickr.core";

	private static final String API_KEY = "YOUR_FLICKR_API_KEY";
	private static final String SHARED_SECRET = "YOUR_FLICKR_SHARED_SECRET";

	private static final String UPLOAD_PATH = "/services/upload/";

	/** Base URL (http://host:port) of a REST API, upload and auth page to use instead of Flickr's (a local stand-in) */
	public static final String FLICKR_URL_PROPERTY = "org.melleno.client.publishing.flickr.url";

	private Flickr flickr;
	/**
	 * A second transport whose responses are parsed as UploaderResponse, leaving the facade's
	 * transport as created.
	 */
	private REST uploadTransport;

	/**
	 * frob is set by getAuthURL and consumed by getAuthToken; auth is set only by authenticate and
	 * stays null until then.
	 */
	private String frob;
	private Auth auth;

	public void init() {

		try {
			flickr = new Flickr(API_KEY, SHARED_SECRET, createTransport());
			uploadTransport = createTransport();
			uploadTransport.setResponseClass(UploaderResponse.class);
		} catch (Exception e) {
			throw ExceptionConverter.process("Couldn't create the Flickr REST transport", e);
		}
	}

	private REST createTransport() throws ParserConfigurationException, MalformedURLException {

		// Without the system property flickrj's default host is used; with it, only the host and
		// port of the URL are passed on, so its scheme and path are ignored.
		String flickrUrl = System.getProperty(FLICKR_URL_PROPERTY);
		if (flickrUrl == null) {
			return new REST(Flickr.DEFAULT_HOST);
		}
		URL url = new URL(flickrUrl);
		return new REST(url.getHost(), url.getPort());
	}

	public boolean isInitialized() {

		return flickr != null;
	}

	private void checkInitialized() {

		if (!isInitialized()) {
			throw new IllegalStateException("Not initialized");
		}
	}

	/**
	 * Asks Flickr for a new frob and returns the URL of the page where the user lets this application
	 * use the account; afterwards {@link #getAuthToken()} trades the frob for a token.
	 */
	public String getAuthURL() {

		checkInitialized();
		// flickrj signs the calls of a thread with the auth it was given last, which may be another service's
		RequestContext.getRequestContext().setAuth(auth);

		try {
			// Each call replaces the stored frob, so a token must be fetched with the frob of the
			// latest authentication URL shown to the user.
			frob = flickr.getAuthInterface().getFrob();
			return flickr.getAuthInterface().buildAuthenticationUrl(Permission.WRITE, frob).toExternalForm();
		} catch (Exception e) {
			throw ExceptionConverter.process("Couldn't get a Flickr authentication URL", e);
		}
	}

	public String getAuthToken() {

		checkInitialized();
		// getAuthURL must have run first; before authenticate, auth is null and the request
		// carries no user token.
		PGAssert.assertNotNull("frob", frob);
		RequestContext.getRequestContext().setAuth(auth);

		try {
			// Returns only the token string; authenticate turns such a token into the Auth used by
			// later calls.
			return flickr.getAuthInterface().getToken(frob).getToken();
		} catch (Exception e) {
			throw ExceptionConverter.process("Couldn't get a Flickr auth token", e);
		}
	}

	public void authenticate(String token) {

		checkInitialized();
		PGAssert.assertNotNull("token", token);

		try {
			// checkToken asks Flickr to verify the token and returns the Auth with its user; on
			// failure the previous auth stays unchanged.
			auth = flickr.getAuthInterface().checkToken(token);
		} catch (Exception e) {
			throw ExceptionConverter.process("Failed to authenticate Flickr token", e);
		}
	}

	public boolean isAuthenticated() {

		return auth != null;
	}

	/**
	 * Checks that the user is authenticated, and hands the token to flickrj, which signs the requests of the
	 * current thread with it.
	 */
	private void prepareAuthenticatedRequest() {

		checkInitialized();
		if (!isAuthenticated()) {
			throw new IllegalStateException("Not authenticated");
		}
		RequestContext.getRequestContext().setAuth(auth);
	}

	public String getUserId() {

		prepareAuthenticatedRequest();

		// Read from the Auth that checkToken returned, so no request is sent.
		return auth.getUser().getId();
	}

	public String getUsername() {

		prepareAuthenticatedRequest();

		return auth.getUser().getUsername();
	}

	/**
	 * Uploads an image, with the image's melleno tags or the given tags, and records it as published.
	 * 
	 * @return the Flickr id of the new photo
	 */
	public String publishImage(IImageHandle imageHandle, InputStream imageInputStream, long sizeInBytes,
			FlickrPublisherImageParams imageParams) {

		prepareAuthenticatedRequest();

		String[] tags = imageParams.getTags();
		// Keywords replace the given tags entirely rather than adding to them.
		if (imageParams.isUsePGKeywords()) {
			Set<String> pgKeywords = new ImageKeywordHelper().getKeywords(imageHandle);
			tags = pgKeywords.toArray(new String[pgKeywords.size()]);
		}

		List<Parameter> parameters = new ArrayList<Parameter>();
		// The upload is signed by hand: api_sig is computed over every parameter added before it,
		// so it has to stay last, and any parameter added after it would not be signed.
		parameters.add(new Parameter("api_key", API_KEY));
		addParameterIfNotNull(parameters, "title", imageParams.getTitle());
		addParameterIfNotNull(parameters, "description", imageParams.getDescription());
		addParameterIfNotNull(parameters, "tags", joinTags(tags));
		parameters.add(new Parameter("is_public", imageParams.isPublic() ? "1" : "0"));
		parameters.add(new Parameter("is_friend", imageParams.isFriends() ? "1" : "0"));
		parameters.add(new Parameter("is_family", imageParams.isFamily() ? "1" : "0"));
		parameters.add(new Parameter("photo", imageInputStream));
		parameters.add(new Parameter("api_sig", AuthUtilities.getMultipartSignature(SHARED_SECRET, parameters)));

		log.debug("Uploading " + imageHandle + "...");
		long startMillis = System.currentTimeMillis();

		String newImageId;
		try {
			UploaderResponse response = (UploaderResponse) uploadTransport.post(UPLOAD_PATH, parameters, true);
			// Flickr reports upload errors in the response body, so they are turned into a
			// FlickrException and converted like transport failures.
			if (response.isError()) {
				throw new FlickrException(response.getErrorCode(), response.getErrorMessage());
			}
			newImageId = response.getPhotoId();
		} catch (Exception e) {
			throw ExceptionConverter.process("Failed to upload " + imageHandle + " to Flickr", e);
		}

		// Rounds down to whole seconds with a floor of 1, so a 400 ms upload counts as 1 second
		// and the division never divides by zero; 3,000,000 bytes in 2.7 s gives 2 s and 1,500,000
		// bytes per second.
		long uploadTimeSecs = Math.max(1L, (System.currentTimeMillis() - startMillis) / 1000L);
		log.debug("Successful. Time to upload " + imageHandle + ": " + uploadTimeSecs + " seconds. Upload speed: "
				+ (sizeInBytes / uploadTimeSecs) + " bytes/second.");

		// The photo is recorded only after Flickr accepted it; if recording fails, the exception
		// propagates while the photo stays uploaded.
		savePublishedImageData(imageHandle, newImageId);

		return newImageId;
	}

	private void addParameterIfNotNull(List<Parameter> parameters, String name, String value) {

		if (value != null) {
			parameters.add(new Parameter(name, value));
		}
	}

	/**
	 * Flickr takes the tags separated by spaces, a tag of several words in double quotes.
	 */
	private String joinTags(String[] tags) {

		// Returning null makes addParameterIfNotNull leave the tags parameter out.
		if (tags == null || tags.length == 0) {
			return null;
		}
		StringBuilder rv = new StringBuilder();
		for (String tag : tags) {
			if (rv.length() > 0) {
				rv.append(' ');
			}
			// Example: sea and blue sky become sea "blue sky".
			rv.append(tag.indexOf(' ') != -1 ? '"' + tag + '"' : tag);
		}
		return rv.toString();
	}

	private void savePublishedImageData(final IImageHandle imageHandle, final String flickrImageId) {

		// Resolved before the transaction starts, on the calling thread whose RequestContext
		// prepareAuthenticatedRequest sets.
		final String userId = getUserId();

		PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkVoid() {

			@Override
			public void doInTransaction(IModel model) {

				savePublishedImageDataImpl(imageHandle, flickrImageId, userId);
			}
		});
	}

	@Transactional(propagation=Propagation.MANDATORY)
	private void savePublishedImageDataImpl(IImageHandle imageHandle, String flickrImageId, String userId) {

		IImageManager imageManager = PGCore.getInstance().getModel().getImageManager();
		IImage image = imageManager.findImage(imageHandle);
		// Throws when the handle has no image in the database; by then the photo is already on
		// Flickr.
		if (image == null) {
			throw new PGException("Failed to create published image data for [ " + imageHandle + " ]. Could not find image in the database.");
		}

		IPublishedImageManager publishedImageManager = PublishingCore.getInstance().getPublishedImageManager();
		// Stored under this plugin's id with the Flickr user id and photo id, inside the
		// transaction opened by savePublishedImageData.
		IPublishedImageData publishedImageData = publishedImageManager.createPublishedImageData(PLUGIN_ID, image);
		publishedImageData.setPublisherUserId(userId);
		publishedImageData.setPublisherImageId(flickrImageId);

		log.debug("Created Flickr publishing data for [ {} ]: [ {} ].", imageHandle, publishedImageData);
	}

	/**
	 * Creates a set with the given primary photo.
	 * 
	 * @return the id of the new set
	 */
	public String createNewSet(String title, String description, String primaryPhotoId) {

		prepareAuthenticatedRequest();

		try {
			// Flickr creates a set only around an existing photo, so primaryPhotoId must already
			// be uploaded.
			Photoset photoset = flickr.getPhotosetsInterface().create(title, description, primaryPhotoId);
			return photoset.getId();
		} catch (Exception e) {
			throw ExceptionConverter.process("Failed to create Flickr set '" + title + "'", e);
		}
	}

	public void addToSet(String setId, String photoId) {

		prepareAuthenticatedRequest();

		try {
			flickr.getPhotosetsInterface().addPhoto(setId, photoId);
		} catch (Exception e) {
			throw ExceptionConverter.process("Failed to add photo " + photoId + " to Flickr set " + setId, e);
		}
	}

	public FlickrPublisherSetParams[] listSets() {

		prepareAuthenticatedRequest();

		Collection<?> photosets;
		try {
			// Lists the sets of the authenticated user, using the user id from the stored Auth.
			photosets = flickr.getPhotosetsInterface().getList(getUserId()).getPhotosets();
		} catch (Exception e) {
			throw ExceptionConverter.process("Failed to list the Flickr sets of " + getUsername(), e);
		}

		List<FlickrPublisherSetParams> rv = new ArrayList<FlickrPublisherSetParams>();
		for (Object photoset : photosets) {
			// flickrj returns an untyped collection whose elements are cast to Photoset; only id
			// and title are copied.
			rv.add(new FlickrPublisherSetParams(((Photoset) photoset).getId(), ((Photoset) photoset).getTitle()));
		}
		return rv.toArray(new FlickrPublisherSetParams[rv.size()]);
	}

	public String getImageThumbnailUrl(String photoId) {

		prepareAuthenticatedRequest();

		try {
			// Passes no secret to getInfo and returns the thumbnail URL of the photo it describes.
			return flickr.getPhotosInterface().getInfo(photoId, null).getThumbnailUrl();
		} catch (Exception e) {
			throw ExceptionConverter.process("Failed to get the Flickr photo " + photoId, e);
		}
	}
}

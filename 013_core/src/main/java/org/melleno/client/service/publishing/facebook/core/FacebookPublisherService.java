/*
 * Wraps a RestFB client to work with the Facebook Graph API: it reads the user's identity,
 * creates, fetches and lists photo albums, uploads photos, reads a photo back and posts a link to
 * the feed. Callers must call init and then authenticate with an access token; the getters and
 * publishing operations check both flags and throw IllegalStateException otherwise. authenticate
 * builds the shared client and caches the user's id and name, and that id is later stored in each
 * uploaded photo's publishing record, which is written inside a model transaction. A system
 * property can redirect all endpoints to another base URL.
 */
package org.melleno.client.service.publishing.facebook.core;

import com.restfb.DefaultFacebookClient;
import com.restfb.FacebookClient;
import com.restfb.Parameter;
import com.restfb.json.JsonObject;
import com.restfb.types.FacebookType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.melleno.client.PGCore;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkVoid;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.IImageManager;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.publishing.core.IPublishedImageData;
import org.melleno.client.service.publishing.core.IPublishedImageManager;
import org.melleno.client.service.publishing.core.PublishingCore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@SuppressWarnings("nls")
public class FacebookPublisherService {
	
	private Logger log = LoggerFactory.getLogger(getClass());
	
	/**
	 * Set only by init; every operation that calls checkInitialized depends on it.
	 */
	private boolean initialized;
	
	/**
	 * Becomes true only after authenticate has built the client and fetched the user's data.
	 */
	private boolean authenticated;
	private String accessToken;
	
	/**
	 * Filled by retrieveUserData; userId is also written into every published-image record.
	 */
	private String userId;
	private String username;
	
	/**
	 * Null until authenticate runs, and replaced by each later authenticate call.
	 */
	private FacebookClient facebookClient;
	
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Comma-separated permission list passed as the scope of the OAuth dialog URL.
	 */
	private static final String APP_SCOPE = "user_photos,publish_stream,offline_access";
	
	/** Base URL of a Graph API, OAuth dialog and success page to use instead of Facebook's (a local stand-in) */
	public static final String FACEBOOK_URL_PROPERTY = "org.melleno.client.publishing.facebook.url";
	
	/**
	 * Evaluated once when the class loads, so the property must be set before then; when it is
	 * unset the default base is used. authenticate reads the same property again at call time.
	 */
	public static final String APP_AUTH_SUCCESS_REDIRECT_URL = System.getProperty(FACEBOOK_URL_PROPERTY, "http://www.facebook.com") + "/connect/login_success.html";
	/**
	 * Requests response_type=token, so under OAuth the dialog returns an access token in the
	 * redirect rather than a code to exchange.
	 */
	public static final String APP_AUTH_URL = System.getProperty(FACEBOOK_URL_PROPERTY, "https://www.facebook.com") + "/dialog/oauth"
			+ "?client_id=" + APP_ID
			+ "&redirect_uri=" + APP_AUTH_SUCCESS_REDIRECT_URL
			+ "&scope=" + APP_SCOPE
			+ "&response_type=token";
	
	/**
	 * Only flips the flag; it must run before authenticate or any guarded call, or those calls
	 * throw IllegalStateException.
	 */
	public void init() {
	
		initialized = true;
	}
	
	public boolean isInitialized() {
	
		return initialized;
	}
	
	private void checkInitialized() {
		
		if(!initialized) {
			throw new IllegalStateException("Not initialized"); //$NON-NLS-1$
		}
	}

	/**
	 * Stores the token and builds a fresh client before loading the user's name and id; if that
	 * load throws, the new token and client stay in place but authenticated keeps its earlier
	 * value.
	 */
	public void authenticate(final String accessToken) {
		
		checkInitialized();
		
		PGAssert.assertNotNull("accessToken", accessToken); //$NON-NLS-1$
		
		this.accessToken = accessToken;
		final String facebookUrl = System.getProperty(FACEBOOK_URL_PROPERTY);
		// When the property is set, an anonymous subclass sends Graph calls to the given base and
		// read-only calls to that base plus "/method".
		this.facebookClient = facebookUrl == null ? new DefaultFacebookClient(this.accessToken) : new DefaultFacebookClient(this.accessToken) {
			@Override
			protected String getFacebookGraphEndpointUrl() {
				return facebookUrl;
			}
			@Override
			protected String getFacebookReadOnlyEndpointUrl() {
				return facebookUrl + "/method";
			}
		};
		
		retrieveUserData();
		
		authenticated = true;
	}
	
	public boolean isAuthenticated() {
		
		return authenticated;
	}
	
	private void checkAuthenticated() {
		
		if(!authenticated) {
			throw new IllegalStateException("Not authenticated"); //$NON-NLS-1$
		}
	}
	
	public String getUsername() {
		
		checkInitialized();
		checkAuthenticated();
		
		return username;
	}
	
	public String getUserId() {
		
		checkInitialized();
		checkAuthenticated();
		
		return userId;
	}
	
	/**
	 * Fetches the "me" object; a null result leaves username and userId unchanged, yet
	 * authenticate still marks the service authenticated.
	 */
	private void retrieveUserData() {
		
		JsonObject jsonObject = facebookClient.fetchObject("me", JsonObject.class); //$NON-NLS-1$
		
		if(jsonObject == null) {
			return;
		}
		
		// name is read with opt, which yields null when absent, while id is read with get, which
		// is strict about a missing key.
		username = (String)jsonObject.opt("name"); //$NON-NLS-1$
		userId = (String)jsonObject.get("id"); //$NON-NLS-1$
	}
	
	/**
	 * Creates an album for the current user and returns the new album's id, or null if the client
	 * returns no response.
	 */
	public String createAlbum(final FacebookPublisherAlbumParams albumParams) {
		
		checkInitialized();
		checkAuthenticated();
		
		List<Parameter> paramsList = new LinkedList<Parameter>();
		// A null name fails the assertion before any request is made; the description is then sent
		// twice, under both "message" and "description".
		PGAssert.assertNotNull("Name is required", albumParams.getName());
		addParam(paramsList, "name", albumParams.getName());
		addParamIfNotNull(paramsList, "message", albumParams.getDescription());
		addParamIfNotNull(paramsList, "description", albumParams.getDescription());
		addParamIfNotNull(paramsList, "location", albumParams.getLocation());
		
		// Privacy is sent as the JSON produced by toJson, e.g. Everyone becomes
		// {"value":"EVERYONE"}; with no privacy the field is omitted.
		if(albumParams.getPrivacy() != null) {
			addParam(paramsList, "privacy", albumParams.getPrivacy().toJson());
		}
		
		FacebookType response = facebookClient.publish(
				"me/albums", //$NON-NLS-1$
				FacebookType.class,
				paramsList.toArray(new Parameter[paramsList.size()]));
		
		if(response == null) {
			return null;
		}
		
		String albumId = response.getId();

		return albumId;
	}
	
	/**
	 * Skips null values so that unset optional fields are left out of the request entirely.
	 */
	private void addParamIfNotNull(List<Parameter> paramsList, String name, Object value) {
		
		if(value == null) {
			return;
		}
		
		addParam(paramsList, name, value);
	}
	
	private void addParam(List<Parameter> paramsList, String name, Object value) {
		
		paramsList.add(Parameter.with(name, value));
	}
	
	/**
	 * Fetches one album by id and copies its fields; each field is read with opt, so missing ones
	 * become null, and unrecognized privacy or type strings become null after the enums log them.
	 */
	public FacebookPublisherAlbumParams findAlbum(String albumId) {
		
		checkInitialized();
		checkAuthenticated();
		
		JsonObject jsonObject = facebookClient.fetchObject(
				albumId,
				JsonObject.class);
		
		if(jsonObject == null) {
			return null;
		}
		
		FacebookPublisherAlbumParams rv = new FacebookPublisherAlbumParams();
		rv.setId((String)jsonObject.opt("id"));
		rv.setName((String)jsonObject.opt("name"));
		rv.setDescription((String)jsonObject.opt("description"));
		rv.setLocation((String)jsonObject.opt("location"));
		rv.setPrivacy(FacebookPublisherObjectPrivacy.fromJson((String)jsonObject.opt("privacy")));
		rv.setType(FacebookPublisherAlbumType.fromJson((String)jsonObject.opt("type")));
		
		return rv;
	}

	/**
	 * Lists the current user's albums through an FQL query, returning an empty array, never null,
	 * when the query yields nothing.
	 */
	public FacebookPublisherAlbumParams[] listAlbums() {
		
		checkInitialized();
		checkAuthenticated();
		
		String fql = "SELECT aid, owner, name, description, location, visible, type, object_id FROM album WHERE owner = me()";
		
		List<JsonObject> jsonObjectList = facebookClient.executeQuery(fql, JsonObject.class);
		
		if(jsonObjectList == null || jsonObjectList.size() == 0) {
			return new FacebookPublisherAlbumParams[0];
		}
		
		JsonObject[] jsonObjects = jsonObjectList.toArray(new JsonObject[jsonObjectList.size()]);
		
		FacebookPublisherAlbumParams[] rv = new FacebookPublisherAlbumParams[jsonObjects.length];
		
		for(int i=0;i<jsonObjects.length;++i) {
			
			JsonObject jsonObject = jsonObjects[i];
			FacebookPublisherAlbumParams albumParams = new FacebookPublisherAlbumParams();
			// The id is taken from object_id rather than aid, and privacy from the visible column;
			// text columns use getString while type uses opt.
			albumParams.setId(jsonObject.getString("object_id")); //$NON-NLS-1$
			albumParams.setName(jsonObject.getString("name")); //$NON-NLS-1$
			albumParams.setDescription(jsonObject.getString("description")); //$NON-NLS-1$
			albumParams.setLocation(jsonObject.getString("location")); //$NON-NLS-1$
			albumParams.setPrivacy(FacebookPublisherObjectPrivacy.fromJson(jsonObject.getString("visible"))); //$NON-NLS-1$
			albumParams.setType(FacebookPublisherAlbumType.fromJson((String)jsonObject.opt("type"))); //$NON-NLS-1$
			
			rv[i] = albumParams;
		}
		
		return rv;
	}
	
	/**
	 * Uploads a local file into the album named by imageParams, records the result against the
	 * model image and returns the new photo id. When the client returns no response it returns
	 * null and records nothing.
	 */
	public String publishImage(
			IImageHandle imageHandle, 
			FacebookPublisherImageParams imageParams,
			File imageFile) {
		
		checkInitialized();
		checkAuthenticated();
		
		// Existence and readability are checked separately so each failure gets its own message;
		// opening the stream can still fail with a third message if the file disappears in
		// between.
		if(!imageFile.exists()) {			
			throw new PGException("File [ " + imageFile.getAbsolutePath() + " ] doesn't exist."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		if(!imageFile.canRead()) {
			throw new PGException("File [ " + imageFile.getAbsolutePath() + " ] couldn't be read."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		InputStream imageFileInputStream; 
		
		try {
			
			imageFileInputStream = new FileInputStream(imageFile);
			
		} catch (FileNotFoundException e) {
			throw new PGException("File [ " + imageFile.getAbsolutePath() + " ] is not found."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		List<Parameter> paramsList = new LinkedList<Parameter>();
		
		// The image name is sent as the message parameter; with a null name no message is sent.
		addParamIfNotNull(paramsList, "message", imageParams.getName());
		
		FacebookType response;
		
		try {
			
			// Posts the stream to "<albumId>/photos", e.g. album 42 gives "42/photos"; the finally
			// block closes the stream whether or not publish throws, and a close failure is only
			// logged.
			response = facebookClient.publish(
					imageParams.getAlbumId() + "/photos", //$NON-NLS-1$
					FacebookType.class,
					imageFileInputStream,
					paramsList.toArray(new Parameter[paramsList.size()]));
			
		} finally {
			
			try {
				imageFileInputStream.close();
			} catch (IOException e) {
				log.debug("Failed to close image file input stream.", e); //$NON-NLS-1$
			}
		}
				
		if(response == null) {
			return null;
		}
		
		final String imageId = response.getId();
		
		// Runs only after a successful upload, so a database failure here surfaces as an exception
		// even though the photo already exists remotely.
		savePublishedImageData(
				imageId, 
				imageParams.getAlbumId(), 
				imageHandle);	
		
		return imageId;
	}
	
	/**
	 * Copies the arguments to finals so the anonymous callback can capture them, then runs the
	 * record creation inside a model transaction.
	 */
	private void savePublishedImageData(String _facebookImageId, String _facebookAlbumId, IImageHandle _imageHandle) {
		
		final String facebookImageId = _facebookImageId;
		final String facebookAlbumId = _facebookAlbumId;
		final IImageHandle imageHandle = _imageHandle;
		
		PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkVoid() {

			@Override
			public void doInTransaction(IModel model) {
				
				savePublishedImageDataImpl(
						facebookImageId, 
						facebookAlbumId, 
						imageHandle);
			}
			
		});
	}
	
	/**
	 * Declared to require an existing transaction; it is called only from the callback in
	 * savePublishedImageData.
	 */
	@Transactional(propagation=Propagation.MANDATORY)
	private void savePublishedImageDataImpl(
			final String facebookImageId, 
			final String facebookAlbumId,
			final IImageHandle imageHandle) {
		
		// The image must already exist in the database; otherwise a PGException is thrown before
		// any record is created.
		final IImageManager imageManager = PGCore.getInstance().getModel().getImageManager();
		final IImage image = imageManager.findImage(imageHandle);
		if(image == null) {
			throw new PGException("Failed to create published image data for [ " + imageHandle + " ]. Could not find image in the database."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		IPublishedImageData publishedImageData;
		
		try {
			
			IPublishedImageManager publishedImageManager = PublishingCore.getInstance().getPublishedImageManager();
			
			// The record is keyed by the plugin id and the image, and it stores the user id cached
			// by authenticate, the Facebook photo id and the album id as its primary container.
			publishedImageData = publishedImageManager.createPublishedImageData(FacebookCoreConstants.PLUGIN_ID, image);
			
			publishedImageData.setPublisherUserId(userId);
			publishedImageData.setPublisherImageId(facebookImageId);
			publishedImageData.setPublisherPrimaryImageContainerId(facebookAlbumId);
			
			log.debug("Created Facebook publishing data for [ {} ]: [ {} ].", imageHandle, publishedImageData); //$NON-NLS-1$
			
		} catch (Exception e) {
			
			throw new PGException("Failed to create published image data for Facebook image id [ " + facebookImageId + 
					" ], image handle [ " + imageHandle + " ]. Cause: " + e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Fetches a photo by id and reads only its id and name; albumId is copied from the argument,
	 * not from the response. Returns null when no object comes back.
	 */
	public FacebookPublisherImageParams findImage(String imageId, String albumId) {
		
		checkInitialized();
		checkAuthenticated();
		
		JsonObject jsonObject = facebookClient.fetchObject(
				imageId,
				JsonObject.class);
		
		if(jsonObject == null) {
			return null;
		}
		
		FacebookPublisherImageParams rv = new FacebookPublisherImageParams();
		rv.setId(jsonObject.getString("id")); //$NON-NLS-1$
		rv.setName((String)jsonObject.opt("name")); //$NON-NLS-1$
		rv.setAlbumId(albumId);
		
		return rv;
	}
	
	/**
	 * Posts a link to the user's feed with a fixed description, a type of photo and one custom
	 * action. The message and link are required and the picture is optional; the resulting post id
	 * is only logged.
	 */
	public void postLinkToProfile(String message, String photoUrl, String linkUrl) {
		
		checkInitialized();
		checkAuthenticated();
		
		PGAssert.assertNotNull("message", message); //$NON-NLS-1$
		PGAssert.assertNotNull("linkUrl", linkUrl); //$NON-NLS-1$
		
		List<Parameter> paramsList = new LinkedList<Parameter>();
		
		addParam(paramsList, "message", message);
		addParamIfNotNull(paramsList, "picture", photoUrl);
		addParam(paramsList, "link", linkUrl);
		addParam(paramsList, "description", "melleno is a great way to tweak and share your photos.");
		addParam(paramsList, "type", "photo");
		addParam(paramsList, "actions", "[{\"link\" : \"http://photoapp.example\", \"name\" : \"Download melleno\"}]");
		
		FacebookType response = facebookClient.publish(
				"me/feed", //$NON-NLS-1$
				FacebookType.class,
				paramsList.toArray(new Parameter[paramsList.size()]));
		
		if(response == null) {
			return;
		}
		
		String postId = response.getId();

		log.debug("Post id [ {} ].", postId);
	}
}

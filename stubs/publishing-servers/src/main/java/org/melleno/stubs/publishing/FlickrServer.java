/*
 * A stand-in for Flickr as the Flickr publishing core (015, flickrj 1.1 over REST) and its account service (016) use
 * it, written from those calls, since Flickr can't be reached here. Point the code at it with
 * -Dorg.melleno.client.publishing.flickr.url=http://127.0.0.1:<port>. It serves:
 * - /services/rest/ with the methods flickr.auth.getFrob, flickr.auth.getToken, flickr.auth.checkToken,
 *   flickr.photosets.create, flickr.photosets.addPhoto, flickr.photosets.getList and flickr.photos.getInfo;
 * - /services/upload/: a photo in a multipart body with title, description, tags and sharing, kept on disk;
 * - the auth page /services/auth/?api_key&perms&frob&api_sig: a page asking for the user name; authorizing lets
 *   flickr.auth.getToken trade the frob for a token (the user being created at the first time), and leads to
 *   /services/auth/ without parameters, the page the account window waits for.
 * As Flickr, it checks the api key and the api_sig (MD5 of the shared secret and the sorted parameters) and refuses an
 * unknown, or expired (see {@link #expire(String)}), auth token with error 98. State lives in memory.
 */
package org.melleno.stubs.publishing;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlickrServer extends StandInServer {

	private static final Pattern TAG = Pattern.compile("\"([^\"]+)\"|(\\S+)");

	private static class User {
		String nsid, username;
	}

	private static class Photo {
		String id, secret, ownerId, title, description;
		boolean isPublic, isFriend, isFamily;
		final List<String> tags = new ArrayList<String>();
		long uploaded;
	}

	private static class Photoset {
		String id, ownerId, title, description;
		final List<String> photoIds = new ArrayList<String>();
	}

	private final String apiKey;
	private final String sharedSecret;

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	/** frob to the user who authorized it (null until then) */
	private final Map<String, User> frobs = new LinkedHashMap<String, User>();
	private final Map<String, User> tokens = new LinkedHashMap<String, User>();
	private final Map<String, Photo> photos = new LinkedHashMap<String, Photo>();
	private final Map<String, Photoset> photosets = new LinkedHashMap<String, Photoset>();

	public FlickrServer(File dataDir, String apiKey, String sharedSecret) {
		super(dataDir);
		this.apiKey = apiKey;
		this.sharedSecret = sharedSecret;
	}

	/** The user of that name (created at the first time) lets the application use the account: the auth page's work. */
	public synchronized void authorize(String frob, String username) {
		if (!frobs.containsKey(frob)) {
			throw new IllegalArgumentException("Unknown frob " + frob);
		}
		User user = null;
		for (User known : users.values()) {
			if (known.username.equals(username)) {
				user = known;
			}
		}
		if (user == null) {
			user = new User();
			user.nsid = newId() + "@N01";
			user.username = username;
			users.put(user.nsid, user);
		}
		frobs.put(frob, user);
	}

	/** The token is no longer valid (it expired, or the user took the permission back). */
	public synchronized void expire(String token) {
		tokens.remove(token);
	}

	@Override
	protected void serve(Request request) throws Exception {
		if (request.path.equals("/services/auth/")) {
			serveAuthPage(request);
		} else if (request.path.equals("/services/rest/") || request.path.equals("/services/upload/")) {
			// a refused call, or the method's answer: "code message" on failure
			String result = checkCall(request);
			if (result == null) {
				result = request.path.equals("/services/upload/") ? upload(request) : call(request);
			}
			request.respond(200, "text/xml", result.matches("^\\d+ .*") ? "<rsp stat=\"fail\"><err code=\""
					+ result.replaceFirst(" .*", "") + "\" msg=\"" + xml(result.replaceFirst("^\\d+ ", "")) + "\"/></rsp>"
					: "<rsp stat=\"ok\">" + result + "</rsp>");
		} else {
			request.respond(404, "text/plain", "Not found");
		}
	}

	private void serveAuthPage(Request request) throws Exception {
		String frob = request.param("frob");
		if (frob == null) {
			request.respond(200, "text/html", "<html><body>Flickr (stand-in): you have authorized the application. You can close this window.</body></html>");
		} else if (!frobs.containsKey(frob)) {
			request.respond(200, "text/html", "<html><body>Flickr (stand-in): this authorization request is not valid.</body></html>");
		} else if (request.method.equals("POST") && request.param("username") != null && request.param("username").trim().length() > 0) {
			authorize(frob, request.param("username").trim());
			request.redirect(getUrl() + "/services/auth/");
		} else {
			request.respond(200, "text/html", "<html><body><h3>Flickr (stand-in): sign in to give the application " + xml(request.param("api_key"))
					+ " " + xml(request.param("perms")) + " permission</h3><form method='post' action='/services/auth/'>"
					+ "<input type='hidden' name='frob' value='" + xml(frob) + "'/>User name: <input name='username'/> "
					+ "<input type='submit' value='OK, I will authorize it'/></form></body></html>");
		}
	}

	/** The checks of every call: api key, signature, auth token. Returns "code message" of the failed one. */
	private String checkCall(Request request) throws Exception {
		if (!apiKey.equals(request.param("api_key"))) {
			return "100 Invalid API Key (Key not found)";
		}
		if (request.param("api_sig") != null) {
			StringBuilder signed = new StringBuilder(sharedSecret);
			for (Map.Entry<String, String> param : new TreeMap<String, String>(request.params).entrySet()) {
				if (!param.getKey().equals("api_sig")) {
					signed.append(param.getKey()).append(param.getValue());
				}
			}
			byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.toString().getBytes("UTF-8"));
			if (!String.format("%032x", new BigInteger(1, md5)).equalsIgnoreCase(request.param("api_sig"))) {
				return "96 Invalid signature";
			}
		}
		if (request.param("auth_token") != null && !tokens.containsKey(request.param("auth_token"))) {
			return "98 Invalid auth token";
		}
		return null;
	}

	/** The result of a REST method, or "code message" of its error. */
	private String call(Request request) throws Exception {
		String method = request.param("method");
		User user = tokens.get(request.param("auth_token"));
		if ("flickr.auth.getFrob".equals(method)) {
			String frob = UUID.randomUUID().toString();
			frobs.put(frob, null);
			return "<frob>" + frob + "</frob>";
		} else if ("flickr.auth.getToken".equals(method)) {
			User authorizedBy = frobs.remove(request.param("frob"));
			if (authorizedBy == null) {
				return "108 Invalid frob";
			}
			String token = newId() + "-" + UUID.randomUUID().toString().substring(0, 16);
			tokens.put(token, authorizedBy);
			return authXml(token, authorizedBy);
		} else if ("flickr.auth.checkToken".equals(method)) {
			return user == null ? "98 Invalid auth token" : authXml(request.param("auth_token"), user);
		} else if ("flickr.photos.getInfo".equals(method)) {
			Photo photo = photos.get(request.param("photo_id"));
			if (photo == null || !photo.isPublic && (user == null || !user.nsid.equals(photo.ownerId))) {
				return "1 Photo not found";
			}
			return photoXml(photo);
		} else if ("flickr.photosets.getList".equals(method)) {
			String userId = request.param("user_id") != null ? request.param("user_id") : user != null ? user.nsid : null;
			if (!users.containsKey(userId)) {
				return "1 User not found";
			}
			StringBuilder rv = new StringBuilder("<photosets cancreate=\"1\">");
			for (Photoset photoset : photosets.values()) {
				if (photoset.ownerId.equals(userId)) {
					Photo primary = photos.get(photoset.photoIds.get(0));
					rv.append("<photoset id=\"").append(photoset.id).append("\" primary=\"").append(primary.id).append("\" secret=\"")
							.append(primary.secret).append("\" server=\"1\" farm=\"1\" photos=\"").append(photoset.photoIds.size())
							.append("\"><title>").append(xml(photoset.title)).append("</title><description>").append(xml(photoset.description))
							.append("</description></photoset>");
				}
			}
			return rv.append("</photosets>").toString();
		} else if ("flickr.photosets.create".equals(method) || "flickr.photosets.addPhoto".equals(method)) {
			if (user == null) {
				return "99 Insufficient permissions. Method requires write privileges; none granted.";
			}
			Photo photo = photos.get(request.param(method.endsWith("create") ? "primary_photo_id" : "photo_id"));
			if (method.endsWith("create")) {
				if (request.param("title") == null || request.param("title").length() == 0) {
					return "1 No title specified";
				} else if (photo == null || !photo.ownerId.equals(user.nsid)) {
					return "2 Photo not found";
				}
				Photoset photoset = new Photoset();
				photoset.id = newId();
				photoset.ownerId = user.nsid;
				photoset.title = request.param("title");
				photoset.description = request.param("description");
				photoset.photoIds.add(photo.id);
				photosets.put(photoset.id, photoset);
				return "<photoset id=\"" + photoset.id + "\" url=\"" + getUrl() + "/photos/" + user.nsid + "/sets/" + photoset.id + "/\"/>";
			}
			Photoset photoset = photosets.get(request.param("photoset_id"));
			if (photoset == null || !photoset.ownerId.equals(user.nsid)) {
				return "1 Photoset not found";
			} else if (photo == null || !photo.ownerId.equals(user.nsid)) {
				return "2 Photo not found";
			} else if (photoset.photoIds.contains(photo.id)) {
				return "3 Photo already in set";
			}
			photoset.photoIds.add(photo.id);
			return "";
		}
		return "112 Method \"" + method + "\" not found";
	}

	private String upload(Request request) throws Exception {
		User user = tokens.get(request.param("auth_token"));
		byte[] photoData = null;
		for (Part part : request.parts) {
			if ("photo".equals(part.name())) {
				photoData = part.body;
			}
		}
		if (user == null) {
			return "98 Invalid auth token";
		} else if (photoData == null || photoData.length == 0) {
			return "2 No photo specified";
		}
		Photo photo = new Photo();
		photo.id = newId();
		photo.secret = UUID.randomUUID().toString().substring(0, 10).replace("-", "");
		photo.ownerId = user.nsid;
		photo.title = request.param("title");
		photo.description = request.param("description");
		photo.isPublic = "1".equals(request.param("is_public"));
		photo.isFriend = "1".equals(request.param("is_friend"));
		photo.isFamily = "1".equals(request.param("is_family"));
		Matcher tag = TAG.matcher(request.param("tags") != null ? request.param("tags") : "");
		while (tag.find()) {
			photo.tags.add(tag.group(1) != null ? tag.group(1) : tag.group(2));
		}
		photo.uploaded = System.currentTimeMillis() / 1000;
		store("flickr", photo.id + ".jpg", photoData);
		photos.put(photo.id, photo);
		return "<photoid>" + photo.id + "</photoid>";
	}

	private String authXml(String token, User user) {
		return "<auth><token>" + token + "</token><perms>write</perms><user nsid=\"" + user.nsid + "\" username=\"" + xml(user.username)
				+ "\" fullname=\"" + xml(user.username) + "\"/></auth>";
	}

	private String photoXml(Photo photo) {
		User owner = users.get(photo.ownerId);
		StringBuilder tags = new StringBuilder();
		for (String tag : photo.tags) {
			tags.append("<tag id=\"").append(photo.id).append("-").append(tag.hashCode()).append("\" author=\"").append(owner.nsid)
					.append("\" raw=\"").append(xml(tag)).append("\">").append(xml(tag.toLowerCase().replace(" ", ""))).append("</tag>");
		}
		return "<photo id=\"" + photo.id + "\" secret=\"" + photo.secret + "\" server=\"1\" farm=\"1\" dateuploaded=\"" + photo.uploaded
				+ "\" isfavorite=\"0\" license=\"0\" rotation=\"0\" originalformat=\"jpg\" media=\"photo\"><owner nsid=\"" + owner.nsid
				+ "\" username=\"" + xml(owner.username) + "\" realname=\"\" location=\"\"/><title>" + xml(photo.title) + "</title><description>"
				+ xml(photo.description) + "</description><visibility ispublic=\"" + (photo.isPublic ? 1 : 0) + "\" isfriend=\""
				+ (photo.isFriend ? 1 : 0) + "\" isfamily=\"" + (photo.isFamily ? 1 : 0) + "\"/><dates posted=\"" + photo.uploaded
				+ "\" taken=\"\" takengranularity=\"0\" lastupdate=\"" + photo.uploaded + "\"/><permissions permcomment=\"3\" permaddmeta=\"2\"/>"
				+ "<editability cancomment=\"1\" canaddmeta=\"1\"/><comments>0</comments><notes/><tags>" + tags + "</tags><urls>"
				+ "<url type=\"photopage\">" + getUrl() + "/photos/" + owner.nsid + "/" + photo.id + "/</url></urls></photo>";
	}

	/** Starts the server: FlickrServer [port [data folder [api key [shared secret]]]]; the key and secret are the code's placeholders by default. */
	public static void main(String[] args) throws Exception {
		run(new FlickrServer(dataDir(args, "flickr-standin"), args.length > 2 ? args[2] : "YOUR_FLICKR_API_KEY",
				args.length > 3 ? args[3] : "YOUR_FLICKR_SHARED_SECRET"), args, 8702,
				"Run the program with -Dorg.melleno.client.publishing.flickr.url=<that URL>.");
	}
}

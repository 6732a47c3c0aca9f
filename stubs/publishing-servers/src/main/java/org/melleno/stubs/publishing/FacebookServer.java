/*
 * A stand-in for Facebook as the Facebook publishing core (013, RestFB 1.6.4) and its account service (014) use it,
 * written from those calls, since Facebook can't be reached here. Point the code at it with
 * -Dorg.melleno.client.publishing.facebook.url=http://127.0.0.1:<port>. It serves:
 * - the OAuth dialog /dialog/oauth: a page asking for the user's name; allowing redirects to redirect_uri with
 *   #access_token=...&expires_in=0, the user being created at the first sign-in (with a "Profile Pictures" album);
 * - /connect/login_success.html, the page the account window waits for;
 * - the Graph API: GET me and GET <id> (user, album, photo), POST me/albums (create an album), POST <album id>/photos
 *   (a photo in a multipart body, kept on disk and served at /files/<photo id>.jpg), POST me/feed (post a link);
 * - the old REST API's /method/fql.query for the one query the code sends, the user's albums
 *   (SELECT <album columns> FROM album WHERE owner = me()).
 * An unknown access token is refused as Facebook does (an OAuthException). Users, albums, photos and posts live in memory.
 */
package org.melleno.stubs.publishing;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes each request by its path. The OAuth dialog and the login-success page need no token, and
 * a stored photo is served under /files/. Every other path needs an access_token found in the
 * tokens map, and the user it maps to is handed to the FQL or Graph handler. Users, albums and
 * photos are kept in shared maps keyed by generated id, and each album also lists its own photos.
 * objectJson renders any of these ids and nests the owner as a user object.
 */
public class FacebookServer extends StandInServer {

	private static final Pattern ALBUM_QUERY = Pattern.compile("SELECT\\s+(.+?)\\s+FROM\\s+album\\s+WHERE\\s+owner\\s*=\\s*me\\(\\)\\s*",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern PRIVACY_VALUE = Pattern.compile("\"value\"\\s*:\\s*\"(\\w+)\"");

	private static class User {
		String id, name;
	}

	private static class Album {
		String id, aid, ownerId, name, description, location, visible, type;
		final List<Photo> photos = new ArrayList<Photo>();
	}

	private static class Photo {
		String id, albumId, ownerId, name;
		File file;
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, User> tokens = new LinkedHashMap<String, User>();
	private final Map<String, Album> albums = new LinkedHashMap<String, Album>();
	private final Map<String, Photo> photos = new LinkedHashMap<String, Photo>();
	private final List<Map<String, String>> posts = new ArrayList<Map<String, String>>();

	public FacebookServer(File dataDir) {
		super(dataDir);
	}

	/** Signs the user of that name in (creating the account at the first time) and returns a new access token. */
	public synchronized String authorize(String name) {
		User user = null;
		for (User known : users.values()) {
			if (known.name.equals(name)) {
				user = known;
			}
		}
		if (user == null) {
			user = new User();
			user.id = newId();
			user.name = name;
			users.put(user.id, user);
			createAlbum(user, "Profile Pictures", null, null, "everyone", "profile");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user);
		return token;
	}

	@Override
	protected void serve(Request request) throws Exception {
		String path = request.path;
		if (path.equals("/dialog/oauth")) {
			serveOAuthDialog(request);
		} else if (path.equals("/connect/login_success.html")) {
			request.respond(200, "text/html", "<html><body>Success</body></html>");
		} else if (path.startsWith("/files/") && photos.containsKey(path.substring(7).replace(".jpg", ""))) {
			request.respondFile(photos.get(path.substring(7).replace(".jpg", "")).file);
		} else if (tokens.get(request.param("access_token")) == null) {
			String message = request.param("access_token") == null ? "An active access token must be used to query information about the current user."
					: "Invalid OAuth access token.";
			if (path.startsWith("/method/")) {
				request.respond(200, "text/javascript", "{\"error_code\":190,\"error_msg\":" + json(message) + "}");
			} else {
				graphError(request, "OAuthException", message);
			}
		} else if (path.equals("/method/fql.query")) {
			serveFql(request, tokens.get(request.param("access_token")));
		} else {
			serveGraph(request, tokens.get(request.param("access_token")), path.substring(1).split("/"));
		}
	}

	private void serveOAuthDialog(Request request) throws Exception {
		String redirectUri = request.param("redirect_uri");
		// Any non-blank name signs in, with no password, and client_id and redirect_uri are used
		// as sent. Real Facebook checks the user's credentials, rejects an unknown app id and
		// accepts only a redirect URI registered for the app.
		if (request.method.equals("POST") && request.param("name") != null && request.param("name").trim().length() > 0) {
			request.redirect(redirectUri + "#access_token=" + authorize(request.param("name").trim()) + "&expires_in=0");
			return;
		}
		request.respond(200, "text/html", "<html><body><h3>Facebook (stand-in): log in to allow the application "
				+ xml(request.param("client_id")) + " (" + xml(request.param("scope")) + ")</h3>"
				+ "<form method='post' action='/dialog/oauth'><input type='hidden' name='redirect_uri' value='" + xml(redirectUri) + "'/>"
				+ "Name: <input name='name'/> <input type='submit' value='Allow'/></form></body></html>");
	}

	private void serveGraph(Request request, User user, String[] path) throws Exception {
		String id = path[0].equals("me") ? user.id : path[0];
		boolean post = request.method.equals("POST");
		if (!post && path.length == 1) {
			String object = objectJson(id);
			if (object == null) {
				graphError(request, "GraphMethodException", "Unsupported get request.");
			} else {
				request.respond(200, "text/javascript", object);
			}
		} else if (post && path.length == 2 && path[1].equals("albums") && id.equals(user.id)) {
			if (request.param("name") == null) {
				graphError(request, "OAuthException", "(#100) Invalid album name");
				return;
			}
			String privacy = request.param("privacy");
			Matcher value = PRIVACY_VALUE.matcher(privacy != null ? privacy : "");
			String visible = value.find() ? value.group(1).toLowerCase().replace("all_friends", "friends").replace("_", "-")
					.replace("networks-friends", "networks") : "everyone";
			Album album = createAlbum(user, request.param("name"), request.param("description") != null ? request.param("description")
					: request.param("message"), request.param("location"), visible, "normal");
			request.respond(200, "text/javascript", "{\"id\":" + json(album.id) + "}");
		} else if (post && path.length == 2 && path[1].equals("photos")) {
			Album album = albums.get(id);
			byte[] photoData = null;
			for (Part part : request.parts) {
				if (headerParameter(part.headers.get("content-disposition"), "filename") != null) {
					photoData = part.body;
				}
			}
			if (album == null || !album.ownerId.equals(user.id)) {
				graphError(request, "OAuthException", "(#120) Invalid album id");
			} else if (photoData == null || photoData.length == 0) {
				graphError(request, "OAuthException", "(#324) Requires upload file");
			} else {
				Photo photo = new Photo();
				photo.id = newId();
				photo.albumId = album.id;
				photo.ownerId = user.id;
				photo.name = request.param("message");
				photo.file = store("facebook", photo.id + ".jpg", photoData);
				photos.put(photo.id, photo);
				album.photos.add(photo);
				request.respond(200, "text/javascript", "{\"id\":" + json(photo.id) + "}");
			}
		} else if (post && path.length == 2 && path[1].equals("feed") && id.equals(user.id)) {
			Map<String, String> postData = new LinkedHashMap<String, String>(request.params);
			postData.remove("access_token");
			postData.put("id", user.id + "_" + newId());
			posts.add(postData);
			request.respond(200, "text/javascript", "{\"id\":" + json(postData.get("id")) + "}");
		} else {
			graphError(request, "GraphMethodException", "Unsupported " + request.method.toLowerCase() + " request.");
		}
	}

	private Album createAlbum(User user, String name, String description, String location, String visible, String type) {
		Album album = new Album();
		album.id = newId();
		album.aid = user.id + "_" + (albums.size() + 1);
		album.ownerId = user.id;
		album.name = name;
		album.description = description;
		album.location = location;
		album.visible = visible;
		album.type = type;
		albums.put(album.id, album);
		return album;
	}

	private String objectJson(String id) {
		User user = users.get(id);
		if (user != null) {
			return "{\"id\":" + json(user.id) + ",\"name\":" + json(user.name) + "}";
		}
		Album album = albums.get(id);
		if (album != null) {
			return "{\"id\":" + json(album.id) + ",\"from\":" + objectJson(album.ownerId) + ",\"name\":" + json(album.name)
					+ ",\"description\":" + json(album.description) + ",\"location\":" + json(album.location) + ",\"privacy\":"
					+ json(album.visible) + ",\"type\":" + json(album.type) + ",\"count\":" + album.photos.size() + "}";
		}
		Photo photo = photos.get(id);
		if (photo != null) {
			String source = getUrl() + "/files/" + photo.id + ".jpg";
			return "{\"id\":" + json(photo.id) + ",\"from\":" + objectJson(photo.ownerId) + ",\"name\":" + json(photo.name)
					+ ",\"picture\":" + json(source) + ",\"source\":" + json(source) + "}";
		}
		return null;
	}

	/** The one FQL query the code sends: some columns of the current user's albums. */
	private void serveFql(Request request, User user) throws Exception {
		Matcher query = ALBUM_QUERY.matcher(request.param("query") != null ? request.param("query") : "");
		if (!query.matches()) {
			request.respond(200, "text/javascript", "{\"error_code\":601,\"error_msg\":" + json("Parser error: unsupported query " + request.param("query")) + "}");
			return;
		}
		StringBuilder rv = new StringBuilder("[");
		for (Album album : albums.values()) {
			if (!album.ownerId.equals(user.id)) {
				continue;
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("aid", album.aid);
			row.put("object_id", album.id);
			row.put("owner", album.ownerId);
			row.put("name", album.name);
			row.put("description", album.description != null ? album.description : "");
			row.put("location", album.location != null ? album.location : "");
			row.put("visible", album.visible);
			row.put("type", album.type);
			row.put("size", String.valueOf(album.photos.size()));
			rv.append(rv.length() > 1 ? "," : "").append("{");
			String separator = "";
			for (String column : query.group(1).split("\\s*,\\s*")) {
				if (!row.containsKey(column)) {
					request.respond(200, "text/javascript", "{\"error_code\":602,\"error_msg\":" + json(column + " is not a member of the album table.") + "}");
					return;
				}
				rv.append(separator).append(json(column)).append(":").append(json(row.get(column)));
				separator = ",";
			}
			rv.append("}");
		}
		request.respond(200, "text/javascript", rv.append("]").toString());
	}

	private void graphError(Request request, String type, String message) throws Exception {
		request.respond(400, "text/javascript", "{\"error\":{\"type\":" + json(type) + ",\"message\":" + json(message) + "}}");
	}

	/** Starts the server: FacebookServer [port [data folder]]. */
	public static void main(String[] args) throws Exception {
		run(new FacebookServer(dataDir(args, "facebook-standin")), args, 8701,
				"Run the program with -Dorg.melleno.client.publishing.facebook.url=<that URL>.");
	}
}

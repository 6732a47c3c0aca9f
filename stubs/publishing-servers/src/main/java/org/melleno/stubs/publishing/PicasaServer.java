/*
 * A stand-in for Picasa Web Albums and Google's ClientLogin as the Picasa publishing core (017, GData's PicasawebService
 * of gdata core 1.47.1) uses them, written from its calls, since Google can't be reached here. Point the code at it
 * with -Dorg.melleno.client.publishing.picasa.url=http://127.0.0.1:<port>. It serves:
 * - /accounts/ClientLogin: the users it knows (see {@link #addUser(String, String)}) get an Auth token; a wrong
 *   password gets Error=BadAuthentication, as from Google;
 * - the GData feeds and entries of PicasaUrls, for the signed-in user only: the user entry, the album feed
 *   (?kind=album), album insert, the album entry (get, update, delete), photo insert (multipart/related: an Atom entry
 *   with title, description and keywords, and the JPEG, kept on disk and served at /files/...), the photo entry
 *   (get, delete). Album id "default" is the user's Drop Box album.
 * Users, tokens, albums and photos live in memory.
 */
package org.melleno.stubs.publishing;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class PicasaServer extends StandInServer {

	private static final String ATOM = "http://www.w3.org/2005/Atom";
	private static final String GPHOTO = "http://schemas.google.com/photos/2007";
	private static final String MEDIA = "http://search.yahoo.com/mrss/";
	private static final String NAMESPACES = " xmlns='" + ATOM + "' xmlns:gphoto='" + GPHOTO + "' xmlns:media='" + MEDIA
			+ "' xmlns:openSearch='http://a9.com/-/spec/opensearch/1.1/'";
	private static final long QUOTA_LIMIT = 1024L * 1024 * 1024;
	private static final int MAX_PHOTOS_PER_ALBUM = 1000;

	/** /data/{feed|entry}/api/user/{user}[/albumid/{album}[/photoid/{photo}]] */
	private static final Pattern DATA_PATH = Pattern.compile("/data/(feed|entry)/api/user/([^/]+)(?:/albumid/([^/]+))?(?:/photoid/([^/]+))?");

	private static class Album {
		String id, user, title, summary, location, access;
		long timestamp;
		final List<Photo> photos = new ArrayList<Photo>();
	}

	private static class Photo {
		String id, albumId, user, title, summary, keywords, client;
		int width, height;
		long timestamp;
		File file;
	}

	private final Map<String, String> passwords = new LinkedHashMap<String, String>();
	private final Map<String, String> tokens = new LinkedHashMap<String, String>();
	private final Map<String, Album> albums = new LinkedHashMap<String, Album>();
	private final Map<String, Photo> photos = new LinkedHashMap<String, Photo>();

	public PicasaServer(File dataDir) {
		super(dataDir);
	}

	/** A Google account that may sign in. */
	public synchronized void addUser(String username, String password) {
		passwords.put(username, password);
	}

	@Override
	protected void serve(Request request) throws Exception {
		Matcher data = DATA_PATH.matcher(request.path);
		if (request.path.equals("/accounts/ClientLogin") && request.method.equals("POST")) {
			String user = request.param("Email");
			if (user == null || !passwords.containsKey(user) || !passwords.get(user).equals(request.param("Passwd"))) {
				request.respond(403, "text/plain", "Error=BadAuthentication\n");
			} else {
				String token = UUID.randomUUID().toString().replace("-", "");
				tokens.put(token, user);
				// Each sign-in gets one random token, sent back as SID, LSID and Auth alike, and
				// kept until the server stops; Google's ClientLogin gave three distinct values.
				request.respond(200, "text/plain", "SID=" + token + "\nLSID=" + token + "\nAuth=" + token + "\n");
			}
		} else if (request.path.startsWith("/files/") && photos.containsKey(request.path.split("/")[2])) {
			// Any path under /files/ with a known photo id gets the stored upload unchanged. So
			// the s72, s144 and s288 thumbnail URLs built in photoXml return the full-size image
			// here, where Picasa served scaled copies.
			request.respondFile(photos.get(request.path.split("/")[2]).file);
		} else if (!data.matches()) {
			request.respond(404, "text/plain", "Not found");
		} else {
			String authorization = request.header("Authorization");
			String user = authorization != null ? tokens.get(authorization.replaceFirst("^GoogleLogin auth=", "")) : null;
			// With no known token this stub answers 401 to every data URL, although Picasa Web
			// Albums served public albums without sign-in.
			if (user == null) {
				request.respond(401, "text/plain", "Token invalid");
			} else if (!user.equals(data.group(2))) {
				request.respond(403, "text/plain", "Forbidden");
			} else {
				serveData(request, user, data.group(1).equals("feed"), data.group(3), data.group(4));
			}
		}
	}

	private void serveData(Request request, String user, boolean feed, String albumId, String photoId) throws Exception {
		Album album = albumId == null ? null : albumId.equals("default") ? dropBox(user) : albums.get(albumId);
		Photo photo = photoId == null ? null : photos.get(photoId);
		if (albumId != null && (album == null || !album.user.equals(user)) || photoId != null && (photo == null || !photo.albumId.equals(album.id))) {
			request.respond(404, "text/plain", "No such entry");
		} else if (request.method.equals("GET") && feed && album == null) {
			StringBuilder entries = new StringBuilder();
			for (Album each : albums.values()) {
				if (each.user.equals(user)) {
					entries.append(albumXml(each, false));
				}
			}
			request.respond(200, "application/atom+xml", "<feed" + NAMESPACES + "><id>" + feedUrl(user) + "</id><updated>" + date(System.currentTimeMillis())
					+ "</updated>" + kind("user") + "<title>" + xml(user) + "</title><link rel='http://schemas.google.com/g/2005#feed' type='application/atom+xml' href='"
					+ feedUrl(user) + "'/><link rel='http://schemas.google.com/g/2005#post' type='application/atom+xml' href='" + feedUrl(user) + "'/>"
					+ "<author><name>" + xml(user) + "</name></author>" + userElements(user) + entries + "</feed>");
		} else if (request.method.equals("GET") && !feed && album == null) {
			request.respond(200, "application/atom+xml", "<entry" + NAMESPACES + "><id>" + entryUrl(user) + "</id><updated>" + date(System.currentTimeMillis())
					+ "</updated>" + kind("user") + "<title>" + xml(user) + "</title>" + userElements(user) + "</entry>");
		} else if (request.method.equals("POST") && feed && album == null) {
			album = new Album();
			album.id = newId();
			album.user = user;
			updateAlbum(album, parse(request.body));
			albums.put(album.id, album);
			request.respond(201, "application/atom+xml", albumXml(album, true));
		} else if (request.method.equals("POST") && feed && photo == null) {
			insertPhoto(request, user, album);
		} else if (request.method.equals("GET") && !feed) {
			request.respond(200, "application/atom+xml", photo != null ? photoXml(photo, true) : albumXml(album, true));
		} else if (request.method.equals("PUT") && !feed && photo == null) {
			updateAlbum(album, parse(request.body));
			request.respond(200, "application/atom+xml", albumXml(album, true));
		} else if (request.method.equals("DELETE") && !feed) {
			for (Photo deleted : photo != null ? Collections.singletonList(photo) : new ArrayList<Photo>(album.photos)) {
				photos.remove(deleted.id);
				album.photos.remove(deleted);
				deleted.file.delete();
			}
			if (photo == null) {
				albums.remove(album.id);
			}
			request.respond(200, "text/plain", "");
		} else {
			// A GET of an album's feed of photos also ends here with 405, where Picasa listed the
			// album's photos.
			request.respond(405, "text/plain", "Method not allowed");
		}
	}

	private void insertPhoto(Request request, String user, Album album) throws Exception {
		Document entry = null;
		byte[] jpeg = null;
		for (Part part : request.parts) {
			String type = part.headers.get("content-type");
			if (type != null && type.startsWith("application/atom+xml")) {
				entry = parse(part.body);
			} else if (type != null && type.startsWith("image/")) {
				jpeg = part.body;
			}
		}
		BufferedImage image = jpeg != null ? ImageIO.read(new ByteArrayInputStream(jpeg)) : null;
		if (entry == null || image == null) {
			request.respond(400, "text/plain", "Expected a multipart/related body of an Atom entry and an image");
		} else if (album.photos.size() >= MAX_PHOTOS_PER_ALBUM || quotaUsed(user) + jpeg.length > QUOTA_LIMIT) {
			request.respond(403, "text/plain", "Photo limit reached.");
		} else {
			Photo photo = new Photo();
			photo.id = newId();
			photo.albumId = album.id;
			photo.user = user;
			photo.title = text(entry, ATOM, "title");
			photo.summary = text(entry, ATOM, "summary");
			photo.keywords = text(entry, MEDIA, "keywords");
			photo.client = text(entry, GPHOTO, "client");
			photo.width = image.getWidth();
			photo.height = image.getHeight();
			photo.timestamp = System.currentTimeMillis();
			photo.file = store("picasa", photo.id + ".jpg", jpeg);
			photos.put(photo.id, photo);
			album.photos.add(photo);
			request.respond(201, "application/atom+xml", photoXml(photo, true));
		}
	}

	private Album dropBox(String user) {
		for (Album album : albums.values()) {
			if (album.user.equals(user) && "Drop Box".equals(album.title)) {
				return album;
			}
		}
		Album album = new Album();
		album.id = newId();
		album.user = user;
		album.title = "Drop Box";
		album.access = "protected";
		album.timestamp = System.currentTimeMillis();
		albums.put(album.id, album);
		return album;
	}

	private void updateAlbum(Album album, Document entry) {
		album.title = text(entry, ATOM, "title");
		album.summary = text(entry, ATOM, "summary");
		album.location = text(entry, GPHOTO, "location");
		album.access = text(entry, GPHOTO, "access") != null ? text(entry, GPHOTO, "access") : "public";
		album.timestamp = System.currentTimeMillis();
	}

	private long quotaUsed(String user) {
		long rv = 0;
		for (Photo photo : photos.values()) {
			rv += photo.user.equals(user) ? photo.file.length() : 0;
		}
		return rv;
	}

	private String userElements(String user) {
		return "<gphoto:user>" + xml(user) + "</gphoto:user><gphoto:nickname>" + xml(user) + "</gphoto:nickname><gphoto:quotalimit>" + QUOTA_LIMIT
				+ "</gphoto:quotalimit><gphoto:quotacurrent>" + quotaUsed(user) + "</gphoto:quotacurrent><gphoto:maxPhotosPerAlbum>"
				+ MAX_PHOTOS_PER_ALBUM + "</gphoto:maxPhotosPerAlbum>";
	}

	private String albumXml(Album album, boolean standalone) {
		String entryUrl = entryUrl(album.user) + "/albumid/" + album.id;
		return "<entry" + (standalone ? NAMESPACES : "") + "><id>" + entryUrl + "</id><published>" + date(album.timestamp) + "</published><updated>"
				+ date(album.timestamp) + "</updated>" + kind("album") + "<title type='text'>" + xml(album.title) + "</title><summary type='text'>"
				+ xml(album.summary) + "</summary><link rel='http://schemas.google.com/g/2005#feed' type='application/atom+xml' href='"
				+ feedUrl(album.user) + "/albumid/" + album.id + "'/><link rel='alternate' type='text/html' href='" + getUrl() + "/" + album.user + "/"
				+ album.id + "'/><link rel='self' type='application/atom+xml' href='" + entryUrl + "'/><link rel='edit' type='application/atom+xml' href='"
				+ entryUrl + "'/><author><name>" + xml(album.user) + "</name></author><gphoto:id>" + album.id + "</gphoto:id><gphoto:location>"
				+ xml(album.location) + "</gphoto:location><gphoto:access>" + album.access + "</gphoto:access><gphoto:timestamp>" + album.timestamp
				+ "</gphoto:timestamp><gphoto:numphotos>" + album.photos.size() + "</gphoto:numphotos><gphoto:numphotosremaining>"
				+ (MAX_PHOTOS_PER_ALBUM - album.photos.size()) + "</gphoto:numphotosremaining><gphoto:user>" + xml(album.user) + "</gphoto:user></entry>";
	}

	private String photoXml(Photo photo, boolean standalone) {
		String entryUrl = entryUrl(photo.user) + "/albumid/" + photo.albumId + "/photoid/" + photo.id;
		String fileName = photo.title != null ? photo.title.replaceAll("[^\\w.-]", "_") : photo.id + ".jpg";
		String thumbnails = "";
		for (int size : new int[] { 72, 144, 288 }) {
			double scale = Math.min(1.0, (double) size / Math.max(photo.width, photo.height));
			thumbnails += "<media:thumbnail url='" + getUrl() + "/files/" + photo.id + "/s" + size + "/" + fileName + "' width='"
					+ Math.round(photo.width * scale) + "' height='" + Math.round(photo.height * scale) + "'/>";
		}
		return "<entry" + (standalone ? NAMESPACES : "") + "><id>" + entryUrl + "</id><published>" + date(photo.timestamp) + "</published><updated>"
				+ date(photo.timestamp) + "</updated>" + kind("photo") + "<title type='text'>" + xml(photo.title) + "</title><summary type='text'>"
				+ xml(photo.summary) + "</summary><content type='image/jpeg' src='" + getUrl() + "/files/" + photo.id + "/" + fileName + "'/>"
				+ "<link rel='alternate' type='text/html' href='" + getUrl() + "/" + photo.user + "/" + photo.albumId + "#" + photo.id + "'/>"
				+ "<link rel='self' type='application/atom+xml' href='" + entryUrl + "'/><link rel='edit' type='application/atom+xml' href='" + entryUrl
				+ "'/><link rel='edit-media' type='image/jpeg' href='" + getUrl() + "/files/" + photo.id + "/" + fileName + "'/><gphoto:id>" + photo.id
				+ "</gphoto:id><gphoto:albumid>" + photo.albumId + "</gphoto:albumid><gphoto:width>" + photo.width + "</gphoto:width><gphoto:height>"
				+ photo.height + "</gphoto:height><gphoto:size>" + photo.file.length() + "</gphoto:size><gphoto:client>" + xml(photo.client)
				+ "</gphoto:client><gphoto:timestamp>" + photo.timestamp + "</gphoto:timestamp><media:group><media:content url='" + getUrl() + "/files/"
				+ photo.id + "/" + fileName + "' width='" + photo.width + "' height='" + photo.height + "' type='image/jpeg' medium='image'/>"
				+ thumbnails + "<media:title type='plain'>" + xml(photo.title) + "</media:title><media:description type='plain'>" + xml(photo.summary)
				+ "</media:description><media:keywords>" + xml(photo.keywords) + "</media:keywords></media:group></entry>";
	}

	private String feedUrl(String user) {
		return getUrl() + "/data/feed/api/user/" + user;
	}

	private String entryUrl(String user) {
		return getUrl() + "/data/entry/api/user/" + user;
	}

	private static String kind(String kind) {
		return "<category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/photos/2007#" + kind + "'/>";
	}

	private static String date(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}

	private static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	/** The text of the entry's first element of that name, null if it has none. */
	private static String text(Document entry, String namespace, String name) {
		NodeList elements = entry.getElementsByTagNameNS(namespace, name);
		return elements.getLength() > 0 ? elements.item(0).getTextContent() : null;
	}

	/** Starts the server: PicasaServer [port [data folder [user password ...]]]. */
	public static void main(String[] args) throws Exception {
		PicasaServer server = new PicasaServer(dataDir(args, "picasa-standin"));
		for (int i = 2; i + 1 < args.length; i += 2) {
			server.addUser(args[i], args[i + 1]);
		}
		run(server, args, 8703, "Users: " + server.passwords.keySet() + ". Run the program with -Dorg.melleno.client.publishing.picasa.url=<that URL>.");
	}
}

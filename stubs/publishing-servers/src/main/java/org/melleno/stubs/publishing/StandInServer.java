/*
 * Part of the stand-ins for the photo-sharing services (Facebook, Flickr, Picasa Web) that the publishing bundles
 * 013-018 call and that can't be reached here. The HTTP plumbing the three servers share: a JDK HttpServer on
 * 127.0.0.1, requests with their query, form and multipart parameters, answers, and the folder the uploaded photos
 * are kept in. One request is served at a time, so the servers' state needs no further locking.
 */
package org.melleno.stubs.publishing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public abstract class StandInServer {

	/** Where the uploaded photos are kept. */
	protected final File dataDir;

	private HttpServer server;
	private long lastId = System.currentTimeMillis() / 1000 * 1000;

	protected StandInServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/** Starts serving on the port (0: a free one). */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					synchronized (StandInServer.this) {
						serve(new Request(exchange));
					}
				} catch (Exception e) {
					e.printStackTrace();
					respond(exchange, 500, "text/plain", String.valueOf(e));
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** http://127.0.0.1:port, the value for the service's system property. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	protected abstract void serve(Request request) throws Exception;

	/** A new id, unique in this server. */
	protected String newId() {
		return String.valueOf(++lastId);
	}

	/** Keeps an uploaded photo in dataDir/folder. */
	protected File store(String folder, String fileName, byte[] data) throws IOException {
		File dir = new File(dataDir, folder);
		dir.mkdirs();
		File file = new File(dir, fileName);
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		return file;
	}

	/** Starts a server from the command line arguments [port [data folder]] and reports where it listens. */
	protected static void run(StandInServer server, String[] args, int defaultPort, String usage) throws IOException {
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : defaultPort);
		System.out.println(server.getClass().getSimpleName() + " listening on " + server.getUrl() + ", photos in "
				+ server.dataDir.getAbsolutePath() + ". " + usage);
	}

	protected static File dataDir(String[] args, String name) {
		return new File(args.length > 1 ? args[1] : new File(System.getProperty("java.io.tmpdir"), name).getPath());
	}

	static void respond(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	static String xml(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	static String json(String text) {
		if (text == null) {
			return "null";
		}
		StringBuilder rv = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				rv.append('\\').append(c);
			} else if (c < ' ') {
				rv.append(String.format("\\u%04x", (int) c));
			} else {
				rv.append(c);
			}
		}
		return rv.append('"').toString();
	}

	/** A part of a multipart body. */
	protected static class Part {
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		public byte[] body;

		/** The name of a form-data part. */
		public String name() {
			return headerParameter(headers.get("content-disposition"), "name");
		}

		String text() throws UnsupportedEncodingException {
			return new String(body, "UTF-8");
		}
	}

	/** A parameter of a header such as Content-Type or Content-Disposition (a="b"; c=d). */
	protected static String headerParameter(String header, String name) {
		if (header == null) {
			return null;
		}
		for (String element : header.split(";")) {
			String[] pair = element.trim().split("=", 2);
			if (pair.length == 2 && pair[0].trim().equalsIgnoreCase(name)) {
				String value = pair[1].trim();
				return value.startsWith("\"") ? value.substring(1, value.length() - 1) : value;
			}
		}
		return null;
	}

	static Map<String, String> parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
		if (form != null && form.length() > 0) {
			for (String pair : form.split("&")) {
				String[] nameValue = pair.split("=", 2);
				into.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
			}
		}
		return into;
	}

	/** An HTTP request with its parameters: those of the query, and those of a form or multipart/form-data body. */
	protected static class Request {
		final HttpExchange exchange;
		public final String method;
		final String path;
		final byte[] body;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		public final List<Part> parts = new ArrayList<Part>();

		Request(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getPath();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			body = readAll(exchange.getRequestBody());
			String contentType = header("Content-Type");
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, "UTF-8"), params);
			} else if (contentType != null && contentType.startsWith("multipart/")) {
				parseMultipart(headerParameter(contentType, "boundary"));
				for (Part part : parts) {
					if (part.name() != null && headerParameter(part.headers.get("content-disposition"), "filename") == null) {
						params.put(part.name(), part.text());
					}
				}
			}
		}

		public String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		String param(String name) {
			return params.get(name);
		}

		public void respond(int status, String contentType, String body) throws IOException {
			StandInServer.respond(exchange, status, contentType, body);
		}

		void redirect(String location) throws IOException {
			exchange.getResponseHeaders().set("Location", location);
			exchange.sendResponseHeaders(302, -1);
		}

		void respondFile(File file) throws IOException {
			byte[] bytes = readAll(new FileInputStream(file));
			exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
		}

		/** Splits the body at the boundary lines into parts of header lines, an empty line and content. */
		private void parseMultipart(String boundary) throws IOException {
			byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
			int start = indexOf(body, delimiter, 0);
			while (start != -1) {
				int partStart = start + delimiter.length;
				if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
					break; // the closing delimiter
				}
				partStart += 2; // CRLF after the delimiter
				int end = indexOf(body, delimiter, partStart);
				if (end == -1) {
					break;
				}
				int contentEnd = end - 2; // CRLF before the next delimiter
				int headersEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), partStart);
				Part part = new Part();
				for (String line : new String(body, partStart, headersEnd - partStart, "UTF-8").split("\r\n")) {
					int colon = line.indexOf(':');
					if (colon != -1) {
						part.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
					}
				}
				part.body = new byte[Math.max(0, contentEnd - headersEnd - 4)];
				System.arraycopy(body, headersEnd + 4, part.body, 0, part.body.length);
				parts.add(part);
				start = end;
			}
		}
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}

/*
 * A stand-in for the issue-report endpoint (http://service.issuereports.example/issuereporting/issuereporting) as
 * 020's ReportingService uses it, written from that call, since the service can't be reached here. Point the code at
 * it with -Dorg.melleno.client.reporting.url=http://127.0.0.1:<port>/issuereporting/issuereporting. It takes a POST
 * (any path) with a multipart/form-data body of the parts clientId, issueDescription, contactEmail (optional) and
 * compressedLogFiles (the zip of log files), and keeps each report in memory and in a folder of its own under the data
 * folder: clientId.txt, issueDescription.txt, contactEmail.txt and compressedLogFiles.zip. It answers 200 "OK".
 *
 * By hand: java -cp stubs/issue-reporting/target/classes org.melleno.stubs.reporting.IssueReportServer [port [folder]]
 */
package org.melleno.stubs.reporting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class IssueReportServer {

	/** A received report: its multipart parts by name, and the folder it is kept in. */
	public static class Report {
		public final Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		public File folder;

		/** The text of a part, or null if the report has none of that name. */
		public String text(String name) throws IOException {
			byte[] body = parts.get(name);
			return body == null ? null : new String(body, "UTF-8");
		}
	}

	private final File dataDir;
	private final List<Report> reports = new ArrayList<Report>();
	private HttpServer server;

	public IssueReportServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/** Starts serving on the port (0: a free one). */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					int status = 405;
					if (exchange.getRequestMethod().equals("POST")) {
						receive(exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()));
						status = 200;
					}
					byte[] answer = (status == 200 ? "OK" : "POST a multipart issue report").getBytes("UTF-8");
					exchange.sendResponseHeaders(status, answer.length);
					exchange.getResponseBody().write(answer);
				} catch (Exception e) {
					e.printStackTrace();
					exchange.sendResponseHeaders(500, -1);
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

	/** The endpoint's URL, the value for org.melleno.client.reporting.url. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/issuereporting/issuereporting";
	}

	/** The reports received so far, oldest first. */
	public synchronized List<Report> getReports() {
		return new ArrayList<Report>(reports);
	}

	private synchronized void receive(String contentType, byte[] body) throws IOException {
		Report report = new Report();
		String boundary = contentType == null ? null : contentType.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
		if (contentType == null || !contentType.startsWith("multipart/form-data") || boundary.equals(contentType)) {
			throw new IOException("Not a multipart/form-data body: " + contentType);
		}
		// the parts lie between the lines "--boundary": header lines, an empty line, the content and CRLF
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
		for (int start = indexOf(body, delimiter, 0); start != -1;) {
			int partStart = start + delimiter.length + 2;
			int end = indexOf(body, delimiter, partStart);
			if (end == -1) {
				break; // after the closing "--boundary--"
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), partStart);
			String headers = new String(body, partStart, headersEnd - partStart, "UTF-8");
			String name = headers.replaceFirst("(?is).*content-disposition:[^\r\n]*;\\s*name=\"([^\"]*)\".*", "$1");
			byte[] content = new byte[end - 2 - (headersEnd + 4)];
			System.arraycopy(body, headersEnd + 4, content, 0, content.length);
			report.parts.put(name, content);
			start = end;
		}
		report.folder = new File(dataDir, "report-" + (reports.size() + 1));
		report.folder.mkdirs();
		for (Map.Entry<String, byte[]> part : report.parts.entrySet()) {
			String fileName = part.getKey() + (part.getKey().equals("compressedLogFiles") ? ".zip" : ".txt");
			OutputStream out = new FileOutputStream(new File(report.folder, fileName));
			try {
				out.write(part.getValue());
			} finally {
				out.close();
			}
		}
		reports.add(report);
		System.out.println("Issue report kept in " + report.folder + ": " + report.parts.keySet());
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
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

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		File dataDir = new File(args.length > 1 ? args[1] : new File(System.getProperty("java.io.tmpdir"), "issue-reports").getPath());
		IssueReportServer server = new IssueReportServer(dataDir);
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("IssueReportServer listening on " + server.getUrl() + ", reports kept in " + dataDir.getAbsolutePath()
				+ ". Run the program with -Dorg.melleno.client.reporting.url=<that URL>.");
	}
}

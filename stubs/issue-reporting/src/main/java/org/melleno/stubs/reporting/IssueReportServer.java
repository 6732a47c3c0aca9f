/*
 * A stand-in for the issue-report endpoint (http://service.issuereports.example/issuereporting/issuereporting) as
 * 020's ReportingService uses it, written from that call, since the service can't be reached here. Point the code at
 * it with -Dorg.melleno.client.reporting.url=http://127.0.0.1:<port>/issuereporting/issuereporting. It takes a POST
 * (any path) with a multipart/form-data body of the parts clientId, issueDescription, contactEmail (optional) and
 * compressedLogFiles (the zip of log files), and keeps each report in memory and in a folder of its own under the data
 * folder: clientId.txt, issueDescription.txt, contactEmail.txt and compressedLogFiles.zip. It answers 200 "OK".
 *
 * It serves through the publishing stand-ins' StandInServer (stubs/publishing-servers).
 *
 * By hand: java -cp stubs/issue-reporting/target/classes:stubs/publishing-servers/target/classes
 *   org.melleno.stubs.reporting.IssueReportServer [port [folder]]
 */
package org.melleno.stubs.reporting;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.melleno.stubs.publishing.StandInServer;

public class IssueReportServer extends StandInServer {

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

	private final List<Report> reports = new ArrayList<Report>();

	public IssueReportServer(File dataDir) {
		super(dataDir);
	}

	/** The endpoint's URL, the value for org.melleno.client.reporting.url. */
	public String getUrl() {
		return super.getUrl() + "/issuereporting/issuereporting";
	}

	/** The reports received so far, oldest first. */
	public synchronized List<Report> getReports() {
		return new ArrayList<Report>(reports);
	}

	protected void serve(Request request) throws Exception {
		if (!request.method.equals("POST")) {
			request.respond(405, "text/plain", "POST a multipart issue report");
			return;
		}
		String contentType = request.header("Content-Type");
		if (contentType == null || !contentType.startsWith("multipart/form-data") || headerParameter(contentType, "boundary") == null) {
			throw new IOException("Not a multipart/form-data body: " + contentType);
		}
		Report report = new Report();
		report.folder = new File(dataDir, "report-" + (reports.size() + 1));
		report.folder.mkdirs();
		for (Part part : request.parts) {
			report.parts.put(part.name(), part.body);
			store(report.folder.getName(), part.name() + (part.name().equals("compressedLogFiles") ? ".zip" : ".txt"), part.body);
		}
		reports.add(report);
		System.out.println("Issue report kept in " + report.folder + ": " + report.parts.keySet());
		request.respond(200, "text/plain", "OK");
	}

	public static void main(String[] args) throws IOException {
		IssueReportServer server = new IssueReportServer(dataDir(args, "issue-reports"));
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("IssueReportServer listening on " + server.getUrl() + ", reports kept in " + server.dataDir.getAbsolutePath()
				+ ". Run the program with -Dorg.melleno.client.reporting.url=<that URL>.");
	}
}

package org.melleno.client.service.reporting;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.melleno.client.common.PGAssert;
import org.melleno.client.service.reporting.log.LogFiles;
import org.melleno.client.service.reporting.log.LogFilesCompressor;
import org.melleno.client.service.reporting.log.LogFilesLocator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports issues to a service endpoint.
 */
public class ReportingService {

	private Logger log = LoggerFactory.getLogger(getClass());

	/** URL of an issue-report endpoint to post to instead of the service's (a local stand-in, see stubs/issue-reporting) */
	public static final String ISSUEREPORTING_URL_PROPERTY = "org.melleno.client.reporting.url";

	private static final String ISSUEREPORTING_SERVICE_ENDPOINT = System.getProperty(ISSUEREPORTING_URL_PROPERTY, "http://service.issuereports.example/issuereporting/issuereporting");

	private static final String CLIENT_ID_PARAM_NAME = "clientId";

	private static final String ISSUE_DESCRIPTION_PARAM_NAME = "issueDescription";

	private static final String CONTACT_EMAIL_PARAM_NAME = "contactEmail";

	private static final String COMPRESSED_LOG_FILES_PARAM_NAME = "compressedLogFiles";
	
	private static final int MAX_ISSUE_DESCRIPTION_LENGTH = 10240;
	
	private static final int MAX_CONTACT_EMAIL_LENGTH = 255;

	/**
	 * On-demand holder for the <code>ReportingService</code> singleton instance.
	 */
	private static class Singleton {

		public static final ReportingService instance = new ReportingService();
	}

	private ReportingService() {
	}

	/**
	 * @return Returns the singleton instance.
	 */
	public static ReportingService getInstance() {

		return Singleton.instance;
	}

	/**
	 * Reports an issue.
	 *
	 * @param issueDescription The description of the issue to be reported.
	 * @param contactEmail The "contact email" optionally provided by the user.
	 */
	public void reportIssue(String issueDescription, String contactEmail) {

		PGAssert.assertNotNullParameter("issueDescription", issueDescription);

		log.warn("Flushing logs prior to submitting user issue.");

		List<Part> partList = new ArrayList<Part>();

		String clientId = getClientId();
		
		StringPart clientIdPart = new StringPart(CLIENT_ID_PARAM_NAME, clientId);

		partList.add(clientIdPart);

		String truncatedIssueDescription = truncateParam(issueDescription, MAX_ISSUE_DESCRIPTION_LENGTH);

		// Always include the issue description.
		StringPart issueDescriptionPart = new StringPart(ISSUE_DESCRIPTION_PARAM_NAME, truncatedIssueDescription);

		partList.add(issueDescriptionPart);

		if (contactEmail != null && ! contactEmail.trim().isEmpty()) {

			String truncatedContactEmail = truncateParam(contactEmail, MAX_CONTACT_EMAIL_LENGTH);
			
			// E-mail address provided by user.
			StringPart contactEmailPart = new StringPart(CONTACT_EMAIL_PARAM_NAME, truncatedContactEmail);

			partList.add(contactEmailPart);
		}

		// Log files to be compressed in a single file and included in this request.
		FilePart compressedLogFilesPart = createCompressedLogFilesPart();

		if (compressedLogFilesPart != null) {

			partList.add(compressedLogFilesPart);
		}
		
		Part[] parts = partList.toArray(new Part[partList.size()]);

		PostMethod post = new PostMethod(ISSUEREPORTING_SERVICE_ENDPOINT);

		MultipartRequestEntity requestEntity = new MultipartRequestEntity(parts, post.getParams());

		post.setRequestEntity(requestEntity);

		// Execute the POST method
		try {

			HttpClient client = new HttpClient();
			
			HttpConnectionManager connectionManager = client.getHttpConnectionManager();
			
			HttpConnectionManagerParams connectionParams = connectionManager.getParams();
			
			connectionParams.setConnectionTimeout( 2 * 60 * 1000);
			
			int statusCode = client.executeMethod(post);

			if (statusCode != HttpStatus.SC_OK) {
				
				log.error("Method failed: {}", post.getStatusLine());
			}

			byte[] responseBody = post.getResponseBody();
			
			log.debug(new String(responseBody));
		}
		catch (HttpException httpException) {

			log.error("Fatal protocol violation: {}", httpException.getMessage());
		}
		catch (IOException ioException) {

			log.error("Fatal transport error: {}", ioException.getMessage());
		}
		finally {

			// Release the connection.
			post.releaseConnection();
		}
	}

	private String truncateParam(String param, int maxParamLength) {

		String rv = param;
		
		if (param.length() > maxParamLength) {
			
			rv = param.substring(0, maxParamLength);
		}
		
		return rv;
	}

	/**
	 * Creates a file part containing every available log file compressed in a single
	 * file.
	 *
	 * @return The file part containing a single file with all available log files.
	 */
	private FilePart createCompressedLogFilesPart() {

		FilePart rv = null;

		LogFiles logFiles = LogFilesLocator.locateLogFiles();

		if (logFiles == null) {

			log.error("Log files couln't be located. Issue will be submitted without the log files.");

			return null;
		}

		File compressedLogFiles = new LogFilesCompressor().compress(logFiles);

		if (compressedLogFiles == null) {

			log.error("Single file containing compressed log files isn't available. Issue will be "
			                	+ "submitted without the log files.");

			return null;
		}

		try {

			rv = new FilePart(COMPRESSED_LOG_FILES_PARAM_NAME, compressedLogFiles);
		}
		catch (FileNotFoundException nfe) {

			log.error("Couldn't find the single file containing compressed log files. Issue will "
			                + "be submitted without the log files.");
		}

		compressedLogFiles.deleteOnExit();

		return rv;
	}

	private String getClientId() {

		// No client identification is available; a fixed value is reported.
		return "Unknown";
	}
}

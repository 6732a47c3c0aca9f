/*
 * Turns platform URLs into file URLs that local file APIs can use, and checks that executables can
 * be run. getFileUrl resolves non-file URLs through FileLocator.toFileURL and then escapes spaces.
 * getExePath uses that result, converts it to a File through a URI, requires execute permission
 * and returns the absolute path. Each of these failures is reported as PGException.
 */
package org.melleno.client.resources;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.melleno.client.common.PGException;

public class ResourceUrlHelper {

	public ResourceUrlHelper() {
	}
	
	// Example: Convert platform:/plugin/org.melleno.client/static/images/rendered/002496.JPG to file URL
	public URL getFileUrl(URL platformUrl) {
		URL fileUrl = platformUrl;
		try {
			// URLs whose protocol already starts with "file" skip resolution but still go through
			// space escaping.
			if ((fileUrl.getProtocol() == null) || (!fileUrl.getProtocol().startsWith("file"))) {
				fileUrl = FileLocator.toFileURL(platformUrl);
			}
			
			// The resolved file URL may contain unescaped space chars; escape them
			fileUrl = fixUrlEscapeChars(fileUrl);
			
			return fileUrl;
		}
		catch (Exception anyException) {
			throw new PGException(
					new StringBuilder("Failed to convert URL. Cause: ")
					.append(anyException.getLocalizedMessage())
					.toString(), anyException);
		}
	}
	
	private URL fixUrlEscapeChars(URL urlWithUnescapedChars) throws MalformedURLException {
		String externalForm = urlWithUnescapedChars.toExternalForm();
		
		// Only spaces are rewritten, e.g. "file:/a b/x.sh" becomes "file:/a%20b/x.sh"; without
		// this, toURI in getExePath would reject the space.
		externalForm = externalForm.replaceAll(" ", "%20");
		
		return new URL(externalForm);
	}
	
	public String getExePath(URL platformUrl) {
		// Checked here so a null URL gets this message instead of a NullPointerException that
		// getFileUrl would wrap as a conversion failure.
		if ( platformUrl == null ) {
			throw new PGException(
				new StringBuilder("Invalid exe resource URL: ")
				.append(platformUrl)
				.toString());
		}
		
		// Example: Convert platform:/plugin/org.melleno.client/resources/bin/mac/hugin_stitcher.sh to file URL
		ResourceUrlHelper resourceUrlHelper = new ResourceUrlHelper();
		URL exeFileUrl = resourceUrlHelper.getFileUrl(platformUrl);

		// Validate the exe file:
		File exeFile = null;
		try {
			// File(URI) accepts only absolute file URIs; anything else, like a malformed URI, is
			// wrapped in PGException.
			exeFile = new File(exeFileUrl.toURI());
		}
		catch (Exception anyException) {
			throw new PGException(
					new StringBuilder("Failed to convert url: ")
					.append(platformUrl)
					.append(" to URI. Cause:  ")
					.append(anyException)
					.toString(), anyException);
		}
		
		// canExecute is also false when the file does not exist, so a missing file is reported as
		// a permission failure.
		if ( ! exeFile.canExecute() ) {
			throw new PGException(
					new StringBuilder("No execute permissions on: ")
					.append(exeFile)
					.toString());
		}
		
		
		
		return exeFile.getAbsolutePath();
	}
}

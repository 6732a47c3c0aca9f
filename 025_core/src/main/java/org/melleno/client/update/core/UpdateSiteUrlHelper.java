/*
 * Picks an install site from the update manager's current configuration and turns file URLs into
 * file paths. Both public getters call getInstallSiteContainer, so each call queries SiteManager
 * again, and the returned path and site always come from the same entry. Any failure during lookup
 * surfaces as PGException.
 */
package org.melleno.client.update.core;

import java.io.File;

import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.configuration.IInstallConfiguration;
import org.eclipse.update.configuration.ILocalSite;
import org.eclipse.update.core.SiteManager;
import org.melleno.client.common.PGException;

public class UpdateSiteUrlHelper {

	/**
	 * Holds the chosen site together with its URL string, so that one scan can feed either getter.
	 */
	private class SiteContainer {
		private String sitePath;
		private IConfiguredSite configuredSite;

		public IConfiguredSite getConfiguredSite() {
			return configuredSite;
		}

		public void setConfiguredSite(IConfiguredSite configuredSite) {
			this.configuredSite = configuredSite;
		}

		public String getSitePath() {
			return sitePath;
		}

		public void setSitePath(String sitePath) {
			this.sitePath = sitePath;
		}
	}

	public String getInstallSiteUrl() {
		SiteContainer rval = getInstallSiteContainer();

		return rval.getSitePath();
	}

	public IConfiguredSite getConfiguredInstallSite() {
		SiteContainer rval = getInstallSiteContainer();

		return rval.getConfiguredSite();
	}

	private SiteContainer getInstallSiteContainer() {
		SiteContainer rval = new SiteContainer();
		IConfiguredSite[] sitesCopy;
		try
		{
			ILocalSite localSite = SiteManager.getLocalSite();
			IInstallConfiguration config = localSite.getCurrentConfiguration();
			IConfiguredSite[] sites = config.getConfiguredSites();
			IConfiguredSite installSite;

			if (sites != null && sites.length >= 1) {
				boolean first = true;

				sitesCopy = sites;
				for (IConfiguredSite configuredSite : sitesCopy) {
					installSite = configuredSite;
					String path = installSite.getSite().getURL().toExternalForm();

					// The first site is the fallback when no site qualifies
					if (first) {
						rval.setSitePath(path);
						rval.setConfiguredSite(installSite);
					}
					first = false;

					// The first site whose URL contains neither "trunk" nor ".metadata" replaces
					// the fallback and ends the scan.
					if (path != null && path.indexOf("trunk") < 0 && path.indexOf(".metadata") < 0) {
						rval.setSitePath(path);
						rval.setConfiguredSite(installSite);
						break;
					}
				}
			}
			else {
				// PGException is unchecked because the method declares no throws, so the catch
				// below also receives it and wraps it again.
				throw new PGException("No configured sites found at local site: " + localSite);
			}
		}
		catch (Exception anyException) {
			throw new PGException("Failed to retrieve local site: " + anyException, anyException);
		}

		return rval;
	}

	/**
	 * Returns the text after the first occurrence of searchForStr, wherever it appears. If the two
	 * strings are equal, the input comes back unchanged.
	 */
	private String removePrefix(String findInStr, String searchForStr) {
		if (findInStr == null && searchForStr == null) {
			return null;
		}

		String rval = findInStr;
		int indexOfFileUrlPrefix = findInStr.indexOf(searchForStr);
		if (indexOfFileUrlPrefix >= 0 &&
				findInStr.length() > searchForStr.length()) {
			int beginIndex = indexOfFileUrlPrefix + searchForStr.length();
			rval = findInStr.substring(beginIndex);
		}

		return rval;
	}

	public String convertFileUrlToFilePath(String fileUrl) {
		String rval = fileUrl;

		if (fileUrl != null) {
			rval = removePrefix(fileUrl, File.separator.equals("/") ? "file://" : "file:///");
			if (fileUrl.equals(rval)) {
				if (!File.separator.equals("/")) {
					rval = removePrefix(fileUrl, "file://");
				}

				if (fileUrl.equals(rval)) {
					rval = removePrefix(fileUrl, File.separator.equals("/") ? "file:" : "file:/");
				}
			}
		}

		return rval;
	}
}

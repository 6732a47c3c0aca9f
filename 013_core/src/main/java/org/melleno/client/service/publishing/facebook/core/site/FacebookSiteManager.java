/*
 * Builds Facebook site objects and keeps the model's credentials store in step with them. A site
 * can be built from a saved credentials record, whose site-specific data holds the access token,
 * or from three plain strings. Saving and deleting both wrap their arguments in a site and pass it
 * to one private routine. That routine looks up existing records by service id and site name in
 * one transaction, then updates, deletes or creates records in a second.
 */
package org.melleno.client.service.publishing.facebook.core.site;

import java.util.Arrays;
import java.util.Collection;

import org.melleno.client.PGCore;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWork;
import org.melleno.client.model.credentials.ICredentials;
import org.melleno.client.model.credentials.ICredentialsManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacebookSiteManager {

	private Logger log = LoggerFactory.getLogger(getClass());

	public FacebookSiteManager() {
		super();
	}
	
	// Creates a Facebook site from a set of credentials saved in the manager.
	//
	public IFacebookSite createSite(ICredentials credentialsSourceObject) {

		FacebookSite facebookSite = new FacebookSite();
		facebookSite.setSiteName(credentialsSourceObject.getSiteName());
		facebookSite.setUsername(credentialsSourceObject.getSiteUsername());
		String accessToken = credentialsSourceObject.getSiteSpecificData();
		// The access token is the one required value, so it is asserted non-null before copying.
		// Site name and username are copied as they are.
		PGAssert.assertNotNull("Saved site does not have an access token.", accessToken);
		facebookSite.setAccessToken(accessToken);
		
		return facebookSite;
	}

	/**
	 * Copies the three values with no checks. saveSite and deleteSite use it only to wrap their
	 * arguments.
	 */
	public IFacebookSite createSite(String siteName, String username, String accessToken) {

		FacebookSite facebookSite = new FacebookSite();
		facebookSite.setSiteName(siteName);
		facebookSite.setUsername(username);
		facebookSite.setAccessToken(accessToken);
		
		return facebookSite;
	}
	
	public void saveSite(final String siteName, final String username, final String accessToken) {

		IFacebookSite site = createSite(siteName, username, accessToken);

		saveCredentials(Arrays.asList(site), false);
	}

	/**
	 * Nothing happens unless the username is non-empty. Any record found for the site name is
	 * deleted, whatever username and token it holds.
	 */
	public void deleteSite(final String siteName, final String username, final String accessToken) {

		IFacebookSite site = createSite(siteName, username, accessToken);

		saveCredentials(Arrays.asList(site), true);
	}

	
	/**
	 * Sites that are null or have an empty username are skipped. The operation name feeds only the
	 * log messages.
	 */
	private void saveCredentials(Collection<IFacebookSite> facebookSites, boolean deleting) {

		String operationName = "save";
		
		if (deleting) {
			operationName = "delete";
		}

		for (final IFacebookSite site : facebookSites) {

			if ((site == null) || !PGStringUtility.isNonEmptyString(site.getUsername())) {

				continue;
			}

			// The lookup is keyed by the service package name and the site name. A null result and
			// an empty one are both treated as no match.
			final ICredentials[] credsArray = (ICredentials[])PGCore.getInstance().getModel().doInTransaction(new ITransactionalWork() {
				@Override
				public Object doInTransaction(IModel model) {

					ICredentialsManager credsManager = PGCore.getInstance().getModel().getCredentialsManager();

					// First see if we find anything matching the service and site name.
					//
					return credsManager.findCredentials("org.melleno.client.service.publishing.facebook.core", site.getSiteName());
				}});

			// If we already have creds that match the new or current site's attributes
			if ((credsArray != null) && (credsArray.length > 0)) {

				// A failure while updating or deleting is logged and not rethrown, so the loop
				// moves on to the next site.
				try {

					PGCore.getInstance().getModel().doInTransaction(new ITransactionalWork() {
						@Override
						public Object doInTransaction(IModel model) {

							// Update or delete every matching credentials entry.
							for (ICredentials creds : credsArray) {

								ICredentialsManager credsManager = PGCore.getInstance().getModel().getCredentialsManager();
								if (deleting) {

									credsManager.deleteCredentials(creds);

								} else {
									// Each match is overwritten with this site's values, so
									// several records sharing a site name end up identical.
									updateCredentialsFromSite(creds, site);

									credsManager.saveCredentials(creds);
								}
							}

							return null;
						}});
					
				} catch (Exception anyException) {
					
					log.error("Failed to " + operationName + " Facebook site " + site.getUsername() + "  Cause: " + anyException.getMessage(), anyException);
				}

			} else {

				// Otherwise, the site did not match anything in the credentials
				// inventory, so create a new site if there is something to save
				// ---  otherwise, just log that we couldn't find the
				// site that was requested for deletion.
				//
				if (!deleting) {

					// There was no match and this is a save, so a new record is created under the
					// service id, filled from the site and saved. Exceptions here reach the
					// caller, since only the update path is inside try.
					PGCore.getInstance().getModel().doInTransaction(new ITransactionalWork() {
						@Override
						public Object doInTransaction(IModel model) {

							ICredentialsManager credsManager = PGCore.getInstance().getModel().getCredentialsManager();
							ICredentials creds = credsManager.createCredentials("org.melleno.client.service.publishing.facebook.core");

							updateCredentialsFromSite(creds, site);

							credsManager.saveCredentials(creds);
							
							return null;
						}});

				} else {

					log.debug("When attempting to " + operationName + " Flickir sites"	
							+ ", failed to find credentials for : "	+ site.getUsername());
				}
			}
		}
	}

	/**
	 * The token goes into the site-specific data, the same slot the credentials-based createSite
	 * reads it from.
	 */
	private void updateCredentialsFromSite(ICredentials credsToUpdate, IFacebookSite fromSite) {

		credsToUpdate.setSiteName(fromSite.getSiteName());
		credsToUpdate.setSiteUsername(fromSite.getUsername());
		credsToUpdate.setSiteSpecificData(fromSite.getAccessToken());		
	}


}

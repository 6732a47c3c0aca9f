/*
 * Converts between stored credentials records and Flickr site objects, and writes sites back into
 * the credentials store. createSite builds a site from a credentials record, and persistSite wraps
 * one site and hands it to saveCredentials. For each site with a non-empty site name,
 * saveCredentials looks up the matching records in one model transaction. In a second transaction
 * it then deletes them, or copies the site's name, username and token into each record and saves
 * it. If no record matches and the call is not deleting, it creates and saves a new one; all store
 * access goes through the model held by the PGCore singleton.
 */
package org.melleno.client.service.publishing.flickr.core.site;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.melleno.client.PGCore;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWork;
import org.melleno.client.model.credentials.ICredentials;
import org.melleno.client.model.credentials.ICredentialsManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlickrSiteManager {
    private Logger log = LoggerFactory.getLogger(getClass());

    public FlickrSiteManager() {
    }

    /**
     * The credentials' site-specific data becomes the site token, the reverse of the mapping in
     * updateCredentialsFromSite.
     */
    public IFlickrSite createSite(ICredentials creds) {
        return createFlickrSite(creds.getSiteName(), creds.getSiteUsername(), creds.getSiteSpecificData());
    }

    /**
     * When deleting, records are found by site name alone, so username and token only feed the log
     * messages.
     */
    public void persistSite(String sitename, String username, String token, boolean deleting) {
        Map<String, IFlickrSite> updatedSiteMap = new HashMap<String, IFlickrSite>();
        IFlickrSite newSite = createFlickrSite(sitename, username, token);
        // The map only ever holds this one site, keyed by its username.
        updatedSiteMap.put(newSite.getUsername(), newSite);
        saveCredentials(updatedSiteMap.values(), deleting);    
    }
    
    private IFlickrSite createFlickrSite(String siteName, String username, String token) {
        FlickrSite site = new FlickrSite();
        site.setSiteName(siteName);
        site.setUsername(username);
        site.setToken(token);
        return site;
    }

    /**
     * Null sites, and sites whose name fails PGStringUtility.isNonEmptyString, are skipped without
     * logging.
     */
    public void saveCredentials(Collection<IFlickrSite> flickrSites, final boolean deleting) {
        String operationName = "save";
        if (deleting) {
            operationName = "delete";
        }
        for (final IFlickrSite site : flickrSites) {
            if (site != null) {
                if (PGStringUtility.isNonEmptyString(site.getSitename())) {
                    // The lookup runs in its own transaction and passes its result out as the
                    // return value. Being final, the array can then be captured by the next
                    // anonymous transaction.
                    final ICredentials[] credsArray = (ICredentials[]) PGCore.getInstance().getModel().doInTransaction(new ITransactionalWork() {public Object doInTransaction(IModel model) {
                        ICredentialsManager credsManager = PGCore.getInstance().getModel().getCredentialsManager();
                        // Matching uses the service identifier and the site name. Every record
                        // with this site name is therefore updated or deleted, whatever its
                        // username.
                        final ICredentials[] credsArray = credsManager.findCredentials("org.melleno.client.service.publishing.flickr.core", site.getSitename());
                        return credsArray;                            
                    }});
                    
                    if ((credsArray != null) && (credsArray.length > 0)) {
                        // A failure while deleting or updating is logged and swallowed, and the
                        // loop goes on to the next site. The lookup and creation transactions are
                        // outside this try and are not caught here.
                        try {
                            PGCore.getInstance().getModel().doInTransaction(new ITransactionalWork() {public Object doInTransaction(IModel model) {
                                for (ICredentials creds: credsArray) {
                                    ICredentialsManager credsManager = PGCore.getInstance().getModel().getCredentialsManager();
                                    if (deleting) {
                                        credsManager.deleteCredentials(creds);
                                    } else {
                                        updateCredentialsFromSite(creds, site);
                                        credsManager.saveCredentials(creds);
                                    }

                                }
                                return null;}
                            });
                        } catch (Exception anyException) {
                            log.error("Failed to " + operationName + " Flickr site " + site.getUsername() + ".  Cause: " + anyException.getMessage(), anyException);
                        }
                    } else {
                        // With no existing record, a save creates one under the service
                        // identifier. A delete only logs at debug level.
                        if (!deleting) {
                            PGCore.getInstance().getModel().doInTransaction(new ITransactionalWork() {public Object doInTransaction(IModel model) {
                                ICredentialsManager credsManager = PGCore.getInstance().getModel().getCredentialsManager();
                                ICredentials creds = credsManager.createCredentials("org.melleno.client.service.publishing.flickr.core");
                                updateCredentialsFromSite(creds, site);
                                credsManager.saveCredentials(creds);                    
                                return null;
                            }});                            
                        } else {
                            log.debug("When attempting to " + operationName + " Flickir sites, failed to find credentials for : " + site.getUsername());
                        }
                    }                
                }
            }
        }
    }

    /**
     * The token is stored as the site-specific data, which createSite later reads back as the
     * token.
     */
    private void updateCredentialsFromSite(ICredentials credsToUpdate, IFlickrSite fromSite) {
        credsToUpdate.setSiteName(fromSite.getSitename());
        credsToUpdate.setSiteUsername(fromSite.getUsername());
        credsToUpdate.setSiteSpecificData(fromSite.getToken());
    }        

    
}

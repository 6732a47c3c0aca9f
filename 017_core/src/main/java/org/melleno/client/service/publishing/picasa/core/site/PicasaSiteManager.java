/*
 * Turns Picasa site details into stored credentials records through the core model's credentials
 * manager. The public methods build a site from a name, username and password, then pass it to
 * saveCredentials with a flag that chooses save or delete. For each usable site, saveCredentials
 * looks up matching records in one transaction. It then updates, deletes or creates records in a
 * second transaction.
 */
package org.melleno.client.service.publishing.picasa.core.site;

import java.util.Arrays;
import java.util.Collection;

import org.melleno.client.PGCore;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWork;
import org.melleno.client.model.credentials.ICredentials;
import org.melleno.client.model.credentials.ICredentialsManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PicasaSiteManager {

    private Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Copies the stored site name, username and password into a new site; the credentials' site
     * URL is not read.
     */
    public IPicasaSite createSite(ICredentials creds) {
        PicasaSite site = new PicasaSite();

        site.setSiteName(creds.getSiteName());
        site.setUsername(creds.getSiteUsername());
        site.setPassword(creds.getSitePassword());

        return site;
    }

    private PicasaSite createSite(String sitename, String username, String password){
        PicasaSite rv = new PicasaSite();
        rv.setUsername(username);
        rv.setSiteName(sitename);
        rv.setPassword(password);

        return rv;
    }

    public void saveSite(String sitename, String username, String password){
        PicasaSite site = createSite(sitename, username, password);
        // The cast makes Arrays.asList produce a List<IPicasaSite>, which saveCredentials accepts;
        // without it the element type would be PicasaSite.
        saveCredentials(Arrays.asList((IPicasaSite) site), false);
    }

    public void deleteSite(String sitename, String username, String password){
        IPicasaSite site = createSite(sitename, username, password);
        // Records are found by site name only, so the username and password passed here don't
        // decide which records are removed.
        saveCredentials(Arrays.asList(site), true);
    }

    /**
     * The deleting flag chooses between saving and deleting each site's credentials, and it also
     * picks the verb used in log messages.
     */
    public void saveCredentials(Collection<IPicasaSite> picasaSites, final boolean deleting) {
        String operationName = "save";
        if (deleting) {
            operationName = "delete";
        }

        for (final IPicasaSite site : picasaSites) {

            // Null sites and sites without a non-empty name are skipped silently, since the name
            // is the lookup key.
            if (site != null && PGStringUtility.isNonEmptyString(site.getSiteName())) {
                // The lookup runs in its own transaction and returns every record stored under the
                // Picasa namespace for this site name; the untyped result is cast back to an
                // array.
                ICredentials[] credsArray = (ICredentials[]) PGCore.getInstance().getModel()
                        .doInTransaction(new ITransactionalWork() {
                            @Override
                            public Object doInTransaction(IModel model) {
                                ICredentialsManager credsManager = PGCore.getInstance().getModel().getCredentialsManager();

                                ICredentials[] credsArray = credsManager.findCredentials("org.melleno.client.service.publishing.picasa.core" ,site.getSiteName());

                                return credsArray;
                            }
                        });

                if (credsArray != null && credsArray.length > 0) {
                    try {
                        // The anonymous class below can only capture a final or effectively final
                        // local, hence this copy.
                        final ICredentials[] credentialsToUpdate = credsArray;

                        PGCore.getInstance().getModel().doInTransaction(new ITransactionalWork() {
                            @Override
                            public Object doInTransaction(IModel model) {

                                // Every matching record is handled, so if one site name has
                                // duplicates, all of them are updated or all of them are deleted.
                                for (ICredentials creds : credentialsToUpdate) {

                                    ICredentialsManager credsManager = PGCore.getInstance().getModel().getCredentialsManager();

                                    if (deleting) {
                                        credsManager.deleteCredentials(creds);
                                    } else {
                                        //updates the creds to match the site
                                        updateCredentialsFromSite(creds, site);

                                        //now updates the creds in the credentials manager
                                        credsManager.saveCredentials(creds);
                                    }
                                }

                                return null;
                            }
                        });
                    } catch (Exception anyException) {
                        // Logs the failure and moves on to the next site; only this
                        // update-or-delete branch is inside the try, so a failure while creating
                        // new credentials is not caught here.
                        log.error("Failed to " + operationName + " Picasa site " + site.getUsername() + ".  Cause: " + anyException.getMessage(), anyException);
                    }
                } else {
                    // When no record matched, a save creates a new record under the namespace,
                    // while a delete has nothing to remove.
                    if (!deleting) {
                        //couldn't find credentials; create instead of update
                        PGCore.getInstance().getModel().doInTransaction(new ITransactionalWork() {
                            @Override
                            public Object doInTransaction(IModel model) {
                                ICredentialsManager credsManager = PGCore.getInstance().getModel().getCredentialsManager();

                                ICredentials creds = credsManager.createCredentials("org.melleno.client.service.publishing.picasa.core");

                                //updates the creds to match the site
                                updateCredentialsFromSite(creds, site);

                                //now saves the creds in the credentials manager
                                credsManager.saveCredentials(creds);

                                return null;
                            }
                        });
                    } else {
                        log.debug("When attempting to " + operationName + " Picasa sites, failed to find credentials for : " + site.getUsername());
                    }
                }
            }
        }
    }

    /**
     * Overwrites the name, username, password and URL, so the record's URL becomes whatever
     * getMainUrl returns.
     */
    private void updateCredentialsFromSite(ICredentials credsToUpdate, IPicasaSite fromSite) {
        credsToUpdate.setSiteName(fromSite.getSiteName());
        credsToUpdate.setSiteUsername(fromSite.getUsername());
        credsToUpdate.setSitePassword(fromSite.getPassword());
        credsToUpdate.setSiteUrl(fromSite.getMainUrl());
    }
}

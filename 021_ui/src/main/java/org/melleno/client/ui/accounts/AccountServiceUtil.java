/*
 * Reads the credentials stored for a plugin id through a model transaction and turns them into
 * IAccount objects with AccountAdapter, skipping credentials that have no site name. It also
 * classifies an account service, where only publisher services are recognised.
 */
package org.melleno.client.ui.accounts;

import java.util.ArrayList;
import java.util.List;

import org.melleno.client.PGCore;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWork;
import org.melleno.client.model.credentials.ICredentials;

public class AccountServiceUtil { 

    public ICredentials[] listCredentials(final String pluginId) {
        // Runs the lookup through the model's transaction wrapper and casts its Object result back
        // to a credentials array.
        return (ICredentials[])PGCore.getInstance().getModel().doInTransaction(
            new ITransactionalWork() {
                public Object doInTransaction(IModel model) {
                    return PGCore.getInstance().getModel().getCredentialsManager().findCredentials(pluginId);
                }
            }
        );
    }
    
    public List listAccounts(String pluginId) {
        List list = new ArrayList();
        ICredentials[] credentials = null;
        credentials = listCredentials(pluginId);
        // A null or empty result gives an empty list rather than null.
        if (credentials == null || credentials.length <= 0) {
            return list;
        }
        
        AccountAdapter adapter = new AccountAdapter();
        ICredentials[] all = credentials;
        int len = all.length;
        for (int i = 0; i < len; i++) {
            ICredentials c = all[i];
            String name = c.getSiteName();
            // Credentials without a site name are dropped, so every returned account has a name to
            // display and to look up by.
            if (PGStringUtility.isNonEmptyString(name)) {
                IAccount account = adapter.toAccount(c);
                list.add(account);
            }
        }
        
        return list;        
    }
    
    public AccountServiceType getServiceType(IAccountService service) {
        AccountServiceType t = null;
        // Only publisher services map to a type. Any other service throws, and its name is used in
        // the message.
        if (service instanceof IPublisherAccountService) {
            t = AccountServiceType.Publisher;
        }
        else {
            throw new PGException("Un-recognizable service type for " + service.getName());
        }
        return t;
    }

}

package org.melleno.client.ui.accounts;

/**
 * Defines constants related to loading IAccountService instances from
 * plugin.xml extensions.
 */
public class AccountServiceConstants {
    
    public static final String PublisherAccountServiceExtensionPointId =
        "org.melleno.client.ui.publisherAccountService";

    public static final String AccountServiceImplClassElement = "class";    

}

package org.melleno.client.ui.accounts;

/**
 * Types of available Accounts that may be configured.
 */
public enum AccountServiceType {
    //  Publisher account services.
    Publisher;
}

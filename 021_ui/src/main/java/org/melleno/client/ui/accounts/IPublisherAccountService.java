/*
 * Adds no methods; it marks publisher services as their own type.
 */
package org.melleno.client.ui.accounts;

public interface IPublisherAccountService extends IAccountService {

}

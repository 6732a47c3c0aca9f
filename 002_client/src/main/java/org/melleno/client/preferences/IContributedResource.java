/*
 * Pairs a resource path with the id of the plugin contributing it.
 */
package org.melleno.client.preferences;

public interface IContributedResource
{
	public String getRequestingPluginId();
	public String getResourcePath();

}

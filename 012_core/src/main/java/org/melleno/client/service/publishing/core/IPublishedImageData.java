/*
 * Persistent record linking a local image ID to the user, image and primary container IDs that a
 * publisher plugin uses for it, with the date it was published.
 */
package org.melleno.client.service.publishing.core;

import java.util.Date;

import org.melleno.client.model.persistence.IPersistentObject;

public interface IPublishedImageData extends IPersistentObject {
	public long getImageId();
	public String getPublisherPluginId();
	public String getPublisherUserId();
	public String getPublisherImageId();
	public String getPublisherPrimaryImageContainerId();
	
	public Date getPublishedDate();
	
	public void setPublisherUserId(String id);
	public void setPublisherImageId(String id);
	public void setPublisherPrimaryImageContainerId(String id);
}

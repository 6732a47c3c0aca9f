package org.melleno.client.service.publishing.core;

import java.util.Date;

import org.melleno.client.model.persistence.PersistentBase;

public class PublishedImageData extends PersistentBase implements IPublishedImageData {
	// Photo Goodness stores the id of the photo
	private long imageId;
	// Photo Goodness stores the id of the publishing plugin
	private String publisherPluginId;
	// Photo Goodness stores the id of the user account that did the publishing
	private String publisherUserId;
	// Photo Goodness stores the id given to the photo from the Publishing Plugin.  How that 
	// id is made is up to the Plugin.  It could be the url to the photo or a file name or the
	// Photo id, or, or...
	private String publisherImageId;

	// Plugin's unique name for the gallery/album/event the photo was added to
	private String publisherPrimaryImageContainerId;
	
	// Photo Goodness stores the date the user published the photo
	private Date publishedDate;
	
	@Override
	public long getImageId() {
		return imageId;
	}
	public void setImageId(long imageId) {
		this.imageId = imageId;
	}
	@Override
	public String getPublisherUserId() {
		return publisherUserId;
	}
	@Override
	public void setPublisherUserId(String publisherUserId) {
		this.publisherUserId = publisherUserId;
	}
	@Override
	public String getPublisherImageId() {
		return publisherImageId;
	}
	@Override
	public void setPublisherImageId(String publisherImageId) {
		this.publisherImageId = publisherImageId;
	}
	@Override
	public String getPublisherPluginId() {
		return publisherPluginId;
	}
	public void setPublisherPluginId(String publisherPluginId) {
		this.publisherPluginId = publisherPluginId;
	}
	@Override
	public Date getPublishedDate() {
		return publishedDate;
	}
	public void setPublishedDate(Date publishedDate) {
		this.publishedDate = publishedDate;
	}
	@Override
	public void setPublisherPrimaryImageContainerId(String publisherGalleryTitle) {
		this.publisherPrimaryImageContainerId = publisherGalleryTitle;
	}
	@Override
	public String getPublisherPrimaryImageContainerId() {
		return publisherPrimaryImageContainerId;
	}
	
	@Override
	public String toString() {
		StringBuilder ret = new StringBuilder();
		ret.append("[PublishedImageData: ");
		ret.append("imageId=");
		ret.append(imageId);
		ret.append(", publishedDate=");
		ret.append(publishedDate);
		ret.append(", publisherImageId=");
		ret.append(publisherImageId);
		ret.append(", publisherPluginId=");
		ret.append(publisherPluginId);
		ret.append(", publisherPrimaryImageContainerId=");
		ret.append(publisherPrimaryImageContainerId);
		ret.append(", publisherUserId=");
		ret.append(publisherUserId);
		ret.append(", getId()=");
		ret.append(getId());
		ret.append(", getUuid()=");
		ret.append(getUuid());
		ret.append("]");
		return ret.toString();
	}
}

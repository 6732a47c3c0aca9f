/*
 * Implements the published-image record service over a Hibernate DAO injected through the setter.
 * Every method uses MANDATORY propagation, so it must run inside a transaction the caller has
 * already opened, as PublishingCore does, and Spring rejects calls made outside one. The list
 * methods pass fixed row caps to the DAO.
 */
package org.melleno.client.service.publishing.core;

import java.util.Date;

import org.melleno.client.model.image.IImage;
import org.melleno.client.service.publishing.core.dao.PublishedImageDataDao;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class PublishedImageManager implements IPublishedImageManager {
	private PublishedImageDataDao publishedImageDataDao;

	@Override
	@Transactional(propagation=Propagation.MANDATORY)
	public void deletePublishedImageData(
			IPublishedImageData publishedImageData) {
		publishedImageDataDao.delete(publishedImageData);
	}
	
	@Override
	@Transactional(propagation=Propagation.MANDATORY)
	public IPublishedImageData createPublishedImageData(String publisherPluginId,
			IImage image) {
		// The publisher user, image and container IDs stay unset here; the published date comes
		// from the clock at creation.
		PublishedImageData ret = new PublishedImageData();
		ret.setPublisherPluginId(publisherPluginId);
		ret.setImageId(image.getId());
		ret.setPublishedDate(new Date());
		publishedImageDataDao.save(ret);
		return ret;
	}
	
	@Override
	@Transactional(propagation=Propagation.MANDATORY)
	public IPublishedImageData[] listPublishedImageData(String publisherPluginId, String publisherUserId, IImage image) {
		// Capped at the 20 newest records for this plugin, user and image, since the DAO orders by
		// published date descending.
		PublishedImageData[] ret = publishedImageDataDao.listPublishedImageData(publisherPluginId, publisherUserId, image.getId(), 20);
		return ret;
	}
	
	@Override
	@Transactional(propagation=Propagation.MANDATORY)
	public IPublishedImageData[] listPublishedImageData(String publisherPluginId, IImage image) {
		PublishedImageData[] ret = publishedImageDataDao.listPublishedImageData(publisherPluginId, image.getId(), 20);
		return ret;
	}
	
	@Override
	@Transactional(propagation=Propagation.MANDATORY)
	public IPublishedImageData[] listPublishedImageData(IImage image) {
		// Both image-only lookups cap at 120 rows; PublishingCore uses the long-ID form when
		// deleting records for a removed image.
		PublishedImageData[] ret = publishedImageDataDao.listPublishedImageData(image.getId(), 120);
		return ret;
	}
	
	@Override
	@Transactional(propagation=Propagation.MANDATORY)
	public IPublishedImageData[] listPublishedImageData(long imageId) {
		PublishedImageData[] ret = publishedImageDataDao.listPublishedImageData(imageId, 120);
		return ret;
	}
	
	public void setPublishedImageDataDao(PublishedImageDataDao publishedImageDataDao) {
		this.publishedImageDataDao = publishedImageDataDao;
	}
}

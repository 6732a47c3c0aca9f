/*
 * Hibernate DAO that lists PublishedImageData rows by image ID, optionally narrowed by publisher
 * plugin and publisher user. Each query binds positional parameters, caps rows with setMaxResults,
 * and turns the result into a PublishedImageData array through DaoBase.
 */
package org.melleno.client.service.publishing.core.dao;

import org.hibernate.Query;
import org.melleno.client.model.persistence.DaoBase;
import org.melleno.client.service.publishing.core.PublishedImageData;

public class PublishedImageDataDao extends DaoBase {
	@Deprecated
	public PublishedImageDataDao() {
	}
	
	public PublishedImageData[] listPublishedImageData(String publisherPluginId, String publisherUserId, long imageId, int maxResults) {
		// Ordered newest first, so under the row cap the most recent publications are the ones
		// kept.
		String hqlQueryString = "from PublishedImageData a where a.publisherPluginId = ? and a.publisherUserId = ? and a.imageId = ? order by a.publishedDate desc";
		Query query = createHqlQuery(hqlQueryString);
		query.setMaxResults(maxResults);
		// Parameter indexes are zero-based and follow the order of the ? markers in the query.
		query.setParameter(0, publisherPluginId);
		query.setParameter(1, publisherUserId);
		query.setParameter(2, imageId);
		PublishedImageData[] results = (PublishedImageData[]) listObjectsViaHql(query, new PublishedImageData[0]);
		return results;
	}
	
	public PublishedImageData[] listPublishedImageData(String publisherPluginId, long imageId, int maxResults) {
		String hqlQueryString = "from PublishedImageData a where a.publisherPluginId = ? and a.imageId = ? order by a.publishedDate desc";
		Query query = createHqlQuery(hqlQueryString);
		query.setMaxResults(maxResults);
		query.setParameter(0, publisherPluginId);
		query.setParameter(1, imageId);
		PublishedImageData[] results = (PublishedImageData[]) listObjectsViaHql(query, new PublishedImageData[0]);
		return results;
	}
	
	public PublishedImageData[] listPublishedImageData(long imageId, int maxResults) {
		// Unlike the other queries this one orders by plugin ID, so when more than maxResults rows
		// match, the ones returned depend on plugin IDs, not dates.
		String hqlQueryString = "from PublishedImageData a where a.imageId = ? order by a.publisherPluginId desc";
		Query query = createHqlQuery(hqlQueryString);
		query.setMaxResults(maxResults);
		query.setParameter(0, imageId);
		PublishedImageData[] results = (PublishedImageData[]) listObjectsViaHql(query, new PublishedImageData[0]);
		return results;
	}
}

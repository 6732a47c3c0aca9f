/*
 * Reads and deletes the links between images and keywords with HQL queries built by the DaoBase
 * helpers. Each query matches on the stored imageId and imageKeywordId values rather than on
 * loaded objects. Lookups return id arrays or association objects, deletes run as bulk updates on
 * one side of the link, and the count and paging methods cover the whole association set. Methods
 * that take one image or keyword read its id at once, so a null argument fails before any query
 * runs.
 */
package org.melleno.client.model.image.keyword.dao;

import org.hibernate.Query;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.keyword.IImageKeyword;
import org.melleno.client.model.image.keyword.ImageKeywordAssociation;
import org.melleno.client.model.persistence.DaoBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageKeywordAssociationDao extends DaoBase {
	private Logger log = LoggerFactory.getLogger(getClass());
	
	@Deprecated
	public ImageKeywordAssociationDao() {
		
	}
	
	/**
	 * The distinct keyword keeps each image once, even when duplicate association rows link it to
	 * the same keyword.
	 */
	public Long[] findImageIds(IImageKeyword imageKeyword) {
		Query q = createHqlQuery("select distinct a.imageId from ImageKeywordAssociation a where " +
				"a.imageKeywordId = ?");
		q.setParameter(0, imageKeyword.getId());
		
		Long[] ids = listObjectsViaHql(q, new Long[]{});

		return ids;
	}
	
	public Long[] findImageKeywordIds(IImage image) {
		Query q = createHqlQuery("select distinct a.imageKeywordId from ImageKeywordAssociation a where " +
				"a.imageId = ?");
		q.setParameter(0, image.getId());
		
		Long[] ids = listObjectsViaHql(q, new Long[]{});

		return ids;
	}
	
	/**
	 * Bulk delete of every link that names this keyword; the query touches only association rows.
	 */
	public void deleteImageKeywordAssociations(IImageKeyword imageKeyword) {
		Query q = createHqlQuery("delete from ImageKeywordAssociation a where a.imageKeywordId = ?");
		q.setParameter(0, imageKeyword.getId());
		executeUpdate(q);
	}
	
	public void deleteImageKeywordAssociations(IImage image) {
		Query q = createHqlQuery("delete from ImageKeywordAssociation a where a.imageId = ?");
		q.setParameter(0, image.getId());
		executeUpdate(q);
	}

	/**
	 * Returns null when no row links the pair. When several rows do, it logs at debug level and
	 * returns the first one listed, so duplicates are tolerated rather than rejected.
	 */
	public ImageKeywordAssociation findImageKeywordAssociation(IImageKeyword imageKeyword,
			IImage image) {
		Query q = createHqlQuery("from ImageKeywordAssociation a where a.imageKeywordId = ? and a.imageId = ?");
		q.setParameter(0, imageKeyword.getId());
		q.setParameter(1, image.getId());
		ImageKeywordAssociation[] associations = listObjectsViaHql(q, new ImageKeywordAssociation[]{});
		if (associations.length == 0) {
			return null;
		} else if (associations.length > 1) {
			log.debug("More than one keyword association detected for keyword id " + imageKeyword.getId() +
					" and image id " + image.getId());
		}
		return associations[0];
	}

	public int getNumImageKeywordAssociations() {
		// Counts by physical table name rather than by HQL entity name, so renaming the table also
		// requires changing this string.
		return getRowCount("PG_IMAGEKEYWORDASSOCIATIONS");
	}
	
	public ImageKeywordAssociation[] listImageKeywordAssociations(int startRow, int numRows) {
		ImageKeywordAssociation[] associations = listObjectsViaHql(
				createHqlQuery("from ImageKeywordAssociation"), new ImageKeywordAssociation[]{}, 
				startRow, numRows);
		return associations;
	}

	public IImageKeyword[] listImageKeywordsOnImages(Long[] imageIds) {
		// Returns early so the in-list query never runs without ids; both null and empty input
		// give an empty array.
		if ((imageIds == null) || imageIds.length == 0) {
			return new IImageKeyword[]{};
		}
		
		// Joins keywords to associations by id and keeps each keyword once, however many of the
		// given images carry it.
		Query q = createHqlQuery("select distinct k from ImageKeyword k, ImageKeywordAssociation a where " +
				"k.id = a.imageKeywordId and a.imageId in (:imageIds)");
		q.setParameterList("imageIds", imageIds);
		IImageKeyword[] keywords = listObjectsViaHql(q, new IImageKeyword[]{});
		
		return keywords;
	}

}

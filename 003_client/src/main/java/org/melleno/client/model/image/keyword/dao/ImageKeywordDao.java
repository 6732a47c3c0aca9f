/*
 * Looks up image keywords through HQL on the ImageKeyword entity: all keywords, one keyword by
 * primary key, or one keyword by its text compared without regard to case.
 */
package org.melleno.client.model.image.keyword.dao;

import org.hibernate.Query;
import org.melleno.client.model.image.keyword.IImageKeyword;
import org.melleno.client.model.image.keyword.ImageKeyword;
import org.melleno.client.model.persistence.DaoBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageKeywordDao extends DaoBase {
	private Logger log = LoggerFactory.getLogger(getClass());
	
	@Deprecated
	public ImageKeywordDao() {
		
	}
		
	public IImageKeyword[] listAllKeywords() {
		IImageKeyword[] keywords = listObjectsViaHql("from ImageKeyword k", new ImageKeyword[]{});
		return keywords;
	}

	public IImageKeyword findById(long id) {
		return findById(id, ImageKeyword.class);
	}

	/**
	 * The match ignores case, so "Beach" and "beach" find the same row. No match gives null, and
	 * when several rows match a warning is logged and the first row is returned.
	 */
	public IImageKeyword findByString(String string) {
		Query q = createHqlQuery("from ImageKeyword a " +
				"where lower(a.keyword) = lower(?)");
		q.setParameter(0, string);
		IImageKeyword[] keywords = listObjectsViaHql(q, new IImageKeyword[]{});
		if (keywords == null || keywords.length == 0) {
			return null;
		}
		if (keywords.length > 1) {
			log.warn("Multiple keyword objects returned when querying for keyword string: " + string);
		}
		return keywords[0];
	}
}

/*
 * Reads import records and their images through Hibernate, using helpers inherited from DaoBase.
 * Most lookups are HQL queries with positional parameters, turned into typed arrays or a single
 * value. Image handles are read with one native SQL query, and each raw row is converted by
 * ImageDaoHelper.
 */
package org.melleno.client.model.imp0rt.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.melleno.client.common.PGException;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.dao.ImageDaoHelper;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.imp0rt.IImport;
import org.melleno.client.model.imp0rt.Import;
import org.melleno.client.model.persistence.DaoBase;
import org.springframework.orm.hibernate3.HibernateCallback;

public class ImportDao extends DaoBase {
	
	@Deprecated
	public ImportDao() {
	}

	public Import findImportById(final long id) {
		return findById(id, Import.class);
	}
	
	public IImport[] findAllImports() {
		// Imports come back newest first by their date. The empty typed array only sets the
		// element type of the returned array.
		final IImport[] imports = this.listObjectsViaHql(createHqlQuery("from Import order by date desc"), new IImport[0]);
		return imports;
	}

	public IImage[] findAllImagesByImport(final long importId) {
		// The "?" is positional parameter 0, bound to importId on the next line.
		final Query query = createHqlQuery("from Image image where image.imp0rt.id = ?");
		query.setParameter(0, importId);
		final IImage[] images = this.listObjectsViaHql(query, new IImage[0]);
		return images;
	}

	public List<IDecoratedImageHandle> listAllDecoratedImageHandles(final long id) {
		// use a sql query to build up image handles as a series of Objects
		final HibernateCallback callback = new HibernateCallback() {
			private final long importId = id;
			
			public Object doInHibernate(final Session session) {
				// This is native SQL against the PG_IMAGES table, not HQL, so it names table
				// columns. ImageDaoHelper.rawDataToDecoratedImageHandle receives each row as an
				// Object[] in exactly this column order, so adding, removing or reordering columns
				// needs a matching change there.
				final String hql = "select id, uuid, name, rating, datecreated, datelastedited, hasedits from PG_IMAGES where importid=" + this.importId;
				final org.hibernate.Query query = session.createSQLQuery(hql);
				return query.list();
			}
		};
		
		final List rawResults = getHibernateTemplate().executeFind(callback);
		// With no rows a fresh ArrayList is returned. Otherwise the list comes from Arrays.asList,
		// which is fixed-size, so callers cannot add to or remove from it.
		if (rawResults == null || rawResults.size() == 0) {
			final List<IDecoratedImageHandle> empty = new ArrayList<IDecoratedImageHandle>();
			return empty;
		}

		final IDecoratedImageHandle[] handles = new IDecoratedImageHandle[rawResults.size()];
		for (int i=0; i<handles.length; i++) {
			// A native query that selects several columns yields each row as an Object[], hence
			// the cast.
			handles[i] = ImageDaoHelper.rawDataToDecoratedImageHandle((Object[]) rawResults.get(i));
		}

		final List<IDecoratedImageHandle> list = Arrays.asList(handles);
		return list;
	}

	public int getNumImages(Import imp0rt) {
		final String hql = "select count(i) from Image i where i.imp0rt = ?";
		final Query query = createHqlQuery(hql);
		query.setParameter(0, imp0rt);
		// The count arrives as a Long. A null result means the query produced no row and is
		// reported as a PGException.
		final Long result = findByHql(query, new Long[0]);
		if (result == null) {
			throw new PGException("Query returned no results: " + hql);
		} else {
			return result.intValue();
		}
	}

}

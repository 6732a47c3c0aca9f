/*
 * Hibernate data access for shoots: looks shoots up by id, lists the top-level or all shoots, and
 * lists, counts or detaches the images of a shoot. Most queries are HQL run through the DaoBase
 * helpers; listAllDecoratedImageHandles instead runs plain SQL on PG_IMAGES and turns each row
 * into a handle through ImageDaoHelper.
 */
package org.melleno.client.model.shoot.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.melleno.client.common.PGException;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.dao.ImageDaoHelper;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.persistence.DaoBase;
import org.melleno.client.model.shoot.IShoot;
import org.melleno.client.model.shoot.Shoot;
import org.springframework.orm.hibernate3.HibernateCallback;

public class ShootDao extends DaoBase {

	@Deprecated
	public ShootDao() {
	}

	public Shoot findById(final long id) {
		return findById(id, Shoot.class);
	}

	public IShoot[] findByIds(final Collection<Long> ids) {
		final List<Shoot> shoots = findByIds(ids, Shoot.class);
		return shoots.toArray(new IShoot[shoots.size()]);
	}

	public IShoot[] listTopLevelShoots() {
		// Top-level shoots are the ones whose parentShoot is null.
		return listObjectsViaHql(createHqlQuery("from Shoot s where s.parentShoot is null"), new IShoot[0]);
	}

	public IShoot[] listAllShoots() {
		return listObjectsViaHql(createHqlQuery("from Shoot"), new IShoot[0]);
	}

	public IImage[] listImages(final Shoot shoot) {
		final Query query = createHqlQuery("from Image i where i.shoot = ?");
		query.setParameter(0, shoot);
		return listObjectsViaHql(query, new IImage[0]);
	}

	public int getNumImages(final Shoot shoot) {
		final String hql = "select count(i) from Image i where i.shoot = ?";
		final Query query = createHqlQuery(hql);
		query.setParameter(0, shoot);
		// A count query yields one row, so a null result is raised as a PGException rather than
		// read as zero.
		final Long result = findByHql(query, new Long[0]);
		if (result == null) {
			throw new PGException("Query returned no results: " + hql);
		} else {
			return result.intValue();
		}
	}

	public List<IDecoratedImageHandle> listAllDecoratedImageHandles(final long shootId) {
		// the same sql query as the import's, by the shoot column
		final HibernateCallback callback = new HibernateCallback() {
			public Object doInHibernate(final Session session) {
				// The long shoot id is joined into the SQL text, and the select order is the
				// column order each Object[] row has when it reaches
				// rawDataToDecoratedImageHandle.
				final String sql = "select id, uuid, name, rating, datecreated, datelastedited, hasedits from PG_IMAGES where shootid=" + shootId;
				return session.createSQLQuery(sql).list();
			}
		};

		final List rawResults = getHibernateTemplate().executeFind(callback);
		// No rows, or a null result, gives a new empty list instead of null.
		if (rawResults == null || rawResults.size() == 0) {
			return new ArrayList<IDecoratedImageHandle>();
		}

		final IDecoratedImageHandle[] handles = new IDecoratedImageHandle[rawResults.size()];
		for (int i=0; i<handles.length; i++) {
			handles[i] = ImageDaoHelper.rawDataToDecoratedImageHandle((Object[]) rawResults.get(i));
		}
		// Arrays.asList returns a fixed-size list backed by the array, so unlike the empty-result
		// list it cannot be added to.
		return Arrays.asList(handles);
	}

	/**
	 * Takes the images of the given shoots out of them; the images themselves stay.
	 */
	public void removeImagesFromShoots(final List<Long> shootIds) {
		// One bulk HQL update covers all the given shoots, with their ids written into the query
		// text by hqlFactory.
		final Query query = createHqlQuery("update Image set shoot = null where shoot.id in " + hqlFactory.createIdList(shootIds));
		executeUpdate(query);
	}
}

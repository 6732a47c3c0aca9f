/*
 * Persistent import record that holds a date and a description. Its image queries go to the import
 * DAO, which is fetched from the core singleton's Spring bean manager on every call and is queried
 * with this record's id or with the record itself.
 */
package org.melleno.client.model.imp0rt;

import java.util.Date;
import java.util.List;

import org.melleno.client.PGCore;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.imp0rt.dao.ImportDao;
import org.melleno.client.model.persistence.PersistentBase;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class Import extends PersistentBase implements IImport {
	private Date date;
	private String description;

	public Date getDate() {
		return this.date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Propagation MANDATORY makes Spring throw unless a transaction is already open, so callers
	 * must wrap each of these queries in one.
	 */
	@Transactional(propagation=Propagation.MANDATORY)
	public IImage[] listImages() {
		return getImportDao().findAllImagesByImport(getId());
	}

	@Transactional(propagation=Propagation.MANDATORY)
	@Override
	public List<IDecoratedImageHandle> listDecoratedImageHandles() {
		return getImportDao().listAllDecoratedImageHandles(getId());
	}
	
	
	@Transactional(propagation=Propagation.MANDATORY)
	@Override
	public int getNumImages() {
		return getImportDao().getNumImages(this);
	}
	
	private ImportDao getImportDao() {
		return PGCore.getInstance().getSpringBeanManager().getImportDao();
	}

	/**
	 * Equality and hash depend on the date alone; description and id are ignored, so two records
	 * with equal dates, or both with null dates, are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.date == null) ? 0 : this.date.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because this is an instanceof test rather than a class comparison, a subclass instance
		// with the same date also counts as equal.
		if (!(obj instanceof Import))
			return false;
		Import other = (Import) obj;
		if (this.date == null) {
			if (other.getDate() != null)
				return false;
		} else if (!this.date.equals(other.getDate()))
			return false;
		return true;
	}
}

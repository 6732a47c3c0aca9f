package org.melleno.client.model.persistence;

import java.io.Serializable;

/**
 * Base class of the objects stored through Hibernate: the id the database generates
 * (-1 until the object is first saved) and a UUID, which {@link DaoBase} assigns on save
 * while it is {@link #InvalidUuid} or null.
 */
public class PersistentBase implements IPersistentObject, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The UUID of an object that has none yet.
	 */
	public static final String InvalidUuid = "00000000-0000-0000-0000-000000000000";

	private long id = -1;

	private String uuid = InvalidUuid;

	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}

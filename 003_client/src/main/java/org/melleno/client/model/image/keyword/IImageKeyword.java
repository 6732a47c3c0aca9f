package org.melleno.client.model.image.keyword;

import org.melleno.client.model.persistence.IPersistentObject;

public interface IImageKeyword extends IPersistentObject {
	
	/**
	 * Return the name of the keyword
	 * 
	 * @return the name of the keyword
	 */
	public String getName();

}

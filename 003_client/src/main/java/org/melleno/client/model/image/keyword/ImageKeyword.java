package org.melleno.client.model.image.keyword;

import org.melleno.client.model.persistence.PersistentBase;

/**
 * A keyword (tag) that images are associated with through {@link ImageKeywordAssociation}.
 */
public class ImageKeyword extends PersistentBase implements IImageKeyword {

	private static final long serialVersionUID = 1L;

	private String keyword;

	@Override
	public String getName() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}

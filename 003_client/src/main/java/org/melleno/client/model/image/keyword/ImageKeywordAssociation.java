package org.melleno.client.model.image.keyword;

import org.melleno.client.model.persistence.PersistentBase;

/**
 * Links one image to one keyword, by the ids and the UUIDs of both.
 */
public class ImageKeywordAssociation extends PersistentBase {

	private static final long serialVersionUID = 1L;

	private long imageId;

	private long imageKeywordId;

	private String imageUuid;

	private String imageKeywordUuid;

	public void setImageId(long imageId) {
		this.imageId = imageId;
	}

	public void setImageKeywordId(long imageKeywordId) {
		this.imageKeywordId = imageKeywordId;
	}

	public void setImageUuid(String imageUuid) {
		this.imageUuid = imageUuid;
	}

	public void setImageKeywordUuid(String imageKeywordUuid) {
		this.imageKeywordUuid = imageKeywordUuid;
	}
}

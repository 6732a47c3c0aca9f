package org.melleno.client.model.image.metadata;

import com.drew.metadata.exif.ExifDirectory;

import java.util.HashMap;

/**
 * Exposes metadata-extractor's internal map of IDs to names for metadata.
 */
class ExifDirectoryExposed extends ExifDirectory {
	ExifDirectoryExposed() {
		super();
	}
	
	@Override
	public HashMap getTagNameMap() {
		HashMap hashMap = super.getTagNameMap();
		return hashMap;
	}
}

package org.melleno.client.model.image.metadata;

import com.drew.metadata.iptc.IptcDirectory;

import java.util.HashMap;

/**
 * Exposes metadata-extractor's internal map of IDs to names for metadata.
 */
class IptcDirectoryExposed extends IptcDirectory {
	IptcDirectoryExposed() {
		super();
	}
	
	@Override
	public HashMap getTagNameMap() {
		HashMap hashMap = super.getTagNameMap();
		return hashMap;
	}
}

/*
 * Holds the per-file results of a batch metadata read, keyed by file path as the parser produces
 * it. Adding the same path again replaces the earlier entry, and an unknown path gives null.
 */
package org.melleno.client.service.exiftool;

import java.util.HashMap;
import java.util.Map;

import org.melleno.client.metadata.IImageMetadata;

public class ExifToolImportMetadataBatch {

	private Map<String, IImageMetadata> filePathToMetadataMap = new HashMap<String, IImageMetadata>();

	public ExifToolImportMetadataBatch() {
	}

	public void addMetadata(String filePath, IImageMetadata metadata) {
		this.filePathToMetadataMap.put(filePath, metadata);
	}

	public IImageMetadata getMetadata(String filePath) {
		IImageMetadata rv = this.filePathToMetadataMap.get(filePath);
		return rv;
	}

	public int getSize() {
		int rv = this.filePathToMetadataMap.size();
		return rv;
	}

}

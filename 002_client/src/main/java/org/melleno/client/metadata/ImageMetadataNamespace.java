/*
 * Fixed metadata namespaces, each carrying a distinct numeric id that getId returns.
 */
package org.melleno.client.metadata;

public enum ImageMetadataNamespace implements IImageMetadataNamespace {

	EXIF(0x00000001),
	IPTC(0x00000002),
	
	EXIFTOOL_COMPOSITE(0x00000400);
	
	private long id;
	
	private ImageMetadataNamespace(long id) {
		this.id = id;
	}
	
	public long getId() {
		return this.id;
	}
}

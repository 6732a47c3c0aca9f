/*
 * Links each metadata tag to the attribute name string used on the ImageMagick side, so callers
 * can translate between the two by iterating the constants.
 */
package org.melleno.client.service.imagemagick;

import org.melleno.client.metadata.IImageMetadataTag;
import org.melleno.client.metadata.ImageMetadataExifTag;

public enum MetadataAttributeMapping {
	Orientation(ImageMetadataExifTag.ORIENTATION, "Exif:Orientation"),
	DateTimeOriginal(ImageMetadataExifTag.DATE_TIME_ORIGINAL, "Exif:DateTimeOriginal"),
	Model(ImageMetadataExifTag.MODEL, "Exif:Model");
	
	/**
	 * Both fields are set once by the constructor and exposed only through getters.
	 */
	private IImageMetadataTag tag;
	private String magickAttributeName;
	private MetadataAttributeMapping(IImageMetadataTag tag, String magickAttributeName) {
		this.tag = tag;
		this.magickAttributeName = magickAttributeName;
	}
	public IImageMetadataTag getTag() {
		return tag;
	}
	public String getMagickAttributeName() {
		return magickAttributeName;
	}
}

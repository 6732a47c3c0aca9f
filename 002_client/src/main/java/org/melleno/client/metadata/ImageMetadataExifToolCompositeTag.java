/*
 * Lists lens-related tags in the EXIFTOOL_COMPOSITE namespace; they carry a name and a value type
 * but no numeric id of their own.
 */
package org.melleno.client.metadata;

import java.text.ParseException;

public enum ImageMetadataExifToolCompositeTag implements IImageMetadataTag {

	LENS("Lens", ImageMetadataTagValueType.STRING),
	LENS_ID("LensID", ImageMetadataTagValueType.STRING),
	LENS_SPEC("LensSpec", ImageMetadataTagValueType.STRING);
	
	private String tagName;
	private ImageMetadataTagValueType type;
	
	private ImageMetadataExifToolCompositeTag(String tagName, ImageMetadataTagValueType valueType) {
		this.tagName = tagName;
		this.type = valueType;
	}
	
	/**
	 * The id is the enum constant's identity hash code, which Enum does not allow to be
	 * overridden, so it is not a fixed number and may differ between runs.
	 */
	public long getId() {
		return this.hashCode();
	}
	
	public ImageMetadataTagValueType getValueType() {
		return this.type;
	}
	
	public IImageMetadataNamespace getNamespace() {
		return ImageMetadataNamespace.EXIFTOOL_COMPOSITE;
	}
	
	public String getName() {
		return this.tagName;
	}

	public Object parseValue(String rawValue) throws ParseException {
			
		if (this.type == ImageMetadataTagValueType.STRING) {
			return rawValue;
			
		}

		// All three constants are STRING, so none of them reaches this exception.
		throw new ParseException("Only parsing of metadata of type STRING supported " +
				"for ImageMetadataExifToolCompositeTag.", 0);
		}
}

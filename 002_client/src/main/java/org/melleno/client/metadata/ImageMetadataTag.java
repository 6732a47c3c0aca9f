/*
 * Holds a metadata tag whose id, name, namespace and value type are filled in through setters, and
 * turns raw text values into objects according to that value type. Equality and hashing rest on
 * id, name and namespace only, so two tags that differ just in value type are equal.
 */
package org.melleno.client.metadata;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * A metadata tag that no typed tag (such as ImageMetadataExifTag) knows; its parts are set by the reader.
 */
public class ImageMetadataTag implements IImageMetadataTag {

	private long id;
	private String name;
	private IImageMetadataNamespace namespace;
	/**
	 * Until setValueType is called, parseValue hands the raw text back unchanged.
	 */
	private ImageMetadataTagValueType valueType = ImageMetadataTagValueType.STRING;

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public IImageMetadataNamespace getNamespace() {
		return this.namespace;
	}

	public void setNamespace(IImageMetadataNamespace namespace) {
		this.namespace = namespace;
	}

	public ImageMetadataTagValueType getValueType() {
		return this.valueType;
	}

	public void setValueType(ImageMetadataTagValueType valueType) {
		this.valueType = valueType;
	}

	public Object parseValue(String rawValue) throws ParseException {
		if (this.valueType == ImageMetadataTagValueType.STRING) {
			return rawValue;
		} else if (this.valueType == ImageMetadataTagValueType.DATE) {
			// Date text must follow year:month:day hour:minute:second, with colons in the date
			// part, or parse throws ParseException. A new format is made on each call, so no
			// SimpleDateFormat state is shared between calls.
			return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(rawValue);
		}
		// Any other value type ends here with error offset 0, and so does a null value type, since
		// neither comparison above matches it.
		throw new ParseException("Parsing raw metadata of type " + this.valueType + " not yet implemented.", 0);
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals and leaves out valueType, so equal tags always hash
		// alike.
		int result = 31 + (int) (this.id ^ (this.id >>> 32));
		result = 31 * result + ((this.name == null) ? 0 : this.name.hashCode());
		return 31 * result + ((this.namespace == null) ? 0 : this.namespace.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ImageMetadataTag)) {
			return false;
		}
		ImageMetadataTag other = (ImageMetadataTag) obj;
		return this.id == other.id && equal(this.name, other.name) && equal(this.namespace, other.namespace);
	}

	private static boolean equal(Object a, Object b) {
		return (a == null) ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		return this.namespace + ":" + this.name;
	}
}

package org.melleno.client.metadata;

import java.text.ParseException;

public interface IImageMetadataTag {
	
	String getName();
	IImageMetadataNamespace getNamespace();
	long getId();
	ImageMetadataTagValueType getValueType();
	
	/**
	 * Parses a raw metadata string value into a typed value.  The java class
	 * used to represent the value is determined by this object's type
	 * (i.e. getValueType()).
	 * 
	 * @param rawValue the raw string value
	 * @return the typed object value
	 */
	Object parseValue(String rawValue) throws ParseException;
	
	int hashCode();
	boolean equals(Object obj);

}

/*
 * The kinds of value a tag's raw text can be parsed into.
 */
package org.melleno.client.metadata;

public enum ImageMetadataTagValueType {

	DATE,
	LONG,
	STRING,
	BOOLEAN
}

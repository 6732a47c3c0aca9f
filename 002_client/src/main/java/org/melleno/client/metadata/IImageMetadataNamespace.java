/*
 * Names a metadata namespace by a numeric id, with equality and hashing.
 */
package org.melleno.client.metadata;

public interface IImageMetadataNamespace {
	
	long getId();
	int hashCode();
	boolean equals(Object obj);

}

/*
 * Read-only view of a named photo set with an ID and description.
 */
package org.melleno.client.service.publishing.core;

public interface IPhotoSet {
	String getName();
	String getID();
	String getDescription();
}

package org.melleno.client.model.content;

/**
 * Interface for filtering logical items based on their rating
 */
interface SortingFilteringContentProvider$Filter<T> {
	
	/**
	 * Tests the specified handle to see if it matches the filter criteria
	 */
	boolean matches(T handle);
}

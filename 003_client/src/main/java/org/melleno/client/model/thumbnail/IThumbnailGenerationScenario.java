/*
 * Interface for a thumbnail generation attempt that reports success.
 */
package org.melleno.client.model.thumbnail;

interface IThumbnailGenerationScenario {
	boolean generate();
}

/*
 * Rotations that ImageMetadataOrientationHelper can choose for an image.
 */
package org.melleno.client.metadata;

public enum ImageOrientation {

	NO_ROTATION,
	ROTATE_90,
	ROTATE_180,
	ROTATE_270
}

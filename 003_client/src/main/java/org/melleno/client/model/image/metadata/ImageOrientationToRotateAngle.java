/*
 * Maps an image orientation to the rotation angle in radians: ROTATE_90 gives π/2, ROTATE_180
 * gives π and ROTATE_270 gives 3π/2. Every other orientation, including null, gives 0.
 */
package org.melleno.client.model.image.metadata;

import org.melleno.client.metadata.ImageOrientation;

public class ImageOrientationToRotateAngle {
	public double getRadians(ImageOrientation orientation) {
		double radians = 0.0;
		
		if (orientation == ImageOrientation.ROTATE_180) {
			radians = 180.0 * Math.PI / 180.0;
		} else if (orientation == ImageOrientation.ROTATE_90) {
			radians = 90.0 * Math.PI / 180.0;
		} else if (orientation == ImageOrientation.ROTATE_270) {
			radians = 270.0 * Math.PI / 180.0;
		}
		
		return radians;
	}
}

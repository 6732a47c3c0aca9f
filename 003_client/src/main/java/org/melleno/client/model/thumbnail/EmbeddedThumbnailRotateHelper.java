package org.melleno.client.model.thumbnail;

import java.awt.image.BufferedImage;

import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.metadata.ImageMetadataOrientationHelper;
import org.melleno.client.metadata.ImageOrientation;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.legacy.ImageRotate;
import org.melleno.client.service.imaging.legacy.ImageRotate.Rotation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns an embedded thumbnail upright. Embedded thumbnails are stored as the camera sensor saw them; the EXIF
 * orientation of the image tells how to turn them.
 */
public class EmbeddedThumbnailRotateHelper {
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * @return the thumbnail turned by the orientation in the metadata; the thumbnail itself if the metadata
	 *         has no orientation to apply.
	 */
	public BufferedImage rotateByOrientation(IImageHandle imageHandle, BufferedImage thumbnail, IImageMetadata metadata) {
		if ((thumbnail == null) || (metadata == null)) {
			return thumbnail;
		}

		ImageOrientation orientation = new ImageMetadataOrientationHelper().getOrientation(metadata);
		if ((orientation == null) || (orientation == ImageOrientation.NO_ROTATION)) {
			return thumbnail;
		}

		logger.debug("Rotating embedded thumbnail of {} by {}", imageHandle, orientation);
		ImageRotate rotate = new ImageRotate();
		BufferedImage rotated;

		if (orientation == ImageOrientation.ROTATE_90) {
			rotated = rotate.rotate(thumbnail, Rotation.Clockwise90Degrees);
		} else if (orientation == ImageOrientation.ROTATE_270) {
			rotated = rotate.rotate(thumbnail, Rotation.Counterclockwise90Degrees);
		} else {
			rotated = rotate.rotate(rotate.rotate(thumbnail, Rotation.Clockwise90Degrees), Rotation.Clockwise90Degrees);
		}

		return rotated;
	}
}

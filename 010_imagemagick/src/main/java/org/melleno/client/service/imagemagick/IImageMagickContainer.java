/*
 * Read-only view that pairs a decoded BufferedImage with its image metadata.
 */
package org.melleno.client.service.imagemagick;

import java.awt.image.BufferedImage;

import org.melleno.client.metadata.IImageMetadata;

public interface IImageMagickContainer {
	BufferedImage getBufferedImage();
	IImageMetadata getImageMetadata();
}

/*
 * Named image size whose width and height are also offered as a combined PGSize.
 */
package org.melleno.client.service.publishing.core.image;

import org.melleno.client.service.imaging.PGSize;

public interface IImageSize {
	String getName();
	void setName(String name);
	int getHeight();
	int getWidth();
	PGSize getSize();
}

/*
 * Holds one integer output quality, read and written through the accessors.
 */
package org.melleno.client.service.imagemagick;

public interface IImageMagickOutputParameter {
	int getQuality();
	void setQuality(int jpegQualitySetting);
}

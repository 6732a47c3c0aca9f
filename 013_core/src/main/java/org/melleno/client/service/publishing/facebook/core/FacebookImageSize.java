/*
 * Holds a named width and height as an IImageSize; the name can be changed later, but width and
 * height are set only by the constructor.
 */
package org.melleno.client.service.publishing.facebook.core;

import org.melleno.client.service.imaging.PGSize;
import org.melleno.client.service.publishing.core.image.IImageSize;

/**
 * One of the sizes Facebook keeps of a published photo (see FacebookImageSizes).
 */
public class FacebookImageSize implements IImageSize {

	private String name;
	private int width;
	private int height;
	
	public FacebookImageSize(String name, int width, int height) {
		this.name = name;
		this.width = width;
		this.height = height;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public PGSize getSize() {
		// Builds a new PGSize on each call from the stored width and height.
		return new PGSize(width, height);
	}
}

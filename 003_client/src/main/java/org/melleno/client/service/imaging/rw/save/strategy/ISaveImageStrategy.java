package org.melleno.client.service.imaging.rw.save.strategy;

import java.awt.image.RenderedImage;
import java.io.File;

import org.melleno.client.service.imaging.rw.save.parameter.ISaveImageParameter;

/**
 * Interface for classes implementing a strategy for saving an image file.
 */
public interface ISaveImageStrategy {
	
	/**
	 * Save an image to disk.
	 * @param image The image to save.
	 * @param saveParam The parameters to use for the image save operation, e.g. image quality if JPEG.
	 * @param file The file to save to.
	 */
	public void saveImage(RenderedImage image, ISaveImageParameter saveParam, File file);
}

package org.melleno.client.service.imagemagick;

import java.awt.image.BufferedImage;
import java.io.File;

import org.melleno.client.metadata.IImageMetadata;

/**
 * All functionality in this service requires this initialization first call.
 * Before using any methods, make sure you have called start() first.
 */
public interface IImageMagickService {
	boolean isStarted();
	
	/**
	 * Service must be started before using it.
	 */
	void start();
	
	/**
	 * Creates a new image magick output parameter object. Values that are not
	 * set to a valid quality are replaced by defaults when used.
	 * These objects should not be shared or re-used.
	 * @return New output parameter object.
	 */
	IImageMagickOutputParameter createOutputParameter();
	
	/**
	 * Loads an image from encoded bytes into memory (RAM).
	 * @param bytes Bytes of any supported image format.
	 * @return Created image magick container.
	 */
	IImageMagickContainer loadImage(byte[] bytes);
	
	/**
	 * Loads an image from the filesystem into memory (RAM).
	 * @param imageFile  Valid filepath to an image of any supported format.
	 * @return Created image magick container.
	 */
	IImageMagickContainer loadImage(File imageFile);
	
	/**
	 * Loads an image's metadata from the filesystem into memory (RAM). Note that for speed's sake
	 * not all image data is loaded. For example None of the image's pixels are loaded.
	 * @param imageFile  Valid filepath to an image of any supported format.
	 * @return Loaded metadata.
	 */
	IImageMetadata loadMetadata(File imageFile);
	
	/**
	 * Writes buffered image to the file specified.
	 * @param bufferedImage  Non-null image to write to disk.
	 * @param imageFile  Destination image file.
	 * @param outputParam  Optional. Can be used to specify specific image format options
	 *  such as quality.
	 */
	void writeImage(BufferedImage bufferedImage, File imageFile, IImageMagickOutputParameter outputParam); 
	
	/**
	 * Creates a thumbnail for an existing image. Maintains the aspect ratio.
	 * @param sourceImageFile  Source image.
	 * @param maxThumbWidth  Maximum width. Must be > 1.
	 * @param maxThumbHeight  Maximum height. Must be > 1.
	 * @param destThumbnailFile  Destination file for the thumbnail. Cannot be the same as source.
	 * @param outputParam  Optional. Can be used to specify specific thumbnail format options
	 *  such as quality.
	 */
	void createThumbnail(File sourceImageFile, int maxThumbWidth, int maxThumbHeight, File destThumbnailFile, IImageMagickOutputParameter outputParam);
	
	/**
	 * The maximum number of milliseconds allowed for the ImageMagick convert.exe process to complete.
	 * @return Maximum number of milliseconds allowed for convert.exe to complete.
	 */
	long getConvertTimeoutMillis();
	
	/**
	 * Set the maximum number of milliseconds allowed for the ImageMagick convert.exe
	 * process to complete.
	 */
	void setConvertTimeoutMillis(long convertTimeoutMillis);
	
	/**
	 * The maximum number of milliseconds allowed for the ImageMagick identify.exe process to complete.
	 * @return Maximum number of milliseconds allowed for identify.exe to complete.
	 */
	long getIdentifyTimeoutMillis();
	
	/**
	 * Set the maximum number of milliseconds allowed for the ImageMagick identify.exe
	 * process to complete.
	 */
	void setIdentifyTimeoutMillis(long identifyTimeoutMillis);
}

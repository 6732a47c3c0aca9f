package org.melleno.client.service.imaging.imageservice;

import java.awt.image.BufferedImage;

import javax.imageio.metadata.IIOMetadata;
import javax.media.jai.PlanarImage;

import org.melleno.client.metadata.IImageMetadata;

/**
 * Describes the contract of ImageContainer, a general-purpose data object
 * to hold all of the pieces and parts of an image. 
 *
 */
public interface IImageContainer
{
	/**
	 * Returns the path of the image described by this ImageContainer.
	 * In practice, the image path usually represents a file system 
	 * path to a file on disk, but such a path could also represent
	 * a server path to a file on a remote server, or any other 
	 * string that could point to an image that can be loaded into 
	 * a MelleNo client implementation.
	 *   
	 * @return String value of the path to the full-resolution image described
	 * by the ImageContainer.
	 */
	public String getImagePath();

	public int getRenderedImageIndex();

	public BufferedImage getDisplayableImage();
	public DisplayableImageQuality getDisplayableImageQuality();
	public ImageDataSource getDisplayableImageSource();
	
	public PlanarImage getOriginalImage();
	public ImageDataSource getOriginalImageSource();
	
	public BufferedImage getEmbeddedThumbnail();
	public ImageDataSource getEmbeddedThumbnailSource();
	
	public IImageMetadata getAltImageMetadata();
	public IIOMetadata getIIOMetadata();
	public IImageMetadata getImageMetadata();

}

/*
 * Adds setters to IImageContainer so a container can be filled field by field after creation. Each
 * image has a paired ImageDataSource setter, and the displayable image also has a quality setter.
 * No setter here touches its partner, so a caller must set each value it needs.
 */
package org.melleno.client.service.imaging.imageservice;

import java.awt.image.BufferedImage;

import javax.imageio.metadata.IIOMetadata;
import javax.media.jai.PlanarImage;

import org.melleno.client.metadata.IImageMetadata;

public interface IImageContainerMutable 
extends IImageContainer
{
	public void setImagePath(String imagePath);

	public void setDisplayableImage(BufferedImage displayableImage);
	public void setDisplayableImageQuality(DisplayableImageQuality displayableImageQuality);
	public void setDisplayableImageSource(ImageDataSource displayableImageSource);
	
	public void setOriginalImage(PlanarImage originalImage);
	public void setOriginalImageSource(ImageDataSource originalImageSource);
	public void setEmbeddedThumbnail(BufferedImage embeddedThumbnail);
	public void setEmbeddedThumbnailSource(ImageDataSource embeddedThumbnailSource);

	public void setIIOMetadata(IIOMetadata metadata);
	public void setImageMetadata(IImageMetadata imageMetadata);
	
	public void setAltImageMetadata(IImageMetadata altImageMetadata);
    
    public void setRenderedImageIndex(int imageIndex);
}

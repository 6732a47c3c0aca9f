/*
 * Holds everything loaded for one image: its path, a displayable BufferedImage with its quality
 * and source, the original PlanarImage with its source, and an embedded thumbnail with its source.
 * It also holds two IImageMetadata objects, the Image I/O metadata and a rendered image index. It
 * is a plain mutable bean; the constructors and cumulateImageContainer only move references and
 * never copy pixel data or metadata. Partial results can be merged into one container with
 * cumulateImageContainer, where a non-null incoming value replaces the current one.
 */
package org.melleno.client.service.imaging.imageservice;

import java.awt.image.BufferedImage;

import javax.imageio.metadata.IIOMetadata;
import javax.media.jai.PlanarImage;

import org.melleno.client.common.PGAssert;
import org.melleno.client.metadata.IImageMetadata;

/**
 * Default IImageContainer implementation. For implementations that require
 * a custom, specialized container, please implement IImageContainer separately
 * and avoid adding properties (especially mutable ones, and especially application-management
 * ones) to this class.
 *
 */
public class ImageContainer
implements IImageContainerMutable
{	
	private String imagePath;
	
	/**
	 * The three displayable fields describe one image together, but each has its own setter and
	 * the merge checks each for null separately, so they can end up coming from different sources.
	 */
	private BufferedImage displayableImage;
	private DisplayableImageQuality displayableImageQuality;
	private ImageDataSource displayableImageSource;

	private PlanarImage originalImage;
	private ImageDataSource originalImageSource;

	private BufferedImage embeddedThumbnail;
	private ImageDataSource embeddedThumbnailSource;

	private IImageMetadata imageMetadata;
	private IImageMetadata altImageMetadata;
	private IIOMetadata iioMetadata;

	/**
	 * Starts at zero, which cumulateImageContainer treats as a real index: merging a source that
	 * was never given an index resets this one to 0.
	 */
	private int renderedImageIndex = 0;
	
	
	
	
	/**
	 * Leaves every reference null and the index at 0; fill it through the IImageContainerMutable
	 * setters.
	 */
	public ImageContainer()
	{
		
	}
	
	/**
	 * Copy-constructor that gives the resulting instance of ImageContainer
	 * all of the sourceImageContainer's references.
	 * 
	 * @param sourceImageContainer
	 */
	public ImageContainer(IImageContainer sourceImageContainer)
	{
		// Every field is taken by reference, including null ones and the index, so the new
		// container shares its images and metadata with the source; unlike cumulateImageContainer,
		// nothing is skipped.
		this.imagePath = sourceImageContainer.getImagePath();

		this.displayableImage = sourceImageContainer.getDisplayableImage();
		this.displayableImageQuality = sourceImageContainer.getDisplayableImageQuality();
		this.displayableImageSource = sourceImageContainer.getDisplayableImageSource();

		this.originalImage = sourceImageContainer.getOriginalImage();
		this.originalImageSource = sourceImageContainer.getOriginalImageSource();

		this.embeddedThumbnail = sourceImageContainer.getEmbeddedThumbnail();
		this.embeddedThumbnailSource = sourceImageContainer.getEmbeddedThumbnailSource();

		this.imageMetadata = sourceImageContainer.getImageMetadata();
		this.altImageMetadata = sourceImageContainer.getAltImageMetadata();
		this.iioMetadata = sourceImageContainer.getIIOMetadata();

		this.renderedImageIndex = sourceImageContainer.getRenderedImageIndex();
	}
	
	/**
	 * Copies the non-null references (and a non-negative rendered image index)
	 * from the sourceImageContainer onto this ImageContainer.
	 * 
	 * @param sourceImageContainer the IImageContainer value to be copied on top of this instance. 
	 * sourceImageContainer cannot be null.
	 */
	public void cumulateImageContainer(IImageContainer sourceImageContainer)
	{
		// The argument is checked through PGAssert before any of its getters is called.
		PGAssert.assertNotNullParameter("sourceImageContainer", sourceImageContainer);
		
		// Each value is copied only when the source holds one, so this container's current value
		// survives a null. Example: if this holds displayable image A and the source holds no
		// displayable image but thumbnail T, afterwards this holds A and T.
		if (sourceImageContainer.getDisplayableImage() != null)
		{
			this.setDisplayableImage(sourceImageContainer.getDisplayableImage());
		}
		if (sourceImageContainer.getDisplayableImageQuality() != null)
		{
			this.setDisplayableImageQuality(sourceImageContainer.getDisplayableImageQuality());
		}
		if (sourceImageContainer.getDisplayableImageSource() != null)
		{
			this.setDisplayableImageSource(sourceImageContainer.getDisplayableImageSource());
		}
		if (sourceImageContainer.getEmbeddedThumbnail() != null)
		{
			this.setEmbeddedThumbnail(sourceImageContainer.getEmbeddedThumbnail());
		}
		if (sourceImageContainer.getEmbeddedThumbnailSource() != null)
		{
			this.setEmbeddedThumbnailSource(sourceImageContainer.getEmbeddedThumbnailSource());
		}
		if (sourceImageContainer.getAltImageMetadata() != null)
		{
			this.setAltImageMetadata(sourceImageContainer.getAltImageMetadata());
		}
		if (sourceImageContainer.getOriginalImage() != null)
		{
			this.setOriginalImage(sourceImageContainer.getOriginalImage());
		}
		if (sourceImageContainer.getOriginalImageSource() != null)
		{
			this.setOriginalImageSource(sourceImageContainer.getOriginalImageSource());
		}
		if (sourceImageContainer.getIIOMetadata() != null)
		{
			this.setIIOMetadata(sourceImageContainer.getIIOMetadata());
		}
		if (sourceImageContainer.getImageMetadata() != null)
		{
			this.setImageMetadata(sourceImageContainer.getImageMetadata());
		}
		
		// The order of these checks does not matter, since each field is handled on its own and
		// none reads another.
		if (sourceImageContainer.getImagePath() != null)
		{
			this.setImagePath(sourceImageContainer.getImagePath());
		}
		// The index uses a sign test instead of a null test: -1 keeps the current index, while 0
		// or more replaces it. A source still at the default 0 therefore overwrites, so a current
		// index of 2 becomes 0.
		if (sourceImageContainer.getRenderedImageIndex() >= 0)
		{
			this.setRenderedImageIndex(sourceImageContainer.getRenderedImageIndex());
		}
		
	}
	
	

	/**
	 * Sets seven of the fields; the displayable quality and all three source fields stay null, and
	 * the index stays 0.
	 */
	@Deprecated
	public ImageContainer(String imagePath,
			BufferedImage displayableImage,
			PlanarImage originalImage, 
			IIOMetadata metadata,
			IImageMetadata imageMetadata, 
			BufferedImage embeddedThumbnail,
			IImageMetadata altImageMetadata)
	{
		this.imagePath = imagePath;
		this.displayableImage = displayableImage;
		this.originalImage = originalImage;
		this.iioMetadata = metadata;
		this.imageMetadata = imageMetadata;
		this.embeddedThumbnail = embeddedThumbnail;
		this.altImageMetadata = altImageMetadata;
	}

	/**
	 * Getters return the stored references directly, so callers share the images and metadata with
	 * this container.
	 */
	@Override
	public BufferedImage getDisplayableImage()
	{
		return this.displayableImage;
	}
	@Override
	public PlanarImage getOriginalImage()
	{
		return this.originalImage;
	}
	@Override
	public IIOMetadata getIIOMetadata()
	{
		return this.iioMetadata;
	}
	@Override
	public String getImagePath()
	{
		return this.imagePath;
	}
	@Override
	public IImageMetadata getImageMetadata()
	{
		return this.imageMetadata;
	}
	@Override
	public BufferedImage getEmbeddedThumbnail()
	{
		return this.embeddedThumbnail;
	}
	/**
	 * @see org.melleno.client.service.imaging.imageservice.IImageContainerMutable#setEmbeddedThumbnailSource(org.melleno.client.service.imaging.imageservice.ImageDataSource)
	 */
	@Override
	public void setEmbeddedThumbnailSource(ImageDataSource embeddedThumbnailSource)
	{
		this.embeddedThumbnailSource = embeddedThumbnailSource;
	}
	/**
	 * @see org.melleno.client.service.imaging.imageservice.IImageContainer#getEmbeddedThumbnailSource()
	 */
	@Override
	public ImageDataSource getEmbeddedThumbnailSource()
	{
		return this.embeddedThumbnailSource;
	}
	/**
	 * Not part of the interfaces shown here; returns the same field as getIIOMetadata.
	 */
	public IIOMetadata getIioMetadata()
	{
		return this.iioMetadata;
	}
	/**
	 * @param iioMetadata the iioMetadata to set
	 */
	@Override
	public void setIIOMetadata(IIOMetadata iioMetadata)
	{
		this.iioMetadata = iioMetadata;
	}
	/**
	 * @param imagePath the imagePath to set
	 */
	@Override
	public void setImagePath(String imagePath)
	{
		this.imagePath = imagePath;
	}
	/**
	 * @param displayImage the DisplayImage to set
	 */
	@Override
	public void setDisplayableImage(BufferedImage displayImage)
	{
		this.displayableImage = displayImage;
	}
	/**
	 * @param originalImage the originalImage to set
	 */
	@Override
	public void setOriginalImage(PlanarImage originalImage)
	{
		this.originalImage = originalImage;
	}
	/**
	 * @see org.melleno.client.service.imaging.imageservice.IImageContainer#getOriginalImageSource()
	 */
	@Override
	public ImageDataSource getOriginalImageSource() {
		return originalImageSource;
	}
	/**
	 * @see org.melleno.client.service.imaging.imageservice.IImageContainerMutable#setOriginalImageSource(org.melleno.client.service.imaging.imageservice.ImageDataSource)
	 */
	@Override
	public void setOriginalImageSource(ImageDataSource originalImageSource) {
		this.originalImageSource = originalImageSource;
	}
	/**
	 * @param imageMetadata the imageMetadata to set
	 */
	@Override
	public void setImageMetadata(IImageMetadata imageMetadata)
	{
		this.imageMetadata = imageMetadata;
	}
	/**
	 * @param embeddedThumbnail the embeddedThumbnail to set
	 */
	@Override
	public void setEmbeddedThumbnail(BufferedImage embeddedThumbnail)
	{
		this.embeddedThumbnail = embeddedThumbnail;
	}
	/**
	 * @return the renderedImageIndex
	 */
	@Override
	public int getRenderedImageIndex()
	{
		return this.renderedImageIndex;
	}
	/**
	 * @param imageIndex the renderedImageIndex to set
	 */
	@Override
	public void setRenderedImageIndex(int imageIndex)
	{
		this.renderedImageIndex = imageIndex;
	}
	@Override
	public void setDisplayableImageQuality(DisplayableImageQuality imageQuality) {
		this.displayableImageQuality = imageQuality;
	}
	@Override
	public DisplayableImageQuality getDisplayableImageQuality() {
		return displayableImageQuality;
	}
	@Override
	public IImageMetadata getAltImageMetadata() {
		return altImageMetadata;
	}
	@Override
	public void setAltImageMetadata(IImageMetadata altImageMetadata) {
		this.altImageMetadata = altImageMetadata;
	}
	@Override
	public void setDisplayableImageSource(ImageDataSource displayableImageSource) {
		this.displayableImageSource = displayableImageSource;
	}
	@Override
	public ImageDataSource getDisplayableImageSource() {
		return displayableImageSource;
	}
	
	
	/**
	 * Lists the path, images, quality, metadata and index, but not the three ImageDataSource
	 * fields; the images print through their own toString, not their pixels.
	 */
	@Override
	public String toString() {
		return "[ImageContainer: "
				+ "imagePath=" + this.imagePath + ", "
				+ "displayableImage=[" + this.displayableImage + "], "
				+ "displayableImageQuality=" + this.displayableImageQuality + ", "
				+ "originalImage=" + this.originalImage + ", "
				+ "embeddedThumbnail=" + this.embeddedThumbnail + ", "
				+ "imageMetadata=" + this.imageMetadata + ", "
				+ "altImageMetadata=" + this.altImageMetadata + ", "
				+ "iioMetadata=" + this.iioMetadata + ", "
				+ "renderedImageIndex=" + this.renderedImageIndex + "]";
	}


}

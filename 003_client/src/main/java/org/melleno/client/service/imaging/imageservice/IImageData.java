package org.melleno.client.service.imaging.imageservice;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.image.property.IImagePropertyNamespace;
import org.melleno.client.service.imaging.histogram.IHistogramData;

/**
 * Value object to hold all of the operative data points for an image. Given
 * a IImageHandle, IImageData will hold the information needed to display
 * as much of information as is available for the image at the current moment --
 * a better-quality "displayableImage", the "imageProperties", and the histogramData.
 *
 */
public interface IImageData
{
	public IImageHandle getImageHandle();
	
	/**
	 * All of the image properties that have been discovered for an image.
	 */
	public IImagePropertyNamespace[] getImagePropertyNamespaces();

	/**
	 * The histogram data that has been calculated for the image. If histogram
	 * data hasn't (or can't) be calculated, this value may be null.
	 */
	public IHistogramData getHistogramData();
	
	public IImageContainer getImageContainer();
}

/*
 * Holds the data gathered for one image, keyed by its handle: an optional histogram, image
 * container and property namespaces. Partial results for the same handle are merged with
 * cumulateImageData. Each non-null incoming part replaces the stored one, except containers, which
 * are combined once one is already held.
 */
package org.melleno.client.service.imaging.imageservice;

import org.melleno.client.common.PGAssert;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.image.property.IImagePropertyNamespace;
import org.melleno.client.service.imaging.histogram.IHistogramData;

/**
 * Data for a single image, identified by its image handle.
 */
public class ImageData implements IImageData {
  private IHistogramData histogramData;
  private IImageContainer imageContainer;
  private IImageHandle imageHandle;
  private IImagePropertyNamespace[] imagePropertyNamespaces;
  
  /**
   * Only the handle is checked here; the other parts stay null until they are set or merged in.
   */
  public ImageData(final IImageHandle imageHandle) {
    PGAssert.assertNotNullParameter("imageHandle", imageHandle);
    this.imageHandle = imageHandle;
  }
  
  /**
   * Copies references only, so both objects share the same histogram, container and namespace
   * array until one of them is replaced.
   */
  public ImageData(final IImageData imageData) {
    this.histogramData = imageData.getHistogramData();
    this.imageContainer = imageData.getImageContainer();
    this.imageHandle = imageData.getImageHandle();
    this.imagePropertyNamespaces = imageData.getImagePropertyNamespaces();
  }
  
  /**
   * Merges the specified data into this object
   */
  public void cumulateImageData(final IImageData imageData) {
    // Merging is allowed only between data for the same image handle.
    PGAssert.assertEquals("ImageHandlem ust be equal when cumulating " + ImageData.class.getSimpleName(),
                          imageData.getImageHandle(), this.getImageHandle());
    
    // Keep all of the non-null values.
    if (imageData.getHistogramData() != null) {
      this.setHistogramData(imageData.getHistogramData());
    }
    
    // The whole array is replaced, not joined: an incoming {a} over a stored {b, c} leaves {a}.
    if (imageData.getImagePropertyNamespaces() != null) {
      this.setImagePropertyNamespaces(imageData.getImagePropertyNamespaces());
    }
    
    if (imageData.getImageContainer() != null) {
      // The containers have to be cumulated if we already have an image container
      final IImageContainer otherContainer = imageData.getImageContainer();
      
      if (this.getImageContainer() == null) {
        this.setImageContainer(otherContainer);
      } else {
        // The merge goes into a new ImageContainer built from the current one, not into the held
        // object, which another ImageData may share through the copy constructor.
        final ImageContainer thisContainer = new ImageContainer(this.getImageContainer());
        this.setImageContainer(thisContainer);
        thisContainer.cumulateImageContainer(otherContainer);
      }
    }
  }
  
  @Override
  public IHistogramData getHistogramData() {
    return histogramData;
  }
  
  @Override
  public IImageContainer getImageContainer() {
    return imageContainer;
  }
  
  @Override
  public IImageHandle getImageHandle() {
    return imageHandle;
  }
  
  @Override
  public IImagePropertyNamespace[] getImagePropertyNamespaces() {
    return imagePropertyNamespaces;
  }

  public void setHistogramData(final IHistogramData histogramData) {
    this.histogramData = histogramData;
  }

  public void setImageContainer(final IImageContainer imageContainer) {
    this.imageContainer = imageContainer;
  }

  public void setImagePropertyNamespaces(final IImagePropertyNamespace[] imagePropertyNamespaces) {
    this.imagePropertyNamespaces = imagePropertyNamespaces;
  }
}

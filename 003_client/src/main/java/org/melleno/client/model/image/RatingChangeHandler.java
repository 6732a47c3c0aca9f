/*
 * Tracks the last rating it applied and, when asked to change it, writes the new rating to the
 * image through RatingHelper, but only if the id maps to a known rating that differs from the
 * tracked one.
 */
package org.melleno.client.model.image;

import org.melleno.client.model.image.handle.IImageHandle;

public class RatingChangeHandler
{
  private RatingHelper ratingHelper = new RatingHelper();
  private ImageRating currentRating;
  
  public RatingChangeHandler (ImageRating currentValue)
  {
    this.currentRating = currentValue;
  }
  
  public ImageRating getCurrentRating ()
  {
    return currentRating;
  }
  
  public void updateRating (IImageHandle imageHandle, int newRatingId)
  {
    if (imageHandle == null)
      return;
    
    ImageRating newRatingVal;
    // An id that ImageRating.fromId cannot map (null) returns without a write, and so does an
    // unchanged rating. The tracked value is set before the write and stays set even if setRating
    // finds no image.
    if ((newRatingVal = ImageRating.fromId(newRatingId)) != null && ! newRatingVal.equals(currentRating))
    {
      currentRating = newRatingVal;
      ratingHelper.setRating(imageHandle, newRatingVal);
    }
  }
  
}

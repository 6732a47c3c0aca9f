/*
 * Reads and writes an image's rating, each inside a transaction run by the model from PGCore. The
 * public methods wrap private workers that look the image up by handle through the image manager.
 * A handle that matches no image yields false on write and UNKNOWN on read.
 */
package org.melleno.client.model.image;

import org.melleno.client.PGCore;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWork;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.handle.IImageHandle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RatingHelper
{
  Logger logger = LoggerFactory.getLogger(getClass());

  public boolean setRating (final IImageHandle imageHandle, final ImageRating imageRating)
  {
    Boolean result;
    // doInTransaction returns Object, so the typed work's Boolean result is cast and unboxed here.
    result = ((Boolean)PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkTyped<Boolean>(){
      public Boolean doInTransaction (IModel model)
      {
        return applyRating(imageHandle, imageRating); 
      }
    })).booleanValue();

    return result;
  }

  private boolean applyRating (IImageHandle imageHandle, ImageRating imageRating)
  {
    boolean result = false;
    IImageManager imageManager = PGCore.getInstance().getModel().getImageManager();
    IImage image;
    // Returns true only when the handle resolves to an image. Otherwise the miss is logged at
    // debug level and nothing is written.
    if ((image = imageManager.findImage(imageHandle)) != null)
    {
      image.setRating(imageRating);
      result = true;
    }
    else
    {
      logger.debug(getClass().getSimpleName() + ": no image or current version found for handle:  " + imageHandle);
    }
    return result;
  }
  
  public ImageRating getRating (final IImageHandle imageHandle)
  {
    // A null handle short-circuits to UNKNOWN without opening a transaction.
    if (imageHandle == null)
      return ImageRating.UNKNOWN;
    
    return (ImageRating) PGCore.getInstance().getModel().doInTransaction(new ITransactionalWork(){
      public Object doInTransaction (IModel model)
      {
        return loadRating(imageHandle);
      }}) ;
  }
  
  private static ImageRating loadRating (IImageHandle imageHandle)
  {
    IImageManager imageManager = PGCore.getInstance().getModel().getImageManager();
    IImage image = imageManager.findImage(imageHandle);
    // Defaults to UNKNOWN so that a missing image still yields a non-null rating.
    ImageRating rating = ImageRating.UNKNOWN;
    if (image != null)
      rating = image.getRating();
    
    return rating;
  }
  
}

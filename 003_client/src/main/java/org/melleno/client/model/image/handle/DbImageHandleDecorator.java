/*
 * Builds a DecoratedImageHandle for a DbImageHandle by loading the image inside a model
 * transaction. It copies the image's rating id, name, creation and last-edit dates and edit flag
 * into the handle's properties, under the same keys ImageDaoHelper fills from raw rows. Returns
 * null when the handle matches no image.
 */
package org.melleno.client.model.image.handle;

import java.util.Date;

import org.melleno.client.PGCore;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.IImage;

public class DbImageHandleDecorator
{
  private DbImageHandleDecorator()
  {}
  
  public static IDecoratedImageHandle getDecoratedImageHandle (final DbImageHandle imageHandle)
  {
    // The cast is needed because doInTransaction returns Object even for typed work.
    IDecoratedImageHandle decoratedImageHandle = (IDecoratedImageHandle) PGCore.getInstance().getModel().doInTransaction(
        
      new ITransactionalWorkTyped<IDecoratedImageHandle>() {
        public IDecoratedImageHandle doInTransaction (IModel model)
        {
          IImage image = model.getImageManager().findImage(imageHandle);
          if (image == null)
            return null;
          
          IDecoratedImageHandle decorHandle = new DecoratedImageHandle(imageHandle);
          // The rating is stored as its Integer id rather than as the ImageRating value, matching
          // the Integer that ImageDaoHelper reads from the rating column.
          Integer rating = image.getRating().getId();
          String name = image.getName();
          Date dateCreated = image.getDateCreated();
          Date dateLastEdited = image.getLastEditedDate();
          boolean edited = image.hasEdits();
          decorHandle.setProperty(IDecoratedImageHandle.DECOR_RATING, rating);
          decorHandle.setProperty(IDecoratedImageHandle.DECOR_NAME, name);
          decorHandle.setProperty(IDecoratedImageHandle.DECOR_DATE_CREATED, dateCreated);
          decorHandle.setProperty(IDecoratedImageHandle.DECOR_DATE_LAST_EDITED, dateLastEdited);
          decorHandle.setProperty(IDecoratedImageHandle.DECOR_HAS_EDITS, new Boolean(edited));
          return decorHandle;
        }});
    
    return decoratedImageHandle;
  }
}

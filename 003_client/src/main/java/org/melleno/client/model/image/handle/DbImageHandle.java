/*
 * Identifies an image by its database id and carries the uuid and name alongside. A handle is
 * built either from a loaded IImage or from raw column values. Equality and hash depend on the id
 * alone, so two handles for the same row compare equal even if their names differ. Equality also
 * sees through a decorated handle to the handle it wraps.
 */
package org.melleno.client.model.image.handle;

import org.melleno.client.common.PGException;
import org.melleno.client.model.image.IImage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbImageHandle implements IImageHandle
{
  private static Logger logger = LoggerFactory.getLogger(DbImageHandle.class);

  private long imageId;
  private String imageUuid;
  private String imageName;
  
  public DbImageHandle (IImage image)
  {
    // A null image is rejected up front. Failures while reading the image's fields are logged and
    // rethrown as PGException, wrapping the cause.
    if (image == null)
      throw new PGException("Cannot create " + this.getClass().getSimpleName() + " from a null " + IImage.class.getSimpleName());
    
    try
    {
      this.imageId = image.getId();
      this.imageUuid = image.getUuid();
      this.imageName = image.getName();
    }
    catch (Exception e)
    {
      String msg = "Failed to create " + this.getClass().getSimpleName() + 
          " for " +image + "  ( " + (image != null ? image.getId() : null) + " ) ";
      logger.error(msg, e);
      throw new PGException(msg, e);
    }
    
  }

  public DbImageHandle (long id, String uuid, String name)
  {
    this.imageId = id;
    this.imageUuid = uuid;
    this.imageName = name;
  }

  public long getImageId ()
  {
    return imageId;
  }

  public String getImageUuid ()
  {
    return imageUuid;
  }

  public String getName ()
  {
    return this.imageName;
  }

  public int hashCode ()
  {
    final int prime = 31;
    int result = 1;
    // Folds the 64-bit id into an int by xoring its high and low halves. For example, id 5 gives
    // 31*1 + 5 = 36.
    result = prime * result + (int) (imageId ^ (imageId >>> 32));
    return result;
  }

  public boolean equals (Object object)
  {
    if (this == object)
      return true;
    if (object == null)
      return false;
    if ( ! (object instanceof IImageHandle))
      return false;
    
    
    IImageHandle handle = (IImageHandle) object;
    // Unwrapping lets a plain DbImageHandle equal a DecoratedImageHandle for the same id, which
    // mirrors DecoratedImageHandle.equals, since that method delegates back here.
    if ( handle instanceof IDecoratedImageHandle)
      handle = ((IDecoratedImageHandle) object).getImageHandle();
    
    // Handles of any other IImageHandle type never equal this one, even for the same image.
    if ( ! (handle instanceof DbImageHandle) )
      return false;
    
    DbImageHandle imageFileInfo = (DbImageHandle) handle;
    
    if (imageId != imageFileInfo.imageId)
      return false;
    
    return true;
  }

  public String toString ()
  {
    StringBuilder result = new StringBuilder();
    result.append("[DbImageHandle: ");
    result.append("imageName=");
    result.append(imageName);
    result.append(", imageId=");
    result.append(imageId);
    result.append(", imageUuid=");
    result.append(imageUuid);
    result.append("]");
    return result.toString();
  }


}

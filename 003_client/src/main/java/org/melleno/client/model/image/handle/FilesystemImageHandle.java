package org.melleno.client.model.image.handle;

import java.io.File;

/**
 * Simply a handle for an image file stored in the filesystem.  This makes absolutely no 
 * guarantees that the file exists, or even that the path contained in it is valid. 
 */
public class FilesystemImageHandle implements IImageHandle
{
  private File file;
  
  public FilesystemImageHandle (File file)
  {
    this.file = file;
  }
  
  public File getFile ()
  {
    return file;
  }

  public String getFileName ()
  {
    return file.getName();
  }

  public String getName ()
  {
    if (file == null || file.getName() == null)
      return null;

    return file.getName();
  }

  public int hashCode ()
  {
    return file.hashCode();
  }

  public boolean equals (Object object)
  {
    if (object == null || ! (object instanceof FilesystemImageHandle))
      return false;
    
    FilesystemImageHandle imageHandle = (FilesystemImageHandle) object;
    
    if (file == null)
    {
      if (imageHandle.file != null)
        return false;
    }
    else if ( ! file.equals(imageHandle.file))
    {
      return false;
    }
    
    return true;
  }

  public String toString ()
  {
    return "[FilesystemImageHandle: file=" + file + "]";
  }


}

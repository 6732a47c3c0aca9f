package org.melleno.client.service.imaging;

import java.io.File;

import org.melleno.client.common.IDisposable;
import org.melleno.client.model.image.handle.IImageHandle;

public interface IPreparedImage extends IDisposable {

  /**
   * @return the imageHandle
   */
  public IImageHandle getImageHandle ();

  /**
   * @return the file
   */
  public File getFile ();

  /**
   * @return the actualFileName
   */
  public String getName ();
}

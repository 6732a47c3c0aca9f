package org.melleno.client.service.imaging;

import java.io.File;

import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.model.image.handle.IImageHandle;

/**
 * A prepared image whose file is deleted when it is disposed.
 * 
 */
public class PreparedDeleteOnDisposeImage extends PreparedImageBase {

  /**
   * Constructor
   * @param imageHandle the imageHandle
   * @param file the prepared image file
   * @param actualFileName the name of the prepared file
   */
  public PreparedDeleteOnDisposeImage (IImageHandle imageHandle, File file, String actualFileName) {
    super (imageHandle, file, actualFileName);
  }

  /**
   * Deletes the file represented by this prepared image.
   */
  @Override
  public void dispose () {

    // Delete the file wherever it may be
    PGBootstrap bootstrap = PGBootstrap.getInstance ();
    bootstrap.getFileService ().deleteFile (getFile ());
  }
}

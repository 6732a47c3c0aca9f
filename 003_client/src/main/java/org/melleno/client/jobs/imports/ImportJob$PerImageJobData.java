package org.melleno.client.jobs.imports;

import org.melleno.client.PGCore;
import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.IImageManager;
import org.melleno.client.model.image.handle.DbImageHandle;

/**
 * Holds data that we're interested in gathering on a per-image basis during the import.
 * 
 */
class ImportJob$PerImageJobData {
  /** The file path from which the import is coming. */
  private String imageFullPath;
  /** The image/photo that we created/saved to the DB. */
  private IImage image;
  /** The metadata that we read in from the photo. */
  private IImageMetadata metadata;
  /** The image handle that describes where the image was saved. */
  private DbImageHandle imageHandle;

  /**
   * @return the imageFullPath
   */
  public String getImageFullPath() {
    return imageFullPath;
  }

  /**
   * @param imageFullPath
   *          the imageFullPath to set
   */
  public void setImageFullPath(String imageFullPath) {
    this.imageFullPath = imageFullPath;
  }

  /**
   * @return the image
   */
  public IImage getImage() {
    IImage actualImage = null;
    if (image != null) {
      IImageManager imageManager = PGCore.getInstance().getModel().getImageManager();
      actualImage = imageManager.findImage(image.getId());
    }
    return actualImage;
  }

  /**
   * @param image
   *          the image to set
   */
  public void setImage(IImage image) {
    this.image = image;
  }

  /**
   * @return the imageHandle
   */
  public DbImageHandle getImageHandle() {
    return imageHandle;
  }

  /**
   * @param imageHandle
   *          the imageHandle to set
   */
  public void setImageHandle(DbImageHandle imageHandle) {
    this.imageHandle = imageHandle;
  }

  /**
   * @return the metadata
   */
  public IImageMetadata getMetadata() {
    return metadata;
  }

  /**
   * @param metadata
   *          the metadata to set
   */
  public void setMetadata(IImageMetadata metadata) {
    this.metadata = metadata;
  }
}

package org.melleno.client.service.imagemagick.convert;

import magick.MagickImage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility functions.
 */
public class MagickHelper {
  private Logger log = LoggerFactory.getLogger(getClass());

  /**
   * Safely destroys ImageMagick images.
   * 
   * @param imageToDestroy the images to destroy
   */
  public void safeDestroyImages(MagickImage imageToDestroy) {
    try {
      imageToDestroy.destroyImages();
    } catch (Exception anyException) {
      log.error("Failed to clean up ImageMagick image. Cause: " + anyException,
          anyException);
    }
  }
}

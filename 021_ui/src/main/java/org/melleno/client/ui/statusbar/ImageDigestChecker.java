package org.melleno.client.ui.statusbar;

import org.melleno.client.model.image.IImageFileInfo;
import org.melleno.client.model.image.ImageDigestCheckUtility;
import org.melleno.client.model.image.handle.IImageHandle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Looks up the file info of an image through the digest check utility and logs an error when it cannot
 * be retrieved.
 */
public final class ImageDigestChecker
  {
    private Logger          logger        = LoggerFactory.getLogger( this.getClass() );
    private ImageDigestCheckUtility digestChecker = new ImageDigestCheckUtility();

    private void checkDigest( IImageHandle image )
      {
        if (image == null) return;

        IImageFileInfo      imageFileInfo = null;
        if ( (imageFileInfo = digestChecker.getImageFileInfo(image)) == null )
          {
            logger.error("Error retrieving IImageFileInfo for {}.", image);
            return;
          }
      }
  }

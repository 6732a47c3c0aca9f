/*
 * Computes a digest of an image's file and stores it on its ImageFileInfo. If the path is missing
 * or the digest computation throws, the exception is caught, the digest is set to null and the
 * error is logged rather than rethrown.
 */
package org.melleno.client.model.image;

import org.melleno.client.common.DigestCreator;
import org.melleno.client.common.PGException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageDigestCreator {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	private DigestCreator digestCreator;
	
	public ImageDigestCreator() {
		digestCreator = new DigestCreator();
	}
		
	public void assignImageDigest(ImageFileInfo imageFileInfo) {
		try {
			if (imageFileInfo == null) {
				throw new PGException("null imageFileInfo parameter");
			}
			// A null path is rejected here and handled by the catch block below, which leaves the
			// digest null.
			if (imageFileInfo.getFilePath() == null) {
				throw new PGException("null image file path");
			}
			byte[] digest = digestCreator.createDigest(imageFileInfo.getFilePath());
			imageFileInfo.setImageDigest(digest);
		} catch (Exception e) {
			imageFileInfo.setImageDigest(null);
			logger.error("Failed to assign digest to image with path: " + imageFileInfo.getFilePath() + 
					" Cause: " + e);
			logger.error(e.getMessage(), e);
		} 
	}
	
}

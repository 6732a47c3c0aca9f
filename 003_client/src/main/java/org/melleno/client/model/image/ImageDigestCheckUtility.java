package org.melleno.client.model.image;

import java.io.File;

import org.melleno.client.PGCore;
import org.melleno.client.common.DigestCreator;
import org.melleno.client.model.image.handle.IImageHandle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * For checking whether or not the file specified by an IImageFileInfo 
 * has changed, by comparing the digest stored in the IImageFileInfo with
 * the digest of the file at the specified path.
 */
public class ImageDigestCheckUtility {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	private DigestCreator digestCreator;
	
	public ImageDigestCheckUtility() {
		digestCreator = new DigestCreator();
	}
	
	public boolean checkImageDigest(IImageFileInfo imageFileInfo) {
		boolean success = false;
		try {
			String path = imageFileInfo.getFilePath();
			File file = new File(path);
			if (file.canRead()) {
				byte[] digest1 = imageFileInfo.getImageDigest();
				boolean isDigestEqual = false;
				try {
					byte[] digest2 = digestCreator.createDigest(file);
					isDigestEqual = digestCreator.isByteArrayEqual(digest1, digest2);
					if (isDigestEqual) {
						success = true;
					}
				} catch (Exception e) {
					logger.error("Error while checking image digest: " + e, e);
				} 
			} else {
				logger.debug("File does not exist or cannot be read for digest check: " + file);
			}
		} catch (Exception e) {
			// Assume the file has not changed.
			success = true;
			logger.error("Error while checking image digest: " + e, e);
		}
		return success;
	}
	
	public IImageFileInfo getImageFileInfo(IImageHandle imageHandle) {
		IImageFileInfo imageFileInfo = null;
		try {
			IImageManager imageManager = PGCore.getInstance().getModel().getImageManager();
			IImage image = imageManager.findImage(imageHandle);
			imageFileInfo = image.getImageFileInfo();
		} catch (Exception e) {
			logger.error("Error while retrieving IImageFileInfo for IImageHandle: " + imageHandle + "  Cause: " + e);
		}
		return imageFileInfo;
	}

}

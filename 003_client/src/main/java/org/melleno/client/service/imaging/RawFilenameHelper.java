/*
 * Decides whether an image is a raw camera file by passing its absolute path to the dcraw service.
 * An image handle is first resolved to its file through PGCore.
 */
package org.melleno.client.service.imaging;

import java.io.File;

import org.melleno.client.PGCore;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.dcraw.IDcrawService;

public class RawFilenameHelper {

	public boolean isRaw(IImageHandle imageHandle) {
		return isRaw(PGCore.getInstance().getImageFile(imageHandle));
	}

	/**
	 * A null file yields false without contacting the dcraw service.
	 */
	public boolean isRaw(File imageFile) {
		if (imageFile != null) {
			IDcrawService dcrawService = PGCore.getInstance().getDcrawService();
			return dcrawService.isRawFile(imageFile.getAbsolutePath());
		}
		return false;
	}

}

package org.melleno.client.model.image;

import org.melleno.client.model.persistence.IPersistentObject;

public interface IImageFileInfo extends IPersistentObject {

	/**
	 * @return Path to the file on disk, including filename.
	 */
	public abstract String getFilePath();
	
	/**
	 * @return The image digest, for use in determining whether
	 * two files represent the same image. Can be null.
	 */
	public abstract byte[] getImageDigest();
	
	/**
	 * @return The IImages that use this IImageFileInfo.
	 */
	public abstract IImage[] listImages();
		
}

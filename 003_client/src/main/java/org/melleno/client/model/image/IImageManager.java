package org.melleno.client.model.image;

import java.util.List;

import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;

public interface IImageManager {

	/**
	 * Find and return image with the given id.  Return null if no such image exists.
	 */
	public abstract IImage findImage(long imageId);

	/**
	 * Find and return the image represented by the given handle.  Return null if
	 * no such image exists.
	 * 
	 * @param handle
	 */
	public abstract IImage findImage(IImageHandle handle);

	/**
	 * List ids of all images in database
	 */
	public abstract List<Long> listAllImageIds();

	/**
	 * List the handles of all images.
	 */
	public abstract List<IDecoratedImageHandle> listAllDecoratedImageHandles();

	/**
	 * Remove image with the given handle from the model. Also removes
	 * associated image spec and file (if no other IImages refer to the file).
	 * @param imageHandle The image to remove.
	 * @return The path of the file that was deleted, if it was deleted. Otherwise null.
	 */
	public abstract String removeImage(IImageHandle imageHandle);

	public abstract void removeAllImages();

}

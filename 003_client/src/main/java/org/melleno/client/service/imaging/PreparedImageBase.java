/*
 * Wraps an image file that already exists so it can be used as an IPreparedImage. The handle, file
 * and name are required both at construction and in every setter. dispose leaves the file in
 * place, so whoever supplied the file keeps responsibility for it.
 */
package org.melleno.client.service.imaging;

import java.io.File;

import org.melleno.client.common.PGAssert;
import org.melleno.client.model.image.handle.IImageHandle;

public class PreparedImageBase implements IPreparedImage {
	private IImageHandle imageHandle;
	private File file;
	private String name;

	public PreparedImageBase(IImageHandle imageHandle, File file, String name) {
		PGAssert.assertNotNullParameter("imageHandle", imageHandle);
		PGAssert.assertNotNullParameter("name", name);
		PGAssert.assertNotNullParameter("file", file);
		this.imageHandle = imageHandle;
		this.file = file;
		this.name = name;
	}

	@Override
	public IImageHandle getImageHandle() {
		return imageHandle;
	}

	public void setImageHandle(IImageHandle imageHandle) {
		PGAssert.assertNotNullParameter("imageHandle", imageHandle);
		this.imageHandle = imageHandle;
	}

	@Override
	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		PGAssert.assertNotNullParameter("file", file);
		this.file = file;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		PGAssert.assertNotNullParameter("name", name);
		this.name = name;
	}

	/**
	 * Deletes nothing, unlike PreparedEditedImage, because this class did not create the file.
	 */
	public void dispose() {
		// Nothing to release here.
	}
}

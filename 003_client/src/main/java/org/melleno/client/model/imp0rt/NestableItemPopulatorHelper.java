/*
 * Supplies the import populator with a file filter built from the image service's supported
 * extensions and with a factory that turns file-system items into handles that record the file's
 * size and modification time.
 */
package org.melleno.client.model.imp0rt;

import java.io.File;
import java.util.Set;

import org.melleno.client.PGCore;
import org.melleno.client.common.PGException;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.nestableitem.filesystem.FileSystemItem;
import org.melleno.client.model.nestableitem.filesystem.FileSystemItemFilter;
import org.melleno.client.model.netstableitem.INestableItem;

public class NestableItemPopulatorHelper {

	public FileSystemItemFilter createFilter() {
		FileSystemItemFilter f = new FileSystemItemFilter();
		// The filter is rebuilt from the image service's current extension set on every call.
		Set<String> imageFileExtensionSupported = PGCore.getInstance().getImageService().getSupportedImageFilenameExtensions();
		f.setExtensionsToInclude(imageFileExtensionSupported.toArray(new String[0]));
		f.setIgnoreExtensionCase(true);
		// Files without an extension are dropped, but directories are kept so that the caller can
		// still see folders and recurse into them.
		f.setIncludedWhenMissingExtension(false);
		f.setExcludeIfDirectory(false);
		return f;
	}

	/**
	 * Only FileSystemItem is accepted; any other type, and null, raises a PGException whose
	 * message names the class or says null.
	 */
	public IImageHandle createImageHandle(INestableItem nestableItem) {
		IImageHandle imageHandle;
		if (nestableItem instanceof FileSystemItem) {
			FileSystemItem fileSystemItem = (FileSystemItem) nestableItem;
			File file = fileSystemItem.getUnderlyingFile();
			imageHandle = new MutatingFileSystemImageHandle(file);
		} else {
			throw new PGException("Failed to create image handle for item of type: " + (nestableItem != null ? nestableItem.getClass() : null));
		}
		return imageHandle;
	}
}

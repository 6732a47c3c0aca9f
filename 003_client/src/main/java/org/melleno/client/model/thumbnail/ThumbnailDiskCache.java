package org.melleno.client.model.thumbnail;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.eclipse.swt.graphics.ImageData;
import org.melleno.client.PGCore;
import org.melleno.client.common.PGException;
import org.melleno.client.common.StreamWritingUtility;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.FilesystemImageHandle;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.imp0rt.MutatingFileSystemImageHandle;
import org.melleno.client.service.imaging.PGSize;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores thumbnail files in the thumbnail cache folder (preference GeneralPreferences_ThumbnailCachePath).
 * An image has a file per entry type and thumbnail size: <code>&lt;image key&gt;.&lt;type&gt;.&lt;w&gt;x&lt;h&gt;.jpg</code>.
 * Not thread safe: the caller synchronizes.
 */
class ThumbnailDiskCache {

	/** How a cached thumbnail was made. */
	enum CacheEntryType {
		/** Generated from the full image, with its edits. */
		Full,

		/** Made from the thumbnail embedded in the image file. */
		Embedded
	}

	private Logger logger = LoggerFactory.getLogger(getClass());
	private IThumbnailSizes thumbnailSizes;

	public ThumbnailDiskCache(IThumbnailSizes thumbnailSizes) {
		this.thumbnailSizes = thumbnailSizes;
	}

	/**
	 * @return the file of the thumbnail of the image for the given entry type and thumbnail size, whether
	 *         it exists or not.
	 */
	public File getThumbnailPath(IImageHandle imageHandle, CacheEntryType type, PGSize thumbnailSize) {
		File cacheFolder = new File(PGCore.getInstance().getSettingsManager().getThumbnailCachePath());
		String name = getImageKey(imageHandle) + "." + type + "." + thumbnailSize.getWidth() + "x" + thumbnailSize.getHeight() + ".jpg";
		return new File(cacheFolder, name);
	}

	/**
	 * Loads the cached thumbnail that best fits the size of the key: a full thumbnail before an embedded one,
	 * the smallest covering the size, else the largest. A key without size gets the largest.
	 * 
	 * @return the thumbnail or null if the image has none.
	 */
	public ImageData getThumbnail(ThumbnailKey key) {
		File file = findThumbnailFile(key.getImageHandle(), null, key.getSize());
		ImageData imageData = null;

		if (file != null) {
			try {
				imageData = new ImageData(file.getAbsolutePath());
			} catch (Exception e) {
				logger.warn("Failed to load cached thumbnail: " + file, e);
			}
		}

		return imageData;
	}

	/**
	 * @return true if a thumbnail covering the size is cached for the image; any thumbnail if size is null.
	 */
	public boolean hasThumbnail(IImageHandle imageHandle, PGSize size) {
		for (CacheEntryType type : CacheEntryType.values()) {
			for (PGSize thumbnailSize : getAllThumbnailSizes()) {
				if (((size == null) || covers(thumbnailSize, size)) && getThumbnailPath(imageHandle, type, thumbnailSize).isFile()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * @return true if a thumbnail of the entry type is cached for the image; of any type if type is null.
	 */
	public boolean hasThumbnail(IImageHandle imageHandle, CacheEntryType type) {
		return findThumbnailFile(imageHandle, type, null) != null;
	}

	public void removeThumbnail(IImageHandle imageHandle) {
		for (CacheEntryType type : CacheEntryType.values()) {
			for (PGSize thumbnailSize : getAllThumbnailSizes()) {
				File file = getThumbnailPath(imageHandle, type, thumbnailSize);

				if (file.exists() && !file.delete()) {
					logger.warn("Failed to delete cached thumbnail: {}", file);
				}
			}
		}
	}

	/**
	 * Copies the cached thumbnails of one image to another, e.g. the thumbnail pre-generated for an image
	 * file on import to the imported image.
	 * 
	 * @return true if a thumbnail was copied.
	 */
	public boolean reuseThumbnail(IImageHandle fromImageHandle, IImageHandle toImageHandle) {
		boolean copied = false;
		StreamWritingUtility writer = new StreamWritingUtility();

		for (CacheEntryType type : CacheEntryType.values()) {
			for (PGSize thumbnailSize : getAllThumbnailSizes()) {
				File source = getThumbnailPath(fromImageHandle, type, thumbnailSize);

				if (source.isFile()) {
					File destination = getThumbnailPath(toImageHandle, type, thumbnailSize);

					try {
						writer.write(source, destination);
					} catch (Exception e) {
						throw new PGException("Failed to copy thumbnail " + source + " to " + destination + ". Cause: " + e, e);
					}
					copied = true;
				}
			}
		}

		return copied;
	}

	private File findThumbnailFile(IImageHandle imageHandle, CacheEntryType wantedType, PGSize size) {
		for (CacheEntryType type : CacheEntryType.values()) {
			if ((wantedType != null) && (type != wantedType)) {
				continue;
			}

			File largest = null;

			for (PGSize thumbnailSize : getAllThumbnailSizes()) {
				File file = getThumbnailPath(imageHandle, type, thumbnailSize);

				if (file.isFile()) {
					if ((size != null) && covers(thumbnailSize, size)) {
						return file;
					}
					largest = file;
				}
			}

			if (largest != null) {
				return largest;
			}
		}

		return null;
	}

	/**
	 * @return the thumbnail sizes, smallest first, each followed by its portrait form.
	 */
	private PGSize[] getAllThumbnailSizes() {
		PGSize[] sizes = thumbnailSizes.getThumbnailSizes();
		PGSize[] allSizes = new PGSize[sizes.length * 2];

		for (int i = 0; i < sizes.length; i++) {
			allSizes[2 * i] = sizes[i];
			allSizes[2 * i + 1] = sizes[i].transpose();
		}

		return allSizes;
	}

	private static boolean covers(PGSize thumbnailSize, PGSize size) {
		return (Math.max(thumbnailSize.getWidth(), thumbnailSize.getHeight()) >= Math.max(size.getWidth(), size.getHeight()))
				&& (Math.min(thumbnailSize.getWidth(), thumbnailSize.getHeight()) >= Math.min(size.getWidth(), size.getHeight()));
	}

	/**
	 * Names the cache files of an image: library images by their UUID, image files by their path (and their
	 * length and modification time for a {@link MutatingFileSystemImageHandle}).
	 */
	private static String getImageKey(IImageHandle imageHandle) {
		IImageHandle handle = imageHandle;

		if (handle instanceof IDecoratedImageHandle) {
			handle = ((IDecoratedImageHandle) handle).getImageHandle();
		}

		if (handle instanceof DbImageHandle) {
			return "image-" + ((DbImageHandle) handle).getImageUuid();
		} else if (handle instanceof MutatingFileSystemImageHandle) {
			MutatingFileSystemImageHandle fileHandle = (MutatingFileSystemImageHandle) handle;
			return "file-" + md5(fileHandle.getFile().getAbsolutePath() + "|" + fileHandle.getLength() + "|" + fileHandle.getLastModified());
		} else if (handle instanceof FilesystemImageHandle) {
			return "file-" + md5(((FilesystemImageHandle) handle).getFile().getAbsolutePath());
		}

		throw new PGException("Unsupported image handle for the thumbnail cache: " + imageHandle);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new PGException("Failed to create digest. Cause: " + e, e);
		}
	}
}

/*
 * Caches thumbnail image data in two tiers keyed only by image handle, so the key's size is
 * ignored. Up to MaxStrongRefs entries sit in an access-ordered map, and older ones are kept as
 * soft references that the garbage collector may clear. A soft hit is promoted back, and cleared
 * references are purged from their queue at the start of each lookup.
 */
package org.melleno.client.model.thumbnail;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.graphics.ImageData;
import org.melleno.client.model.image.handle.IImageHandle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the thumbnail image data of recently shown images, one thumbnail per image (the last loaded).
 * The most recently used thumbnails are held strongly; older ones softly, so the garbage collector can
 * reclaim them. Not thread safe: the caller synchronizes.
 */
class ThumbnailMemoryCache {
	private static final int MaxStrongRefs = 200;

	private Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * The third constructor argument true orders entries by access, so each get or put moves an
	 * entry to the end and the eldest is the least recently used.
	 */
	private Map<IImageHandle, ImageData> strongRefs = new LinkedHashMap<IImageHandle, ImageData>(16, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<IImageHandle, ImageData> eldest) {
			if (size() > MaxStrongRefs) {
				// Demotes rather than drops: with 201 strong entries the eldest moves to softRefs
				// and the map returns to 200.
				softRefs.put(eldest.getKey(), new SoftThumbnailRef(eldest.getKey(), eldest.getValue(), clearedRefs));
				return true;
			}
			return false;
		}
	};
	private Map<IImageHandle, SoftThumbnailRef> softRefs = new HashMap<IImageHandle, SoftThumbnailRef>();
	private ReferenceQueue<ImageData> clearedRefs = new ReferenceQueue<ImageData>();

	public int getMaxStrongRefs() {
		return MaxStrongRefs;
	}

	public ImageData getThumbnail(ThumbnailKey key, boolean logCacheMiss) {
		removeClearedRefs();
		IImageHandle imageHandle = key.getImageHandle();
		ImageData imageData = strongRefs.get(imageHandle);

		if (imageData == null) {
			// The entry leaves softRefs even when its data was already cleared, so a dead
			// reference is not looked up twice.
			SoftThumbnailRef ref = softRefs.remove(imageHandle);

			if (ref != null) {
				imageData = ref.get();
			}

			if (imageData != null) {
				strongRefs.put(imageHandle, imageData);
			}
		}

		if ((imageData == null) && logCacheMiss) {
			logger.trace("Thumbnail memory cache miss for {}", key);
		}

		return imageData;
	}

	/**
	 * Adds the thumbnail, replacing any thumbnail of the same image.
	 */
	public void addThumbnail(ThumbnailKey key, ImageData imageData) {
		softRefs.remove(key.getImageHandle());
		strongRefs.put(key.getImageHandle(), imageData);
	}

	public void removeThumbnail(IImageHandle imageHandle) {
		strongRefs.remove(imageHandle);
		softRefs.remove(imageHandle);
	}

	public void clear() {
		strongRefs.clear();
		softRefs.clear();
	}

	private void removeClearedRefs() {
		SoftThumbnailRef ref;

		while ((ref = (SoftThumbnailRef) clearedRefs.poll()) != null) {
			// Skips a queued reference that a later demotion or removal has already replaced or
			// dropped for the same handle.
			if (softRefs.get(ref.imageHandle) == ref) {
				softRefs.remove(ref.imageHandle);
			}
		}
	}

	private static class SoftThumbnailRef extends SoftReference<ImageData> {
		private IImageHandle imageHandle;

		SoftThumbnailRef(IImageHandle imageHandle, ImageData imageData, ReferenceQueue<ImageData> queue) {
			super(imageData, queue);
			this.imageHandle = imageHandle;
		}
	}
}

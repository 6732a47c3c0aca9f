package org.melleno.client.service.imaging.rw.timeouts;

/**
 * Bundles one library timeout set and one process timeout set. Both are created with this object,
 * so each reads the multiplier property at that moment.
 */
public class ImageRwTimeouts implements IImageRwTimeouts {	
	private ImageRwLibraryTimeouts libraryTimeouts = new ImageRwLibraryTimeouts();
	private ImageRwProcessTimeouts processTimeouts = new ImageRwProcessTimeouts();
	
	@Override
	public ImageRwLibraryTimeouts getLibraryTimeouts() {
		return libraryTimeouts;
	}

	@Override
	public ImageRwProcessTimeouts getProcessTimeouts() {
		return processTimeouts;
	}
}

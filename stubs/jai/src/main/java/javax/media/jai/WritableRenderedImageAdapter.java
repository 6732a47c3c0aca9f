/*
 * Stand-in for Sun's JAI class javax.media.jai.WritableRenderedImageAdapter, written from its
 * callers in the MelleNo client. Only the members they use.
 */
package javax.media.jai;

import java.awt.image.WritableRenderedImage;

/**
 * Presents a writable rendered image, such as a BufferedImage, as a PlanarImage. The adapter
 * shares the pixels of the image it wraps; a BufferedImage is one tile.
 */
public class WritableRenderedImageAdapter extends PlanarImage {

	public WritableRenderedImageAdapter(WritableRenderedImage image) {
		if (image == null) {
			throw new IllegalArgumentException("The adapted image must not be null.");
		}
		setPixels(pixelsOf(image), image.getMinX(), image.getMinY(), image.getTileWidth(), image.getTileHeight());
	}
}

/*
 * Blends two images of equal width, height and depth pixel by pixel into a new image. A subclass
 * decides how each pair of pixel values combines, and static helpers split and rebuild a pixel's
 * four bytes.
 */
package org.melleno.client.ui.widgets.histogram.blend;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.melleno.client.common.PGAssert;

public abstract class ImageBlendBase {

	public final ImageData blend(ImageData base, ImageData overlay) {

		PGAssert.assertNotNull("", base);
		PGAssert.assertNotNull("", overlay);
		PGAssert.assertEquals("", base.width, overlay.width);
		PGAssert.assertEquals("", base.height, overlay.height);
		PGAssert.assertEquals("", base.depth, overlay.depth);

		final int w = base.width;
		final int h = base.height;
		final int d = base.depth;
		final PaletteData palette = base.palette;

		// The result uses the base palette, and the inputs are only read, never written.
		final ImageData result = new ImageData(w, h, d, palette);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				result.setPixel(x, y, blendPixel(base.getPixel(x, y), overlay.getPixel(x, y)));

		return result;
	}

	protected abstract int blendPixel(int base, int overlay);

	protected static int green(int v) {
		return (v >> 8) & 0xFF;
	}

	protected static int red(int v) {
		return (v >> 16) & 0xFF;
	}

	protected static int alpha(int v) {
		// The unsigned shift keeps the top byte in 0..255 instead of going negative.
		return v >>> 24;
	}

	protected static int blue(int v) {
		return v & 0xFF;
	}

	/**
	 * Reverses the four getters, placing each argument in the byte that its getter reads.
	 */
	protected static int pack(int g, int r, int a, int b) {
		int result=0 | b;
		result|=g << 8;
		result|=r << 16;
		result|=a << 24;
		return result;
	}
}

/*
 * Adds the overlay's upper three bytes to the base pixel's, capping each at 255, and keeps the
 * base's low byte.
 */
package org.melleno.client.ui.widgets.histogram.blend;

public final class ChannelMerger extends ImageBlendBase {
	
	@Override
	protected final int blendPixel(int base, int overlay) {
		final int g = sum(green(base), green(overlay));
		final int r = sum(red(base), red(overlay));
		final int a = sum(alpha(base), alpha(overlay));
		final int b = blue(base);
		return pack(g, r, a, b);
	}
	
	/**
	 * For example, 200 + 100 gives 255 instead of spilling into the next byte.
	 */
	private static int sum(int v1, int v2) {
		return Math.min(v1 + v2, 255);
	}
}

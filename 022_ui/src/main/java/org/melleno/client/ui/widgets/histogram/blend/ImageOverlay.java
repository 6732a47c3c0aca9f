package org.melleno.client.ui.widgets.histogram.blend;

public final class ImageOverlay extends ImageBlendBase {

	@Override
	protected final int blendPixel(int base, int overlay) {
		final int g = green(overlay);
		final int r = red(overlay);
		final int a = alpha(overlay);
		// overlay pixels with empty upper channels let the base pixel through
		if (g == 0 && r == 0 && a == 0) return base;
		return overlay;
	}
}

package org.melleno.client.ui.infrastructure.thumbnailpart;

/**
 * Converts the thumbnail size tick of the ThumbnailSizeWidget slider (-1 to
 * 1, 0 in the middle) into the width of a thumbnail widget in pixels.
 */
public class ThumbnailWidgetSizing {

	/** Width at tick -1. */
	private static final int MIN_SIZE = 80;

	/** Width at tick 0. */
	private static final int DEFAULT_SIZE = 160;

	/** Width at tick 1: the largest thumbnail size that is generated. */
	private static final int MAX_SIZE = 400;

	private double sizeTick;

	public ThumbnailWidgetSizing(double sizeTick) {
		this.sizeTick = Math.min(1.0, Math.max(-1.0, sizeTick));
	}

	/**
	 * @return the thumbnail width in pixels, linear between the minimum and
	 *         the default size below tick 0 and between the default and the
	 *         maximum size above it.
	 */
	public int getSize() {
		if (sizeTick < 0) {
			return (int) Math.round(DEFAULT_SIZE + sizeTick * (DEFAULT_SIZE - MIN_SIZE));
		}
		return (int) Math.round(DEFAULT_SIZE + sizeTick * (MAX_SIZE - DEFAULT_SIZE));
	}
}

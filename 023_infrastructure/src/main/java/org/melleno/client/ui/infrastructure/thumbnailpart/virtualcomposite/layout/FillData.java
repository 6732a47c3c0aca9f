package org.melleno.client.ui.infrastructure.thumbnailpart.virtualcomposite.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

class FillData {

	/*
	 * Size computed for default hints.
	 */
	private int defaultWidth = -1;
	private int defaultHeight = -1;

	/*
	 * Last explicit hints and the size computed for them.
	 */
	private int hintWidth;
	private int hintHeight;

	private int cachedWidth = -1;
	private int cachedHeight = -1;

	// returns the cached size for the given hints, computing it only when not cached yet
	final Point computeSize(final Control control, final int widthHint, final int heightHint,
			final boolean flush) {
		if (flush) {
			clearCache();
		}
		if (widthHint == SWT.DEFAULT && heightHint == SWT.DEFAULT) {
			if (defaultWidth == SWT.DEFAULT || defaultHeight == SWT.DEFAULT) {
				final Point size = control.computeSize(widthHint, heightHint, flush);
				defaultWidth = size.x;
				defaultHeight = size.y;
			}
			return new Point(defaultWidth, defaultHeight);
		}
		if ((cachedWidth == SWT.DEFAULT)
				|| (cachedHeight == SWT.DEFAULT)
				|| ((widthHint != hintWidth) || (heightHint != hintHeight))) {
			final Point size = control.computeSize(widthHint, heightHint, flush);
			hintWidth = widthHint;
			hintHeight = heightHint;
			cachedWidth = size.x;
			cachedHeight = size.y;
		}
		return new Point(cachedWidth, cachedHeight);
	}

	final void clearCache() {
		cachedWidth = cachedHeight = defaultWidth = defaultHeight = SWT.DEFAULT;
	}
}

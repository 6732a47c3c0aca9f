/*
 * Lays out a single horizontal strip of square thumbnails inside the parent's client area.
 * recalculateAfterResize sizes each thumbnail to the container height, counts how many columns fit
 * across the width, and then adds a fixed buffer of columns to give the number of thumbnails held
 * in the container, all stored in state shared with the base class.
 */
package org.melleno.client.ui.infrastructure.thumbnailpart.virtualcomposite;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class VirtualCompositeStateHorizontal extends AbstractVirtualCompositeState {

	private int numVisibleColumns = 1;

	private int numBufferColumns = 40;

	public VirtualCompositeStateHorizontal(Composite contentComposite) {
		super(contentComposite);
	}
	
	@Override
	public void recalculateAfterResize() {
		Rectangle containerBounds = contentComposite.getParent().getClientArea();

		// Square thumbnails sized to the container's height
		thumbnailHeight = thumbnailWidth = containerBounds.height;

		// in this case we compute the number of columns based on the height
		numVisibleColumns = computeColumnsFor(containerBounds);

		numThumbnailsInContainer = computeNumThumbnails(numVisibleColumns);
	}

	private int computeColumnsFor(Rectangle place) {
		int numColumns;
		if(thumbnailWidth ==0)
			return 0;
		// Columns that fit fully after the left margin; a partly visible column is also counted
		// when the leftover exceeds the margin, e.g. width 500, margin 5, size 100, spacing 10
		// gives 495/110 = 4, remainder 55 > 5, so 5.
		numColumns = (place.width - thumbnailCompositeLayoutMarginLeft)/(thumbnailWidth + thumbnailSpacing);
		if((place.width - thumbnailCompositeLayoutMarginLeft)%(thumbnailWidth + thumbnailSpacing) > thumbnailCompositeLayoutMarginLeft)
			numColumns++;
		return numColumns;
	}

	private int computeNumThumbnails(int columns) {
		return columns + numBufferColumns;
	}

	@Override
	protected int getMinVisibleThumbnails() {
		// One fewer than the visible columns, floored at zero.
		return Math.max(0, numVisibleColumns - 1);
	}

	@Override
	public int getNumVisibleColumns() {
		return numVisibleColumns;
	}

	public int getNumBufferColumns() {
		return numBufferColumns;
	}
}

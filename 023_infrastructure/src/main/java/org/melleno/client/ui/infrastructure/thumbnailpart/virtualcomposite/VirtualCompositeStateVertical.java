/*
 * Lays out thumbnails as a vertically scrolling grid. recalculateAfterResize takes a base
 * thumbnail width from ThumbnailWidgetSizing using the current size tick, fits as many columns as
 * possible into the width, stretches thumbnails to share the leftover space, makes them square,
 * counts visible rows from the height, and adds buffer rows to size the thumbnail pool.
 * setThumbnailSizeTick only takes effect on the next recalculateAfterResize call.
 */
package org.melleno.client.ui.infrastructure.thumbnailpart.virtualcomposite;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailWidgetSizing;

public class VirtualCompositeStateVertical extends AbstractVirtualCompositeState {

	private int numVisibleColumns;

	private int numVisibleRows;

	private int numBufferRows = 16;
	
	private double thumbnailSizeTick;

	public VirtualCompositeStateVertical(Composite contentComposite, int customThumbnailSizeIndex) {
		super(contentComposite);
	}
	
	
	@Override
	public void recalculateAfterResize() {
		Composite container = contentComposite.getParent();
		Rectangle containerBounds = container.getClientArea();

		// Update the local dimension based on the layout values.
		int clientWidth = containerBounds.width;

		ThumbnailWidgetSizing sizing = new ThumbnailWidgetSizing(thumbnailSizeTick);
		// set the width respecting the sizing value
		int thumbnailRealWidth = sizing.getSize();
		int availableWidth = clientWidth - thumbnailCompositeLayoutMarginLeft;

		// Example: client width 505, margin 5, base width 100, spacing 10 gives 500/110 = 4
		// columns; the branch below then widens each thumbnail to 500/4 - 10 = 115 so the row
		// fills the width.
		numVisibleColumns = availableWidth / (thumbnailRealWidth + thumbnailSpacing);
		// for at least one column
		if (numVisibleColumns > 0) {
			thumbnailWidth = Math.max(0, (availableWidth / numVisibleColumns) - thumbnailSpacing);
		} else {
			// The area is narrower than one base thumbnail, so a single column takes all available
			// width, still at least one column.
			thumbnailWidth = Math.max(0, availableWidth - thumbnailSpacing);
			numVisibleColumns = 1;
		}

		// this enables a 1:1 design
		thumbnailHeight = thumbnailWidth;

		numVisibleRows = computeRowsFor(containerBounds);

		numThumbnailsInContainer = computeThumbnailsCount(numVisibleRows, numVisibleColumns);
	}

	private int computeColumnsForWidth(int width) {
		// set the width respecting the sizing value
		int thumbnailRealWidth = new ThumbnailWidgetSizing(thumbnailSizeTick).getSize();
		int availableWidth = width - thumbnailCompositeLayoutMarginLeft;

		numVisibleColumns = availableWidth / (thumbnailRealWidth + thumbnailSpacing);
		// for at least one column
		if (numVisibleColumns > 0) {
			thumbnailWidth = Math.max(0, (availableWidth / numVisibleColumns) - thumbnailSpacing);
		} else {
			thumbnailWidth = Math.max(0, availableWidth - thumbnailSpacing);
			numVisibleColumns = 1;
		}

		// equivalent thumbnail height, we enforce a 1:1 ratio
		thumbnailHeight = thumbnailWidth;
		return numVisibleColumns;
	}

	private int computeRowsFor(Rectangle place) {
		int numRows;
		if(thumbnailHeight ==0)
			return 0;
		// Rows that fit fully below the top margin; an extra partial row is added when the
		// remainder test passes. A zero thumbnail height returns no rows.
		numRows = (place.height - thumbnailCompositeLayoutMarginTop)/(thumbnailHeight + thumbnailSpacing);
		if(place.height % (thumbnailHeight + thumbnailSpacing) > thumbnailCompositeLayoutMarginTop)
			numRows++;
		return numRows;
	}

	private int computeThumbnailsCount(int visibleRows, int visibleColumns) {
		// Buffer rows are multiplied by the column count too, e.g. 3 visible rows and 4 columns
		// give (3 + 16) * 4 = 76.
		return (visibleRows + numBufferRows) * visibleColumns;
	}

	@Override
	protected int getMinVisibleThumbnails() {
		// Every visible row except the last, times the column count, floored at zero.
		return Math.max(0, numVisibleColumns * (numVisibleRows - 1));
	}

	protected int getNumVirtualRows(int totalNumThumbnails) {
		if (numVisibleColumns == 0)
			return 0;
		// Ceiling division, e.g. 10 thumbnails in 4 columns needs 3 rows; the zero-column guard
		// above avoids dividing by zero.
		int numRows = totalNumThumbnails / numVisibleColumns;
		if (totalNumThumbnails % numVisibleColumns > 0)
			numRows++;
		return numRows;
	}


	public int getNumVisibleRows() {
		return numVisibleRows;
	}

	public int getNumBufferRows() {
		return numBufferRows;
	}


	@Override
	public int getNumVisibleColumns() {
		return numVisibleColumns;
	}
	
	public void setThumbnailSizeTick(double thumbnailSizeTick) {
		this.thumbnailSizeTick = thumbnailSizeTick;
	}
}

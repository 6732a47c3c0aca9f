package org.melleno.client.ui.infrastructure.thumbnailpart.virtualcomposite;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.service.imaging.PGSize;

public abstract class AbstractVirtualCompositeState {
	
	// Thumbnail area layout data
	/** Number of thumbnails in the container. */
	protected int numThumbnailsInContainer;	

	/** Position of the top-left displayed thumbnail. */
	private int firstThumbnailIndex;
	
	// Thumbnail size
	protected int thumbnailHeight;
	protected int thumbnailWidth;
	
	protected int thumbnailSpacing;
	
	protected int thumbnailCompositeLayoutMarginLeft;
	protected int thumbnailCompositeLayoutMarginTop;
	
	/**
	 * Backref to the composite under control of this state.
	 */
	protected Composite contentComposite;
		
	public AbstractVirtualCompositeState(Composite contentComposite) {
		this.contentComposite = contentComposite;
	}
	
	public abstract int getNumVisibleColumns();
	
	/**
	 * Called after the thumbnail area or the thumbnail size changes.
	 */
	protected abstract void recalculateAfterResize();

	/**
	 * Number of thumbnails up to which the slider is hidden.
	 */
	protected abstract int getMinVisibleThumbnails();
	
	/** @return Number of thumbnails in the container. */
	public int getNumThumbnailsInContainer() {
		return numThumbnailsInContainer;
	}
	
	public void setNumThumbnailsInContainer(int value) {
		numThumbnailsInContainer = value;
	}

	/** @return Position of the top-left displayed thumbnail. */
	public int getFirstThumbnailIndex() {
		return firstThumbnailIndex;
	}
	
	public void setFirstThumbnailIndex(int value) {
		firstThumbnailIndex = value;
	}

	/** Current thumbnail size. */
	public Point getThumbnailSize() {
		return new Point(thumbnailWidth, thumbnailHeight);
	}
	
	public PGSize getThumbnailSize2() {
		return new PGSize(thumbnailWidth, thumbnailHeight);
	}
	
	public int getThumbnailSpacing() {
		return thumbnailSpacing;
	}
	
	public void setThumbnailSpacing(final int value) {
		thumbnailSpacing = value;
	}
	
	public int getThumbnailCompositeLayoutMarginLeft() {
		return thumbnailCompositeLayoutMarginLeft;
	}
	
	public void setThumbnailCompositeLayoutMarginLeft(final int value) {
		thumbnailCompositeLayoutMarginLeft = value;
	}
	
	public int getThumbnailCompositeLayoutMarginTop() {
		return thumbnailCompositeLayoutMarginTop;
	}
	
	public void setThumbnailCompositeLayoutMarginTop(final int value) {
		thumbnailCompositeLayoutMarginTop = value;
	}

}

/*
 * Shows a scrollable vertical grid of thumbnails using a fixed pool of widgets rather than one
 * widget per image. A content composite sits inside a stationary composite, and the vertical
 * slider's pixel selection is split into two parts. The first is a block of whole buffer rows,
 * which picks the first image index the widgets are refilled from. The second is a remainder that
 * shifts the content composite upward. Resizes flow through state recalculation, widget creation
 * or disposal, slider range updates and finally repositioning. The state object holds the grid
 * shape, thumbnail size and first painted index shared by these steps.
 */
package org.melleno.client.ui.infrastructure.thumbnailpart.virtualcomposite;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailPartToolkit;
import org.melleno.client.ui.infrastructure.widgets.thumbnail.ThumbnailWidget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VirtualCompositeVertical extends AbstractVirtualThumbnailComposite {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Holds visible columns and rows, buffer rows, thumbnail size, widget count and first painted
	 * index; every layout and scroll computation here reads it.
	 */
	private VirtualCompositeStateVertical state;

	public VirtualCompositeVertical(ThumbnailPartToolkit toolkit, Composite parent, RowLayout contentCompositeLayout) {
		super(toolkit, parent);
		// Two grid columns: the thumbnail area on the left and the vertical slider on the right.
		setLayout(createBasicGridLayout(2));

		createThumbnailsContainer(contentCompositeLayout);
		// The state reads contentComposite, so the container must already exist when the state is
		// built.
		this.state = new VirtualCompositeStateVertical(contentComposite, contentCompositeLayout.spacing);

		int style = SWT.VERTICAL;
		createSlider(style);
	}

	@Override
	protected void handleStationaryCompositeResize(boolean reinitialize) {

		Point stationaryCompositeSize = stationaryComposite.getSize();
		// Before the first layout the size is zero, and computing a grid from it would give no
		// visible rows or columns.
		if (stationaryCompositeSize.x == 0 || stationaryCompositeSize.y == 0) {
			return;
		}
		
		if (widgets == null || widgets.size() == 0) {
			int totalNumThumbnails = getTotalNumThumbnails();
			if (totalNumThumbnails > 0) {
				// Widgets are created lazily, on the first resize that finds both a non-empty
				// image list and an empty pool.
				initWidgets(reinitialize);
			}
		}
	
		// Order matters: the grid and widget pool first, then the slider range from the new row
		// height, then content placement from the rescaled selection.
		updateThumbnailsContent();
		updateSlider();
		sliderSelectedImpl();
	}

	@Override
	protected void updateThumbnailsContent() {
		// save previous state
		int prevNumVisibleColumns = state.getNumVisibleColumns();
		int prevNumVisibleRows = state.getNumVisibleRows();
		int prevNumThumbnailsInContainer = state.getNumThumbnailsInContainer();
		int oldThumbnailSizeHeight = state.getThumbnailSize().y;

		// update state
		state.recalculateAfterResize();

		int newThumbnailSizeHeight = state.getThumbnailSize().y;
		boolean thumbnailSizeHasChanged = oldThumbnailSizeHeight != newThumbnailSizeHeight;

		// initialize create/delete widgets
		boolean createdNewWidgets = false;
		updateNumThumbnailsInContainerAndToggleSlider();
		int newNumThumbnailsInContainer = state.getNumThumbnailsInContainer();

		// The pool only changes size when the grid shape changes; a pure thumbnail size change
		// keeps the same widgets.
		if (prevNumVisibleColumns != state.getNumVisibleColumns() || prevNumVisibleRows != state.getNumVisibleRows()) {

			int thunbnailCountDelta = newNumThumbnailsInContainer - prevNumThumbnailsInContainer;
			if (thunbnailCountDelta > 0) {
				int numNewThumbnails = thunbnailCountDelta;
				List<ThumbnailWidget> newWidgets = toolkit.getWidgetManager().createThumbnailWidgets(contentComposite,
						numNewThumbnails);
				widgets.addAll(newWidgets);

				logger.trace("Created {} additional thumbnail widgets. {} resulting total number of widgets.",
						numNewThumbnails, widgets.size());

				// Only the newly appended widgets, from slot prevNumThumbnailsInContainer onward,
				// are filled with images at the matching indexes after the first painted index.
				refresh(prevNumThumbnailsInContainer, 
						state.getFirstThumbnailIndex() + prevNumThumbnailsInContainer,
						state.getFirstThumbnailIndex() + newNumThumbnailsInContainer);
				createdNewWidgets = true;
			} else if (thunbnailCountDelta < 0) {
				// Removes from the end backward, so earlier indexes stay valid while removing and
				// the pool shrinks exactly to newNumThumbnailsInContainer.
				for (int idx=prevNumThumbnailsInContainer - 1; idx>= newNumThumbnailsInContainer; idx--) {
					ThumbnailWidget thumbnailWidget = widgets.remove(idx);
					toolkit.getWidgetManager().disposeThumbnailWidget(thumbnailWidget);
				}

				logger.trace("Removed and disposed {} thumbnail widgets. {} resulting total number of widgets.",
						-thunbnailCountDelta, widgets.size());
			}
		}

		// if new widgets are created, the refreshThumbnailSizes must not be
		// used
		if (!createdNewWidgets) {
			refreshThumbnailsSizes();
		}

		// update thumbnailwidgets layout data
		updateWidgetLayoutData(newThumbnailSizeHeight, thumbnailSizeHasChanged);
	}

	private void updateWidgetLayoutData(int newSizeHeight, boolean dimensionHasChanged) {
		// Layout data is rewritten only when the thumbnail height changed and there are widgets to
		// update.
		if (dimensionHasChanged && widgets != null && !widgets.isEmpty()) {
			setThumbnailWidgetLayoutData(widgets, newSizeHeight);
		}
	}

	@Override
	protected void updateSlider() {
		int totalNumThumbnails = getTotalNumThumbnails();
		int totalNumVirtualRows = state.getNumVirtualRows(totalNumThumbnails);
		int sliderSelection = this.slider.getSelection();
		int sliderMaximum = this.slider.getMaximum();
		if (this.slider.isVisible()) {

			this.slider.setMinimum(0);
			this.slider.setIncrement(8);

			RowLayout contentCompositeRowLayout = getContentCompositeLayout();
			int contentCompositeMargin = contentCompositeRowLayout.marginTop
					+ contentCompositeRowLayout.marginBottom;

			int thumbnailHeight = state.getThumbnailSize().y;
			int thumbnailPlusSpacingHeight = thumbnailHeight + contentCompositeRowLayout.spacing;

			int contentCompositeHeight = (totalNumVirtualRows * thumbnailPlusSpacingHeight) + contentCompositeMargin;
			double stationaryCompositeClientAreaHeight = stationaryComposite.getClientArea().height;
			double maxSizeValue = Math.max(stationaryCompositeClientAreaHeight, contentCompositeHeight);

			// Thumb length is the client height scaled by the visible fraction. For example, a
			// client height of 500 and content height of 2000 give a thumb of 125 and a maximum of
			// 1625. The selection then ranges over 0..1500, which is exactly the scrollable
			// overflow.
			double sliderthumbSize = stationaryCompositeClientAreaHeight * (stationaryCompositeClientAreaHeight / maxSizeValue);
			this.slider.setMaximum((int) Math.ceil(contentCompositeHeight
					- stationaryCompositeClientAreaHeight
					+ (sliderthumbSize)));
			this.slider.setThumb((int) sliderthumbSize);
			// Paging moves by one client height minus a thumbnail, so one row stays on screen
			// across a page.
			this.slider.setPageIncrement((int) stationaryCompositeClientAreaHeight - thumbnailHeight);

			// set the right selection value
			double sliderSelectionDouble = sliderSelection;
			// Rescales the old selection proportionally to the new maximum, keeping the same
			// relative scroll position after a resize.
			sliderSelectionDouble *= this.slider.getMaximum();

			double sliderMaximumDouble = sliderMaximum;
			double newSliderSelectionDouble = (sliderSelectionDouble / sliderMaximumDouble);

			int newSliderSelection = (int) newSliderSelectionDouble;
			this.slider.setSelection(newSliderSelection);
		}
	}

	@Override
	protected GridData getSliderGridData() {
		GridData gridData = new GridData();
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		gridData.verticalSpan = 1;
		return gridData;
	}

	@Override
	protected void sliderSelectedImpl() {

		if (slider.getVisible() == false) {
			// A hidden slider means all content fits, so the view is pinned to the top.
			slider.setSelection(0);
		}

		int offset = clearWidgets();

		// refresh visible area
		int firstVisiblePaintedThumbnailIndex = getThumbnailPgSize();
		// Widgets are refilled only when the scroll crosses into another block of buffer rows;
		// within a block, only the composite position changes.
		if (firstVisiblePaintedThumbnailIndex != state.getFirstThumbnailIndex()) {
			refresh(0, firstVisiblePaintedThumbnailIndex, firstVisiblePaintedThumbnailIndex + widgets.size());
			state.setFirstThumbnailIndex(firstVisiblePaintedThumbnailIndex);
		}
		
		Rectangle stationaryClientBounds = stationaryComposite.getClientArea();

		int newContentCompositeHeight = contentComposite.computeSize(stationaryClientBounds.width, SWT.DEFAULT, true).y;

		Rectangle prevContentCompositeBounds = contentComposite.getBounds();

		logger.trace("prevContentCompositeBounds = [ {} ]", prevContentCompositeBounds);

		// The content composite is moved up by the remainder offset. With a selection of 0 and a
		// marginTop of 5, the offset is -5, so the content sits 5 pixels lower.
		Rectangle newContentCompositeBounds = new Rectangle(stationaryClientBounds.x,
				stationaryClientBounds.y - offset,
				stationaryClientBounds.width, 
				newContentCompositeHeight);

		logger.trace("newContentCompositeBounds = [ {} ]", newContentCompositeBounds);

		contentComposite.setBounds(newContentCompositeBounds);
	}

	private int getThumbnailPgSize() {
		
		// first painted thumbnail index, aligned to whole blocks of buffer rows
		
		int bufferRows = state.getNumBufferRows();
		RowLayout contentCompositeLayout = getContentCompositeLayout();
		
		// Divides by the height of one block of buffer rows, using Java truncation. For example,
		// rowHeight 110, 2 buffer rows, marginTop 5 and selection 455 give 450/220 = 2 blocks.
		// With 4 columns, the first index is 2*2*4 = 16.
		int bufferNumClears = (slider.getSelection() - contentCompositeLayout.marginTop ) / ((state.getThumbnailSize().y + contentCompositeLayout.spacing) * bufferRows); 
		int firstVisiblePaintedThumbnailIndex = bufferNumClears * bufferRows * state.getNumVisibleColumns();
		return firstVisiblePaintedThumbnailIndex;
	}

	private int clearWidgets() {
		// pixel offset of the slider selection within the current block of buffer rows
		RowLayout contentCompositeLayout = getContentCompositeLayout();
		
		// Pairs with getThumbnailPgSize. With the same numbers, 450 % 220 = 10 pixels into the
		// block.
		int offset = (slider.getSelection() - contentCompositeLayout.marginTop ) % ((state.getThumbnailSize().y + contentCompositeLayout.spacing) * state.getNumBufferRows());
		return offset;
	}

	@Override
	public int getNumColumns() {
		return state.getNumVisibleColumns();
	}

	@Override
	protected int getVisibleFirstIndex() {

		// NOTE: row layout is assumed !

		int offset = clearWidgets();
		int firstIndex = getThumbnailPgSize();
		
		int rowHeight = state.getThumbnailSize().y + getContentCompositeLayout().spacing;
		// Counts whole rows scrolled past inside the block. With offset 10 and marginTop 5,
		// (15)/110 = 0, so the first visible index stays 16.
		int numRowsOffsetted = (offset + getContentCompositeLayout().marginTop ) / rowHeight;
		
		int firstIndexToShowFromOffset = numRowsOffsetted * state.getNumVisibleColumns();
		int firstVisibleImageIndex = firstIndex + firstIndexToShowFromOffset;
		
		return firstVisibleImageIndex;
	}

	@Override
	protected int getVisibleLastIndex(int firstIndex) {
		// NOTE: row layout is assumed !
		int totalNumThumbnails = getTotalNumThumbnails();
		int lastIndexUpperBound = totalNumThumbnails - 1;
		
		// One full screen of cells from firstIndex, clamped to the last image. For example, first
		// 16 in a 4x3 grid with 20 images gives min(27, 19) = 19.
		int candidate = firstIndex + state.getNumVisibleColumns() * state.getNumVisibleRows() - 1;
		int lastVisibleImageIndex = Math.min(candidate, lastIndexUpperBound);
		
		return lastVisibleImageIndex;
	}
	
	@Override
	public void scrollToImageHandle(IImageHandle imageHandle, boolean smoothly) {
		
		if (widgets == null || widgets.isEmpty()) {
			return;
		}
		
		if (slider.getVisible() == false) {
			return;
		}
		
		int imageIndex = getImageIndex(imageHandle);
		if (imageIndex < 0) {
			return;
		}
		
		int visibleFirstIndex = getVisibleFirstIndex();
		int visibleLastIndex = getVisibleLastIndex(visibleFirstIndex);
		int numColumns = state.getNumVisibleColumns();
		
		int rowHeight = computeRowHeight();
		
		// Targets in the top visible row or above scroll up; targets in the bottom row or below
		// scroll down. Anything else is left alone.
		if (imageIndex < visibleFirstIndex + numColumns) {

			if (isThumbnailWidgetFullyVisible(imageHandle) == false) {
	
				// scroll up
				int topRowOffset = computeTopRowOffset();		

				// adjust (sync) the position with real position
				boolean scrollUp = false;
				// A top offset equal to a whole row is only acted on when the image is really
				// above the first visible index. Any partial offset always triggers alignment.
				if (topRowOffset == rowHeight && imageIndex < visibleFirstIndex) {
					scrollUp = true;
				} else if (topRowOffset != 0 && topRowOffset != rowHeight ){
					scrollUp =  true;
				}
				
				if (scrollUp) {
					int row = ((visibleFirstIndex - imageIndex) / numColumns);
					int delta = -1 * row * rowHeight;
					// Moves up by whole rows, then subtracts the partial top offset so the target
					// row lands flush with the top edge.
					int newSliderSelection = slider.getSelection() + delta - topRowOffset;
					slider.setSelection(newSliderSelection);
					sliderSelectedImpl();
				}
			}
			
		} else if (imageIndex > visibleLastIndex - numColumns ) {
			
			if (isThumbnailWidgetFullyVisible(imageHandle) == false) {	

				int bottomRowOffset = computeBottomRowOffset();
				
				// adjust (sync) the position with real position
				boolean scrollDown = false;
				if (bottomRowOffset == rowHeight && imageIndex > visibleLastIndex) {
					scrollDown = true;
				} else if (bottomRowOffset != 0 && bottomRowOffset != rowHeight ){
					scrollDown =  true;
				}

				if (scrollDown) {
					int row = (imageIndex - visibleLastIndex - 1) / numColumns;
					int delta = Math.max(0, row * rowHeight);
					// Moves down by whole rows, then adds the hidden part of the bottom row so the
					// target row ends flush with the bottom edge.
					int newSliderSelection = slider.getSelection() + delta + bottomRowOffset;
					slider.setSelection(newSliderSelection);
					sliderSelectedImpl();
				}
			}
		}
		
	}

	private int computeRowHeight() {
		RowLayout contentCompositeLayout = getContentCompositeLayout();
		int rowHeight = state.getThumbnailSize().y + contentCompositeLayout.spacing;
		return rowHeight;
	}

	private int computeTopRowOffset() {
		int offset = clearWidgets();
		int rowHeight = computeRowHeight();
		
		RowLayout contentCompositeLayout = getContentCompositeLayout();
		// Pixels of the top row hidden above the client area, plus the top margin.
		int topRowOffset =  (offset % rowHeight) + contentCompositeLayout.marginTop;
		return topRowOffset;
	}
	
	private int computeBottomRowOffset() {
		int offset = clearWidgets();
		int rowHeight = computeRowHeight();
		
		// Pixels of the bottom row cut off below the client area, plus the bottom margin. For
		// example, rowHeight 110, client height 500 and offset 10 give 110 - (510 % 110) = 40.
		int bottomRowOffset =  (rowHeight - ((stationaryComposite.getClientArea().height + offset) % rowHeight)) + 
			getContentCompositeLayout().marginBottom;

		return bottomRowOffset;
	}

	@Override
	protected AbstractVirtualCompositeState getState() {
		return state;
	}

	public void setThumbnailSizeTick(double newImageSize) {
		// Only forwards to the state; nothing here recalculates the layout.
		state.setThumbnailSizeTick(newImageSize);
	}

}

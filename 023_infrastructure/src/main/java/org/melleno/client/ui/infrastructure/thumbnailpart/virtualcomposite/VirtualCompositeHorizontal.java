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

/**
 * A composite and slider combination that represents a horizontal thumbnail
 * image gallery. This composite manages only the widgets needed for the
 * visible columns plus a number of buffer columns.
 */
public class VirtualCompositeHorizontal extends AbstractVirtualThumbnailComposite {

	/** The logger. */
	private Logger logger = LoggerFactory.getLogger(getClass());

	/** The state. */
	private VirtualCompositeStateHorizontal state;

	/**
	 * Instantiates a new virtual composite horizontal.
	 * 
	 * @param toolkit
	 *            the toolkit
	 * @param parent
	 *            the parent
	 * @param rl
	 *            the layout of the thumbnails container
	 */
	public VirtualCompositeHorizontal(ThumbnailPartToolkit toolkit,
			Composite parent, RowLayout rl) {
		super(toolkit, parent);
		setLayout(createBasicGridLayout(1));
		// The composite that holds the thumbnail widgets.
		createThumbnailsContainer(rl);
		this.state = new VirtualCompositeStateHorizontal(contentComposite);
		createSlider(SWT.HORIZONTAL);
	}

	@Override
	protected void handleStationaryCompositeResize(boolean isOverride) {
		Point newSize = stationaryComposite.getSize();
		if (newSize.x == 0 || newSize.y == 0)
			return;
		// Make sure the widgets have been created.
		if (widgets.isEmpty() && getTotalNumThumbnails() > 0)
			initWidgets(isOverride);
		updateThumbnailsContent();
		updateSlider();
		sliderSelectedImpl();
	}

	/**
	 * When the gallery is resized this method should be called to update and
	 * remove/create widgets based on the appropriate breakpoints.
	 */
	@Override
	protected void updateThumbnailsContent() {
		int oldNumColumns = state.getNumVisibleColumns();
		int oldNumWidgets = state.getNumThumbnailsInContainer();
		// Update the dimension values.
		state.recalculateAfterResize();
		updateNumThumbnailsInContainerAndToggleSlider();
		int newNumWidgets = state.getNumThumbnailsInContainer();
		int numColumns = state.getNumVisibleColumns();

		boolean refreshed = false;

		if (oldNumColumns != numColumns) {

			int delta;
			if ((delta = oldNumWidgets - newNumWidgets) > 0) {
				for (int i = oldNumWidgets - 1; i >= newNumWidgets; i--)
					if (widgets != null) {
						ThumbnailWidget widget = widgets.remove(i);
						toolkit.getWidgetManager().disposeThumbnailWidget(widget);
					} else
						logger.warn(new StringBuilder("The widgets list is null in horizontal virtual composite.  Num of thumbnails in Gallery is: ").append(newNumWidgets).toString());

				logger.trace("Removed and disposed {} thumbnail widgets. {} resulting total number of widgets.", -delta, widgets.size());
			} else if (delta < 0) {
				delta = Math.abs(delta);
				List<ThumbnailWidget> createdWidgets = toolkit.getWidgetManager().createThumbnailWidgets(contentComposite, delta);
				this.widgets.addAll(createdWidgets);
				logger.trace("Created {} additional thumbnail widgets. {} resulting total number of widgets.", delta, widgets.size());
				setThumbnailWidgetLayoutData(createdWidgets, state.getThumbnailSize().y);
				refresh(oldNumWidgets, state.getFirstThumbnailIndex() + oldNumWidgets, state.getFirstThumbnailIndex() + newNumWidgets);
				refreshed = true;
			}
		}
		// Without a refresh above, only the thumbnail sizes are adjusted.
		if (!refreshed) {
			refreshThumbnailsSizes();
		}
	}

	/**
	 * Update the slider's position based on the new dimensions.
	 */
	@Override
	protected void updateSlider() {
		int numThumbnails;
		// Hide the slider when there are no thumbnails to show.
		if ((numThumbnails = getTotalNumThumbnails()) <= 0) {
			slider.setVisible(false);
			return;
		}
		int preMaximum = slider.getMaximum();
		int preSelection = slider.getSelection();
		slider.setMinimum(0);
		// Scroll increment in pixels.
		slider.setIncrement((int) Math.ceil(8));

		RowLayout rl = getContentCompositeLayout();
		int hMargin = rl.marginLeft + rl.marginRight;
		int thumbnailWidth = state.getThumbnailSize().x;
		int pitch = rl.spacing + thumbnailWidth;
		int sliderMax = pitch * numThumbnails + hMargin;
		double clientWidth = stationaryComposite.getClientArea().width;
		// to accomodate last gallery page
		double dragArea = Math.max(clientWidth, sliderMax);
		double sliderThumbWidth = clientWidth * (clientWidth / dragArea);
		double adjustedSliderMax = sliderMax - clientWidth + sliderThumbWidth;
		// Set the new slider parameters.
		slider.setMaximum((int) Math.ceil(adjustedSliderMax));
		slider.setThumb((int) sliderThumbWidth);

		slider.setPageIncrement((int) clientWidth - thumbnailWidth);

		int newSelectionPosition = (int) (preSelection * (adjustedSliderMax / preMaximum));

		slider.setSelection(newSelectionPosition);
	}

	/**
	 * Run when the slider's selection changes.
	 */
	@Override
	protected void sliderSelectedImpl() {
		if (!slider.getVisible())
			slider.setSelection(0);

		int index;
		if ((index = getThumbnailPgSize()) != state.getFirstThumbnailIndex()) {
			// redraw while we scroll
			refresh(0, index, index + widgets.size());
			state.setFirstThumbnailIndex(index);
		}
		// Else nothing to draw since we are on the same thumbnail page.

		// Offset of the content composite inside the current page.
		int offset = clearWidgets();
		Rectangle clientArea = stationaryComposite.getClientArea();
		int width = contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x;

		Point size = stationaryComposite.getSize();
		if (size.x > width)
			width = size.x;

		Rectangle bounds = contentComposite.getBounds();
		logger.trace("prevContentCompositeBounds = [ {} ]", bounds);

		// Calculate the new bounds.
		bounds = new Rectangle(clientArea.x - offset, clientArea.y, width, clientArea.height);
		logger.trace("newContentCompositeBounds = [ {} ]", bounds);
		// Now set those bounds on the content composite.
		contentComposite.setBounds(bounds);
	}

	/**
	 * The grid data strategy when the slider is hidden/shown. Override
	 * implemented by sub-classes.
	 * 
	 * @return the slider grid data
	 */
	@Override
	protected GridData getSliderGridData() {
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 1;
		return gd;
	}

	/**
	 * Calculate the index of the first thumbnail of the current thumbnail page
	 * based on the current scrollbar's <em>thumbnail-aware</em> selection.
	 * 
	 * @return the first thumbnail index of the page
	 */
	private int getThumbnailPgSize() {
		int bufferColumnsNo = state.getNumBufferColumns() - 1;
		RowLayout rl = getContentCompositeLayout();
		return bufferColumnsNo * ((slider.getSelection() - rl.marginLeft) / (bufferColumnsNo * (state.getThumbnailSize().x + rl.spacing)));
	}

	/**
	 * Get the pixel offset of the slider selection inside the current thumbnail
	 * page.
	 * 
	 * @return the offset
	 */
	private int clearWidgets() {
		int bufferColumnsNo = state.getNumBufferColumns() - 1;
		RowLayout rl = getContentCompositeLayout();
		return (slider.getSelection() - getContentCompositeLayout().marginLeft) % (bufferColumnsNo * (state.getThumbnailSize().x + rl.spacing));
	}

	/**
	 * Gets the num columns.
	 * 
	 * @return the num columns
	 */
	@Override
	public int getNumColumns() {
		return state.getNumVisibleColumns();
	}

	@Override
	protected int getVisibleFirstIndex() {
		int offset = clearWidgets();
		return getThumbnailPgSize() + offset / (state.getThumbnailSize().x + getContentCompositeLayout().spacing);
	}

	@Override
	protected int getVisibleLastIndex(int firstIndex) {
		int numThumbnails = getTotalNumThumbnails() - 1;
		int lastIndex = Math.min(firstIndex + state.getNumVisibleColumns() - 1, numThumbnails);
		return lastIndex;
	}

	/**
	 * Scroll to the given image's position in the gallery;
	 * 
	 * @param imageHandle
	 *            the image's file
	 */
	@Override
	public void scrollToImageHandle(IImageHandle imageHandle, boolean resizegallery) {
		if (imageHandle == null)
			return;

		// Find the index of the image in the list.
		int indexOfIHandle;
		if ((indexOfIHandle = getImageIndex(imageHandle)) < 0) { // Couldn't find
			// the
			// image
			// handle.
			return;
		}

		int numThumbnails = getTotalNumThumbnails() - 1;

		int firstIndex = getVisibleFirstIndex();
		int lastIndex = getVisibleLastIndex(firstIndex);
		int pitch = getThumbnailPitch();

		int newOffset;
		if (indexOfIHandle <= firstIndex) { // Scroll left
											// adjust based
											// on the number
											// of columns.
			int diffColumns = firstIndex - indexOfIHandle;
			newOffset = slider.getSelection() - pitch * diffColumns - getLeadingOffset();
			slider.setSelection(newOffset);
			sliderSelectedImpl();
		} // Don't scroll if we can see the file already.
		else if (indexOfIHandle > lastIndex) { // Scroll right adjust based on the number of columns.
			int offset = getTrailingOffset();
			int columnFixBonus = (indexOfIHandle == numThumbnails) ? 0 : 1;
			newOffset = slider.getSelection() + offset + pitch * (indexOfIHandle - lastIndex - columnFixBonus);

			slider.setSelection(newOffset);
			sliderSelectedImpl();
		}
	}

	private int getThumbnailPitch() {
		RowLayout rl = getContentCompositeLayout();
		int pitch = rl.spacing + state.getThumbnailSize().x;
		return pitch;
	}

	private int getLeadingOffset() {
		int offset = clearWidgets();
		int pitch = getThumbnailPitch();
		RowLayout rl = getContentCompositeLayout();
		int leadingOffset = offset % pitch + rl.marginLeft;
		return leadingOffset;
	}

	private int getTrailingOffset() {
		int offset = clearWidgets();
		int pitch = getThumbnailPitch();
		int trailingOffset = pitch - (offset + stationaryComposite.getClientArea().width) % pitch + getContentCompositeLayout().marginRight;
		return trailingOffset;
	}

	@Override
	protected AbstractVirtualCompositeState getState() {
		return state;

	}

}

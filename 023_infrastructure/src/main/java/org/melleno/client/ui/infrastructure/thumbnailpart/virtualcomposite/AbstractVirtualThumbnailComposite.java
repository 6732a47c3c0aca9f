package org.melleno.client.ui.infrastructure.thumbnailpart.virtualcomposite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Slider;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PerformanceData;
import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.PGSize;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailPartToolkit;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailWidgetAssigner;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailWidgetManager;
import org.melleno.client.ui.infrastructure.thumbnailpart.virtualcomposite.layout.FillLayout;
import org.melleno.client.ui.infrastructure.util.FocusLoggerSWT;
import org.melleno.client.ui.infrastructure.widgets.thumbnail.ThumbnailWidget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provide infrastructure for a scrollable "virtual" grid of thumbnails with events handling support.<br>
 * A fixed set of thumbnail widgets inside the content composite is reused and
 * filled with the images of the range selected by the slider.
 */
public abstract class AbstractVirtualThumbnailComposite extends Composite {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/** Stationary composite around the content composite */
	protected Composite stationaryComposite; 
	
	/** Composite holding the thumbnail widgets */
	protected Composite contentComposite; 

	/** Composite holding the slider */
	protected Composite sliderComposite;
	protected Slider slider;
	protected SelectionListener sliderSelectionListener;

	protected static final int SLIDER_INCREMENT = 8;

	protected final ThumbnailPartToolkit toolkit;

	
	/** List of ThumbnailWidget objects which constitute the primary widgets in this Composite. */
	protected List<ThumbnailWidget> widgets = new ArrayList<ThumbnailWidget>();

	private Color backgroundColor3 = new Color(getDisplay(), new RGB(103, 103, 103));
	
	public AbstractVirtualThumbnailComposite(final ThumbnailPartToolkit toolkit, final Composite parent) {
		super(parent, SWT.NONE);
		this.toolkit = toolkit;
	}

	
	public void contentProviderSwitched() {
		clearWidgets();

		slider.setSelection(0);
		slider.setMinimum(0);
		slider.setMaximum(0);
		
		this.handleStationaryCompositeResize(false);
		this.layout(true, true);
	}

	/**
	 * Creates a GridLayout object with a number of columns and zero pixels
	 * between columns, rows and margins.
	 */
	protected GridLayout createBasicGridLayout(final int numColumns) {
		final GridLayout zeroSpacingLayout = new GridLayout();
		zeroSpacingLayout.numColumns = numColumns;
		zeroSpacingLayout.verticalSpacing = 0;
		zeroSpacingLayout.marginWidth = 0;
		zeroSpacingLayout.marginHeight = 0;
		zeroSpacingLayout.horizontalSpacing = 0;
		return zeroSpacingLayout;
	}
	

	/** Composite with the actual thumbnails. */
	public Composite getContentComposite() {
		return this.contentComposite;
	}

	/**
	 * Layout data of the slider composite.
	 */
	protected abstract GridData getSliderGridData();

	protected abstract void handleStationaryCompositeResize(boolean forceThumbnailRecalculation);

	protected RowLayout getContentCompositeLayout() {
		return (RowLayout) this.contentComposite.getLayout();
	}
	
	/**
	 * Instantiates and initializes the UI for the thumbnails container.
	 */
	protected void createThumbnailsContainer(RowLayout contentCompositeLayout) {
		// Create stationary composite
		this.stationaryComposite = new Composite(this, SWT.NONE);
		this.stationaryComposite.setBackground(this.backgroundColor3);
		this.stationaryComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.stationaryComposite.setLayout(new FillLayout());

		// Create content composite
		this.contentComposite = new Composite(stationaryComposite, SWT.NONE);
		this.contentComposite.setLayout(contentCompositeLayout);
		this.contentComposite.setBackground(this.backgroundColor3);
	
		stationaryComposite.addControlListener(new StationaryCompositeResizeHandler(this));
		
		final MouseWheelListener mouseWheelListener = new MouseWheelListener() {
			public void mouseScrolled(MouseEvent event) {
				mouseScrolledImpl(event);
			}
		};
		stationaryComposite.addMouseWheelListener(mouseWheelListener );

		final Listener thumbnailContainerResize = new Listener() {
			public void handleEvent(Event event) {
				handleContentCompositeResize();
			}
		};
		contentComposite.addListener(SWT.Resize, thumbnailContainerResize);
		
		contentComposite.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(final Event event) {
				setFocus();
			}
		});
		
		// Key listener
		toolkit.getSelectionHandler().hookStationaryCompositeKeyListener(this.stationaryComposite);
		
		// Empty tab list so that the thumbnails don't get focus by tabbing
		this.setTabList(new Control[0]);
		
		addFocusListener(new FocusLoggerSWT(logger, "this"));
		stationaryComposite.addFocusListener(new FocusLoggerSWT(logger, "stationaryComposite"));
		contentComposite.addFocusListener(new FocusLoggerSWT(logger, "contentComposite"));
	}

	protected void handleContentCompositeResize() {
		if (widgets == null || widgets.isEmpty()) {
			return;
		}
		if (contentComposite.isDisposed()) {
			return;
		}

		final AbstractVirtualCompositeState state = getState();
		final int thumbnailHeight = state.getThumbnailSize().y;

		// To complete the fit, the height needs to be changed on the RowData
		setThumbnailWidgetLayoutData(widgets, thumbnailHeight);
	}

	@Override
	public boolean setFocus() {
		return this.stationaryComposite.forceFocus();
	}

	protected void mouseScrolledImpl(final MouseEvent event) {
		logger.trace("widget={}, source={}, [x,y]=[{},{}]",
				event.widget, event.getSource(), event.x, event.y);

		// Check if the event is inside the stationary composite or on another subcomponent (the slider)
		final Rectangle thumbnailsAreaBounds = this.stationaryComposite.getBounds();
		if (!thumbnailsAreaBounds.contains(event.x, event.y)) {
			return;
		}
		// Scroll amount is the mouse wheel count multiplied by a constant,
		// clamped to the slider range
		int stepWheel = event.count * 20;
		int newSel = slider.getSelection() - stepWheel;
		int minOK = Math.min(slider.getMaximum(), newSel);
		int maxOK = Math.max(slider.getMinimum(), minOK);
		int deltaStepWheel = maxOK - slider.getSelection();
		if (deltaStepWheel != 0) {
			slider.setSelection(maxOK);
			sliderSelectedImpl();
		}
	}

	/**
	 * Creates the slider and the composite holding it.
	 */
	protected void createSlider(final int additionalStyleFlag) {
		final GridData sliderGridData = getSliderGridData();

		this.sliderComposite = new Composite(this, SWT.NONE);
		sliderComposite.setBackground(new Color(getDisplay(), new RGB(103, 103, 103)));

		this.slider = new Slider(sliderComposite, additionalStyleFlag | SWT.NO_FOCUS);
		this.sliderSelectionListener = new SliderSelectionListener(this);
		this.slider.addSelectionListener(this.sliderSelectionListener);
		sliderComposite.setLayout(new org.eclipse.swt.layout.FillLayout());
		sliderComposite.setLayoutData(sliderGridData);
		
		sliderComposite.addFocusListener(new FocusLoggerSWT(logger, "sliderComposite"));
		slider.addFocusListener(new FocusLoggerSWT(logger, "slider"));
	}

	public static class SliderSelectionListener implements SelectionListener {
		private AbstractVirtualThumbnailComposite composite;
		
		protected SliderSelectionListener(AbstractVirtualThumbnailComposite composite) {
			this.composite = composite;
		}
		
		public void widgetDefaultSelected(final SelectionEvent arg0) {
			this.composite.sliderSelectedImpl();
		}

		@Override
		public void widgetSelected(final SelectionEvent arg0) {
			this.composite.sliderSelectedImpl();
		}
	};

	protected abstract  void sliderSelectedImpl();

	/**
	 * @return ThumbnailWidget showing the given image handle, or null
	 *         if there is none.
	 */
	public ThumbnailWidget getThumbnailWidget(final IImageHandle imageHandle) {
		if (imageHandle == null) {
			return null;
		}

		ThumbnailWidget result = null;

		for (final Iterator iterator = this.widgets.iterator(); iterator.hasNext();) {
			ThumbnailWidget tmpWidget = (ThumbnailWidget) iterator.next();

			if (imageHandle.equals(tmpWidget.getImageHandle())) {
				result = tmpWidget;
				break;
			}
		}
		return result;
	}
	
	/**
	 * @return Mappings from the given image handles to the ThumbnailWidgets
	 *         currently showing them.
	 */
	public Map getThumbnailWidgets(final IImageHandle[] imageHandles) {
		if (imageHandles == null || imageHandles.length == 0) {
			return new HashMap();
		}
		Map result = new HashMap();
		
		Set imageHandleSet = new HashSet(Arrays.asList(imageHandles));

		for (final Iterator iterator = this.widgets.iterator(); iterator.hasNext();) {
			ThumbnailWidget tmpWidget = (ThumbnailWidget) iterator.next();
			IImageHandle imageHandle = tmpWidget.getImageHandle();
			if (imageHandleSet.contains(imageHandle)) {
				result.put(imageHandle, tmpWidget);
			}
		}
		
		return result;
	}
	
	
	protected boolean isThumbnailWidgetFullyVisible(final IImageHandle imageHandle) {
		
		ThumbnailWidget thumbnailWidget = getThumbnailWidget(imageHandle);
		if (thumbnailWidget == null) {
			return false;
		}
		
		Rectangle widgetBounds = thumbnailWidget.getBounds();
		Point widgetPointOnScreenCoordinates = thumbnailWidget.toDisplay(0,0);
		Rectangle absoluteWidgetBounds = new Rectangle(widgetPointOnScreenCoordinates.x, widgetPointOnScreenCoordinates.y, widgetBounds.width, widgetBounds.height);
		
		Rectangle scrollableBounds = stationaryComposite.getBounds();
		Point containerPointOnScreenCoordinates = stationaryComposite.toDisplay(0,0);
		Rectangle absoluteScrollableBounds = new Rectangle(containerPointOnScreenCoordinates.x, containerPointOnScreenCoordinates.y, scrollableBounds.width, scrollableBounds.height);
		
		Rectangle intersection = absoluteScrollableBounds.intersection(absoluteWidgetBounds);
		if (intersection.width >= widgetBounds.width && intersection.height >= widgetBounds.height) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Adjust the number of thumbnails in the container and control the slider
	 * visibility.
	 */
	protected void updateNumThumbnailsInContainerAndToggleSlider() {
		final AbstractVirtualCompositeState state = this.getState();

		int numToFill = state.getNumThumbnailsInContainer();

		// Don't use more widgets than there are thumbnails
		final int totalNumThumbnails = this.getTotalNumThumbnails();
		if (totalNumThumbnails <= numToFill) {
			numToFill = totalNumThumbnails;
			state.setNumThumbnailsInContainer(numToFill);		
		}
		
		// The slider is only shown if there are more thumbnails than the minimum visible number
		final boolean needsSlider = numToFill > state.getMinVisibleThumbnails();
		slider.setVisible(needsSlider);
	}	
	
	/**
	 * Create the initial set of thumbnail widgets, laying out the container.
	 * 
	 * @param keepFirstIndex
	 *            true to keep firstThumbnailIndex as is, as opposed to setting
	 *            it to 0.
	 */
	protected void initWidgets(boolean keepFirstIndex) {

		PGAssert.assertTrue("Existing widgets not disposed before creating new ones.", this.widgets == null || this.widgets.isEmpty());

		final AbstractVirtualCompositeState state = this.getState();

		// Grab layout data and store the values in the state.
		final RowLayout layout = this.getContentCompositeLayout();
		state.setThumbnailSpacing(layout.spacing);
		state.setThumbnailCompositeLayoutMarginLeft(layout.marginLeft);
		state.setThumbnailCompositeLayoutMarginTop(layout.marginTop);
		
		state.recalculateAfterResize();
		
		this.updateNumThumbnailsInContainerAndToggleSlider();

		// Create the widgets. They are reused if they get refreshed with a different image later.
		final int maxNumThumbnails = state.getNumThumbnailsInContainer();
		this.widgets = toolkit.getWidgetManager().createThumbnailWidgets(this.contentComposite, maxNumThumbnails);
		logger.trace("Created {} initial thumbnail widgets.", maxNumThumbnails);

		// Setup Layout Data on the widgets
		setThumbnailWidgetLayoutData(this.widgets, state.getThumbnailSize().y);

		int minDisplayPos = 0;
		if (keepFirstIndex) {
			minDisplayPos = state.getFirstThumbnailIndex();
		}
		state.setFirstThumbnailIndex(minDisplayPos);

		// This will prepare widget content with matching images
		final int maxDisplayPos = minDisplayPos + widgets.size();
		this.refresh(0, minDisplayPos, Math.min(maxDisplayPos, getTotalNumThumbnails()));
	}

	/**
	 * Uniformly apply layout data to the given widgets with set thumbnailHeight.
	 */
	protected void setThumbnailWidgetLayoutData(List widgetList, int thumbnailHeight) {
		if (widgetList == null || widgetList.size() == 0) {
			return;
		}

		logger.trace("setThumbnailWidgetLayoutData with height={}.", thumbnailHeight);

		for (final Iterator iterator = widgetList.iterator(); iterator.hasNext();) {
			final ThumbnailWidget widget = (ThumbnailWidget) iterator.next();
			PGAssert.assertNotNull("widget cannot be null in widget list", widget);
			widget.setLayoutData(new RowData(SWT.DEFAULT, thumbnailHeight));
		}
	}

	/**
	 * Updates the thumbnail size of all widgets showing an image.
	 */
	protected void refreshThumbnailsSizes() {
		logger.trace("refreshThumbnailsSizes");

		final PGSize pgSize = getThumbnailPgSize();

		final ThumbnailWidgetManager thumbnailWidgetManager = toolkit.getWidgetManager();
		for (Iterator iterator = this.widgets.iterator(); iterator.hasNext();) {
			final ThumbnailWidget thumbnailWidget = (ThumbnailWidget) iterator.next();

			if (thumbnailWidget.getImageHandle() != null && thumbnailWidget != null) {
				thumbnailWidgetManager.updateThumbnailSize(thumbnailWidget.getImageHandle(), thumbnailWidget, pgSize);
			}
		}
	}
	
	/**
	 * Refresh a number of Thumbnails.
	 * 
	 * @param startPosInContainer
	 *            position of the first widget to refresh in the widget list
	 * @param from index of the first image to show
	 * @param to index after the last image to show
	 */
	protected void refresh(final int startPosInContainer, final int from, final int to) {
		final PerformanceData performanceData = new PerformanceData(this);
		if (logger.isTraceEnabled()) {
			performanceData.begin("refresh() for " + (to - from + 1) + " thumbnails");
		}
		
		int count = to - from;
		int visibleStart = this.getVisibleFirstIndex();
		int visibleEnd = this.getVisibleLastIndex(visibleStart);
		
		if (from <= to && count <= widgets.size()) {
			if (startPosInContainer + count > widgets.size()) {
				logger.error("Refresh index out of bounds - indexToRefresh=" + (startPosInContainer + count) + ", numWidgets=" + widgets.size());	
			}
			
			if (startPosInContainer == 0 && visibleStart >= from && visibleEnd <= to && visibleStart <= visibleEnd) {
				// Refresh the parts before and after the visible range, then the visible range
				internalRefresh2(0 - startPosInContainer, from, visibleStart);
				internalRefresh2(visibleEnd - from - startPosInContainer + 1, visibleEnd + 1, to);
				internalRefresh2(visibleStart - from - startPosInContainer, visibleStart, visibleEnd + 1);
			} else {
				internalRefresh2(startPosInContainer, from, to);
			}
		}
		
		if (logger.isTraceEnabled()) {
			performanceData.end();
		}
	}

	
	private void internalRefresh2(final int startPosInContainer, final int from, final int to) {
		logger.trace("internalRefresh(): startPosInContainer={}, from={}, to={}.", startPosInContainer, from, to);

		final List imageHandles = getImageHandles(from, to);
		final PGSize pgSize = getThumbnailPgSize();
		
		// Widgets are filled from the last position backwards
		int posInContainer = startPosInContainer + (to - from - 1);

		for (int pos = to - 1; pos >= from; pos--, posInContainer--) {
			if (posInContainer < 0 || posInContainer >= widgets.size()) {
				logger.error("Error: startPosInContainer is out of bounds, value is: " + startPosInContainer + ". Aborting refresh.");
				return;
			}
			
			// Get the ThumbnailWidget item for the given "pos"
			final ThumbnailWidget widget = (ThumbnailWidget) widgets.get(posInContainer);

			IImageHandle imageHandle = (IImageHandle) imageHandles.get(pos - from);
			
			// Ensure widget is visible if a thumbnail exists, invisible if not
			if (imageHandle != null) { 
				if (!widget.isVisible()) {
					widget.setVisible(true);
				}
			} else { 
				widget.setVisible(false);
				continue;
			}
			
			if (widget != null) {
				ThumbnailWidgetAssigner assigner = toolkit.getWidgetManager().getThumbnailWidgetAssigner();
				assigner.assignAll(imageHandle, widget, pgSize);
			}
		}
	}
		
	/** @return Number of thumbnails eligible for display. */
	protected int getTotalNumThumbnails() {
		IGalleryContentProvider contentProvider = toolkit.getContentProvider();
		return contentProvider.getNumImages();
	}

	/**
	 * Get the list of ImageHandles for the given range. Indices not smaller
	 * than the total number of thumbnails get null entries.
	 */
	protected List getImageHandles(final int from, final int to) {
		final List imageHandles = new ArrayList();

		final IGalleryContentProvider contentProvider = toolkit.getContentProvider();
		final int maxThumbnails = getTotalNumThumbnails();

		final int fullIndexTo = Math.min(to, maxThumbnails);

		if (from <= fullIndexTo) {
			for (int i = from; i < fullIndexTo; ++i) {
				final IImageHandle imageHandle = contentProvider.getImageHandle(i);
				imageHandles.add(imageHandle);
			}
		}
		for (int i = maxThumbnails; i < to; ++i) {
			imageHandles.add(null);
		}
		return imageHandles;
	}

	/**
	 * @return index of the image handle in the current content provider.
	 */
	protected int getImageIndex(IImageHandle imageHandle) {
		return toolkit.getContentProvider().getImageIndex(imageHandle);
	}

	/**
	 * @return the thumbnail size from the state.
	 */
	private PGSize getThumbnailPgSize() {
		final 	PGSize pgSize = getState().getThumbnailSize2();
		if (pgSize == null) {
			PGAssert.assertNotNull("Thumbnail size cannot be null on: " + this + "   State: " + getState(), pgSize);
		}
		return pgSize;
	}
	
	public void resetAll() {
		clearWidgets();
		handleStationaryCompositeResize(true);
	}

	private void clearWidgets() {
		for (Iterator iterator = this.widgets.iterator(); iterator.hasNext();) {
			ThumbnailWidget currentWidget = (ThumbnailWidget) iterator.next();
			currentWidget.dispose();
		}
		this.widgets.clear();
		
		logger.trace("Removed and disposed all thumbnail widgets. 0 resulting total number of widgets.");
	}

	
	static class StationaryCompositeResizeHandler extends ControlAdapter {
		private AbstractVirtualThumbnailComposite composite;
		
		StationaryCompositeResizeHandler(AbstractVirtualThumbnailComposite composite) {
			this.composite = composite;
		}
		
		public void controlResized(ControlEvent event) {
			composite.stationaryComposite.setRedraw(false);
			try {
				composite.handleStationaryCompositeResize(false);
			} finally {
				composite.stationaryComposite.setRedraw(true);
			}
		}
	};

	public abstract void scrollToImageHandle(final IImageHandle selectedImageHandle, final boolean select);

	public abstract int getNumColumns();

	
	protected abstract void updateThumbnailsContent();

	protected abstract void updateSlider();

	protected abstract int getVisibleFirstIndex();
	
	public List getVisibleImageHandles() {
		int startIndex = getVisibleFirstIndex();
		int endIndex = getVisibleLastIndex(startIndex);
		return getImageHandles(startIndex, endIndex);
	}

	protected abstract int getVisibleLastIndex(int startIndex);
	
	protected abstract AbstractVirtualCompositeState getState();

	@Override
	public void dispose() {
		super.dispose();
		backgroundColor3.dispose();
	}
}

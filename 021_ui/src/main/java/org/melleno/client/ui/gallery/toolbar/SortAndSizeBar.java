/*
 * The bottom bar, in four columns: the sort order control, an invisible spacer that takes the
 * spare width, the image count, and the thumbnail size slider. Sort changes go to a
 * SortOrderListener and slider selections go to a SizeSelectionListener.
 * scheduleThumbnailSizeUpdate debounces size changes, so only the last of a quick series is
 * applied. The bar owns a light gray background color, shared with the sort control and released
 * in dispose.
 */
package org.melleno.client.ui.gallery.toolbar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.melleno.client.ui.infrastructure.widgets.BorderedComposite;
import org.melleno.client.ui.infrastructure.widgets.ThumbnailSizeWidget;
import org.melleno.client.ui.library.LibrarySortOrderComposite;
import org.melleno.client.ui.library.navspec.SortDirection;
import org.melleno.client.ui.library.navspec.SortType;

/**
 * UI component containing image count, sorting, and size slider.
 * 
 * 
 */
public final class SortAndSizeBar extends BorderedComposite {

	private LibrarySortOrderComposite sortOrderComposite;
	
	private ThumbnailSizeWidget thumbnailSizeWidget;

	private ImageCountLabel imageCountLabel;

	/**
	 * The debounce delay in milliseconds.
	 */
	private static final int UPDATE_DELAY_MS = 50;

	/**
	 * The most recently scheduled size updater; null until the first schedule. It is kept so a
	 * newer change can cancel it.
	 */
	Runnable pendingUpdate;

	private Color backgroundColor;

	public SortAndSizeBar(final Composite parent) {
		super(parent, SWT.NONE, 1,	null);
		
		GridLayout gridLayout;
		// Four columns, one for each child created below, in the same order.
		gridLayout = new GridLayout(4, false);
		gridLayout.horizontalSpacing = 20;
		gridLayout.marginHeight = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginTop = 2;
		gridLayout.marginBottom = 1;
		setLayout(gridLayout);
		
		backgroundColor = new Color(getDisplay(), new RGB(235, 235, 235));
		setBackground(backgroundColor);
		
		sortOrderComposite = createSortOrderComposite();
		sortOrderComposite.setBackground(backgroundColor);
		
		//
		// Spacer label
		//
		createSpacer();
		
		imageCountLabel = new ImageCountLabel(this);
		imageCountLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		
		thumbnailSizeWidget = new ThumbnailSizeWidget(this);
		thumbnailSizeWidget.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

		thumbnailSizeWidget.addSelectionListener(createSelectionListener());
		
		// An empty tab list keeps the bar's controls out of keyboard tab traversal.
		setTabList(new Control[0]);
	}
	

	/**
	 * Releases the bar's own color, then disposes the widget and its children.
	 */
	public final void dispose() {
		backgroundColor.dispose();
		
		super.dispose();
	}

	private LibrarySortOrderComposite createSortOrderComposite() {
		final LibrarySortOrderComposite comp = new LibrarySortOrderComposite(this);
		comp.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		comp.addChangeListener(new SortOrderListener(this));
		
		return comp;
	}

	/**
	 * The invisible label grabs all excess width, which pushes the image count and slider to the
	 * right edge.
	 */
	private void createSpacer() {
		Label label = new Label(this, SWT.NONE);
		label.setVisible(false);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		label.setLayoutData(data);
	}

	public final double getSizeTick() {
		return thumbnailSizeWidget.getSizeTick();
	}

	public final void setSizeTick(double tick) {
		thumbnailSizeWidget.setSizeTick(tick);
	}

	private SelectionListener createSelectionListener() {
		return new SizeSelectionListener(this);
	}

	/**
	 * timerExec with -1 cancels the previous updater if it has not run yet; if it has already run,
	 * the cancel has no effect. Example: three slider changes 10 ms apart cancel the first two
	 * updaters, and only the last runs, 50 ms after the third change.
	 */
	void scheduleThumbnailSizeUpdate() {
		Display display = PlatformUI.getWorkbench().getDisplay();
		
		if (pendingUpdate != null) {
			display.timerExec(-1, pendingUpdate);
		}
		
		//
		// Replace any pending update so the thumbnail size is
		// applied shortly after the last change.
		//
		pendingUpdate = new ThumbnailSizeUpdater(this);
		
		display.timerExec(UPDATE_DELAY_MS, pendingUpdate);
	}
	
	public final SortDirection getSortDirection() {
		return sortOrderComposite.getSortDirection();
	}

	public final SortType getSortType() {
		return sortOrderComposite.getSortType();
	}


	public final void setSortType(SortType sortType) {
		sortOrderComposite.setSortType(sortType);
		
	}

	public final void setSortDirection(SortDirection sortDirection) {
		sortOrderComposite.setSortDirection(sortDirection);
	}


	/**
	 * The label checks that the count is not negative and re-lays out this bar to fit the new
	 * text.
	 */
	public final void setNumImages(int numImages) {
		imageCountLabel.setImageCount(numImages);
		
	}

}

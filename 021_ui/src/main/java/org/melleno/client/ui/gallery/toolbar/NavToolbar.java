/*
 * A header row with the source title on the left and the rating filter on the right. The public
 * methods route text to one of the title widget's modes (collection, import or entire library) and
 * route rating values to the filter. Rating filter changes are reported to the library's nav
 * toolbar controller. That controller is fetched from the PGUI singleton during construction, so
 * it must exist before this toolbar is built.
 */
package org.melleno.client.ui.gallery.toolbar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.model.content.ImageRatingFilterType;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.infrastructure.widgets.BorderedComposite;

/**
 * Header showing the current source title and the rating filter.
 * 
 */
public final class NavToolbar extends BorderedComposite {
	private static final int COLUMN_COUNT = 2;

	private SourceHeader titleWidget;
	
	private RatingFilterBar ratingFilter;

	public NavToolbar(final Composite parent) {
		super(parent, SWT.NONE, 4, null);
		
		GridLayout gridLayout;
		// Two columns of unequal width. The title grabs the spare horizontal space, which pushes
		// the rating filter to the right edge.
		gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginTop = 3;
		gridLayout.marginBottom = 3;
		setLayout(gridLayout);
		
		titleWidget = new SourceHeader(this);
		titleWidget.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		
		ratingFilter = new RatingFilterBar(this);
		ratingFilter.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		ratingFilter.addFilterListener(getNavController());
		
	}

	private static NavToolbarController getNavController() {		
		return PGUI.getInstance().getLibraryController().getNavToolbarController();
	}

	public final void setTitle(String label) {
		titleWidget.showCollection(label);
		
	}

	/**
	 * Used when a nav spec covers more than one import, so no single import name is shown.
	 */
	public final void showMultipleImports() {
		titleWidget.showImport("Multiple imports");
	}

	public final void setSubtitle(String subtitle) {
		titleWidget.showImport(subtitle);
	}

	public final void clearTitle() {
		titleWidget.showEntireLibrary();
	}

	/**
	 * Sets only the displayed rating; the library is told of changes through the filter listener
	 * registered in the constructor.
	 */
	public final void setRating(int rating) {
		ratingFilter.setStarRating(rating);
	}
	
	public final void setRatingType(ImageRatingFilterType type) {
		ratingFilter.setFilterType(type);
	}

}

/*
 * Builds a gallery view in three rows: the navigation toolbar on top, a gray content area that
 * takes all remaining space, and the sort and size bar at the bottom. The gallery content is
 * created on the first switchContentProvider call. That call also links the content's selection
 * handler with the library controller's selection sync and binds the global select-all action;
 * later calls only swap the provider. Sort settings flow both ways between a nav spec and the sort
 * bar. Accessors return null until content exists, and dispose releases the content part and the
 * view's own color.
 */
package org.melleno.client.ui.gallery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;
import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.gallery.thumbnail.LibraryGalleryToolkit;
import org.melleno.client.ui.gallery.toolbar.NavToolbar;
import org.melleno.client.ui.gallery.toolbar.SortAndSizeBar;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailPartSelectionHandler;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailWidgetManager;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.ThumbnailPartSelectionSync;
import org.melleno.client.ui.infrastructure.util.FocusLoggerSWT;
import org.melleno.client.ui.library.navspec.LibraryNavSpec;
import org.melleno.client.ui.library.navspec.SortDirection;
import org.melleno.client.ui.library.navspec.SortType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A thumbnail gallery.
 * 
 */
public class GalleryView extends ViewPart {
	/**
	 * Used only to log focus changes on the view's widgets.
	 */
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	public static final String ID = "org.melleno.client.ui.gallery.GalleryView";
	
	private LibraryGalleryToolkit contentPart;
	
	private Composite contentComposite;
	
	private NavToolbar navToolbar;
	
	private SortAndSizeBar sortBar;

	private Color backgroundColor;

	public GalleryView() {
		super();
		
		// The view owns this color, which createPartControl uses, and releases it in dispose.
		backgroundColor = new Color(Display.getCurrent(), new RGB(103, 103, 103));
		
	}
	
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	public void createPartControl(Composite parent) {
		GridLayout gridLayout;
		// A single column with zero margins and spacing, so the three rows are stacked edge to
		// edge.
		gridLayout = new GridLayout(1, true);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		parent.setLayout(gridLayout);
		
		navToolbar = new NavToolbar(parent);
		navToolbar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		// Grabs space in both directions so it fills everything between the two bars, and
		// FillLayout makes the gallery child fill it.
		contentComposite = new Composite(parent, SWT.NONE);
		contentComposite.setBackground(backgroundColor);
		contentComposite.setLayout(new FillLayout());
		contentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		sortBar = new SortAndSizeBar(parent);
		sortBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		// An empty tab list keeps keyboard tab traversal out of the gallery's children.
		contentComposite.setTabList(new Control[0]);
		
		// Focus listeners only log focus gains and losses, for tracing where keyboard focus goes.
		parent.getParent().addFocusListener(new FocusLoggerSWT(logger, "partParent parent"));
		parent.addFocusListener(new FocusLoggerSWT(logger, "partParent"));
		navToolbar.addFocusListener(new FocusLoggerSWT(logger, "navToolbar"));
		contentComposite.addFocusListener(new FocusLoggerSWT(logger, "galleryComposite"));
		sortBar.addFocusListener(new FocusLoggerSWT(logger, "toolbar"));
	}

	/**
	 * For sort type and sort direction, a value set in the spec is pushed into the sort bar, and a
	 * null is filled in from the bar's current value. After the call the spec therefore holds
	 * both. It returns true only if the spec carried at least one of them. Example: a spec with a
	 * sort type and no direction sets the bar's type, copies the bar's direction into the spec,
	 * and returns true. A null spec returns false and changes nothing.
	 */
	public boolean applyNavSpec(LibraryNavSpec navSpec) {
		if (navSpec == null) {
			return false;
		}
		
		boolean found = false;
		
		SortType sortType = navSpec.getSortType();
		if (sortType != null) {
			sortBar.setSortType(sortType);
			found = true;
		} else {
			navSpec.setSortType(sortBar.getSortType());
		}
		
		SortDirection sortDirection = navSpec.getSortDirection();
		if (sortDirection != null) {
			sortBar.setSortDirection(sortDirection);
			found = true;
		} else {
			navSpec.setSortDirection(sortBar.getSortDirection());
		}
		
		return found;
		
	}
	
	/**
	 * Delegates to the sort bar, so createPartControl must have run first.
	 */
	public double getThumbnailSizeTick() {
		return sortBar.getSizeTick();
	}

	public void setThumbnailSizeTick(double tick) {
		sortBar.setSizeTick(tick);
	}
	
	public void setNumImages(int numImages) {
		sortBar.setNumImages(numImages);
	}

	/**
	 * Needs createPartControl to have run, because the content is built inside contentComposite.
	 * Registration goes both ways: the handler knows the sync hub and the hub knows the handler.
	 * Select-all is bound only once, on this first creation.
	 */
	public void switchContentProvider(IGalleryContentProvider contentProvider) {
		if (contentPart == null) {
			contentPart = new LibraryGalleryToolkit(contentComposite, this, contentProvider);
			contentPart.init();
			
			ThumbnailPartSelectionSync selectionSyncHub = PGUI.getInstance().getLibraryController().getSelectionSync();
			ThumbnailPartSelectionHandler selectionHandler = contentPart.getSelectionHandler();
			
			selectionHandler.registerSelectionSync(selectionSyncHub);
			selectionSyncHub.registerParticipant(selectionHandler);
			
			getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), contentPart.getSelectionHandler().getSelectAllAction());
			getViewSite().getActionBars().updateActionBars();
		} else {
			contentPart.switchContentProvider(contentProvider);
		}
		
		// Re-lays out the content area so new or changed content is sized to fill it.
		contentComposite.layout(true);
		
	}
	
	/**
	 * The content part exists only if a content provider was ever switched in, hence the null
	 * check.
	 */
	public void dispose() {
		super.dispose();
		
		if (contentPart != null) {
			contentPart.dispose();
		}
		
		backgroundColor.dispose();
		
	}

	/**
	 * Returns null until switchContentProvider has created the content part.
	 */
	public IGalleryContentProvider getGalleryContentProvider() {
		if (contentPart == null) {
			return null;
		}
		
		return contentPart.getContentProvider();
	}

	/**
	 * Returns null until switchContentProvider has created the content part.
	 */
	public ThumbnailWidgetManager getThumbnailWidgetManager() {
		if (contentPart == null) {
			return null;
		}
		
		return contentPart.getWidgetManager();
	}

	public NavToolbar getNavToolbar() {
		return navToolbar;
	}

	/**
	 * Does nothing until the content part and its composite manager exist; focus then goes to the
	 * gallery itself.
	 */
	public void setFocus() {
		if (contentPart != null && contentPart.getCompositeManager() != null) {
			contentPart.getCompositeManager().setFocus();
		}
		
	}

}

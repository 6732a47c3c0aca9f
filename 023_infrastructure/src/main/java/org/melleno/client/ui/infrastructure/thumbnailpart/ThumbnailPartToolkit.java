package org.melleno.client.ui.infrastructure.thumbnailpart;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.melleno.client.common.PGAssert;
import org.melleno.client.model.content.IGalleryContentProvider;

/**
 * Toolkit for thumbnail parts. Creates and holds the composite manager, widget
 * manager and selection handler for a content provider.
 * 
 */
public abstract class ThumbnailPartToolkit {

	private Composite parent;
	private IWorkbenchPart workbenchPart;

	private IGalleryContentProvider contentProvider;
	private ThumbnailCompositeManager compositeManager;
	private ThumbnailWidgetManager widgetManager;
	private ThumbnailPartSelectionHandler selectionHandler;

	private boolean disposed;

	public ThumbnailPartToolkit(Composite parent, IWorkbenchPart workbenchPart,
			IGalleryContentProvider contentProvider) {

		PGAssert.assertNotNull("thumbnailPartParent", parent);
		PGAssert.assertNotNull("contentProvider", contentProvider);
		this.contentProvider = contentProvider;
		this.parent = parent;
		this.workbenchPart = workbenchPart;
	}

	// ================================================================================
	//
	// Interface methods.
	//
	// ================================================================================

	/**
	 * Creates the managers and the selection handler and initializes the
	 * selection to its default.
	 */
	public void init() {
		this.widgetManager = createWidgetManager();
		this.selectionHandler = createSelectionHandler(workbenchPart);
		this.compositeManager = createCompositeManager(parent);
		this.selectionHandler.resetSelection();
	}

	/**
	 * Switches the thumbnail part to a new content provider: (1) disposes the
	 * current widget manager, (2) sets the new content provider, (3) creates a
	 * new widget manager, (4) notifies the virtual composite of the switch, and
	 * (5) lets the selection handler recreate its selection processor for the
	 * new content and reset the selection.
	 * 
	 * @param newContentProvider
	 */
	public void switchContentProvider(IGalleryContentProvider newContentProvider) {
		PGAssert.assertNotNull("newContentProvider", newContentProvider);
		this.widgetManager.dispose();
		this.contentProvider = newContentProvider;
		this.widgetManager = this.createWidgetManager();
		this.compositeManager.getVirtualComposite().contentProviderSwitched();
		this.selectionHandler.recreateSelectionProcessor();
	}

	// ================================================================================
	//
	// Implementation methods.
	//
	// ================================================================================

	/**
	 * Creates the composite manager for the given parent.
	 */
	protected abstract ThumbnailCompositeManager createCompositeManager(Composite thumbnailPartParent);

	/**
	 * Creates the widget manager.
	 */
	protected abstract ThumbnailWidgetManager createWidgetManager();

	/**
	 * Creates the selection handler for the given workbench part.
	 */
	protected abstract ThumbnailPartSelectionHandler createSelectionHandler(IWorkbenchPart workbenchPart);

	public IGalleryContentProvider getContentProvider() {
		return this.contentProvider;
	}

	public ThumbnailCompositeManager getCompositeManager() {
		return this.compositeManager;
	}

	public ThumbnailWidgetManager getWidgetManager() {
		return this.widgetManager;
	}

	public ThumbnailPartSelectionHandler getSelectionHandler() {
		return this.selectionHandler;
	}

	public IWorkbenchPart getWorkbenchPart() {
		return this.workbenchPart;
	}

	/**
	 * Disposes managers and selection handler and marks the toolkit as
	 * disposed.
	 */
	public void dispose() {
		disposed = true;
		if (compositeManager != null) {
			compositeManager.dispose();
		}
		if (widgetManager != null) {
			widgetManager.dispose();
		}
		if (selectionHandler != null) {
			selectionHandler.dispose();
		}
	}

	public boolean isDisposed() {
		return this.disposed;
	}
}

/*
 * Manages thumbnail widgets for the import gallery. It registers the ImportGallery load scenario
 * and supplies the import widget factory and assigner. When an image's state changes, it refreshes
 * only that widget's selection, queued through PGUI's asyncExec.
 */
package org.melleno.client.ui.importthumbnail;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.thumbnail.ThumbnailLoadScenarioType;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailPartToolkit;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailWidgetAssigner;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailWidgetFactory;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailWidgetManager;
import org.melleno.client.ui.infrastructure.widgets.thumbnail.ThumbnailWidget;

public final class ImportThumbnailWidgetManager extends ThumbnailWidgetManager {
	public ImportThumbnailWidgetManager(ThumbnailPartToolkit toolkit) {
		super(toolkit, ThumbnailLoadScenarioType.ImportGallery);
	}

	//
	// Factory methods
	//
	@Override
	protected final ThumbnailWidgetFactory createThumbnailWidgetFactory() {
		return new ImportThumbnailWidgetFactory(toolkit);
	}

	@Override
	protected final ThumbnailWidgetAssigner createThumbnailWidgetAssigner() {
		return new ImportThumbnailWidgetAssigner(toolkit);
	}

	//
	// Re-use logic
	//
	@Override
	protected final void updateWidgetState(IImageHandle handle) {
		// Handles without a widget are skipped. For a live widget only the selection is
		// reassigned, in a task that is queued rather than run here; the task checks disposal
		// again when it runs.
		ThumbnailWidget widget = getThumbnailWidget(handle);
		if (null == widget)
			return;
		if (widget != null && !widget.isDisposed())
			PGUI.getInstance().asyncExec(new SelectionAssignTask(this, widget, handle));
	}
}

/*
 * Supplies the import-specific composite manager, selection handler and widget manager through the
 * factory methods that the base toolkit declares.
 */
package org.melleno.client.ui.importthumbnail;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailCompositeManager;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailPartSelectionHandler;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailPartToolkit;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailWidgetManager;

public final class ImportThumbnailToolkit extends ThumbnailPartToolkit {
	public ImportThumbnailToolkit(Composite parent, IWorkbenchPart part, IGalleryContentProvider contentProvider) {
		// The base class receives null for the workbench part; the part parameter itself is not
		// used in this constructor.
		super(parent, null, contentProvider);
	}
	
	//
	// Factory methods
	//
	@Override
	protected final ThumbnailCompositeManager createCompositeManager(Composite container) {
		// Passes this toolkit so that the manager, and the virtual composite it builds, can reach
		// the shared toolkit.
		return new ImportThumbnailCompositeManager(this, container);
	}

	@Override
	protected final ThumbnailPartSelectionHandler createSelectionHandler(IWorkbenchPart part) {
		return new ImportSelectionHandler(this, part);
	}

	@Override
	protected final ThumbnailWidgetManager createWidgetManager() {
		// Returns a widget manager for the import gallery load scenario, which creates its own
		// widget factory and assigner.
		return new ImportThumbnailWidgetManager(this);
	}
}

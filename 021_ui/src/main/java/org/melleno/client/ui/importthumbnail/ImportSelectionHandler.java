/*
 * Adapts the shared thumbnail-part selection handling for the import gallery by supplying the base
 * selection processor over the gallery content provider.
 */
package org.melleno.client.ui.importthumbnail;

import org.eclipse.ui.IWorkbenchPart;
import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailPartSelectionHandler;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailPartToolkit;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.ThumbnailPartSelectionProcessor;

public final class ImportSelectionHandler extends ThumbnailPartSelectionHandler {
	public ImportSelectionHandler(ThumbnailPartToolkit toolkit,
			IWorkbenchPart part) {
		super(toolkit, part);
	}
	
	//
	// Factory methods
	//
	@Override
	protected final ThumbnailPartSelectionProcessor createSelectionProcessor(
			IGalleryContentProvider contentProvider) {
		// Uses the generic processor unchanged, so selection in the import view behaves as it does
		// in the shared thumbnail part. It is built over the content provider passed in from the
		// base class.
		return new ThumbnailPartSelectionProcessor(contentProvider);
	}

	//
	// Functional methods
	//
	@Override
	protected final void openImage(IImageHandle handle) {
	}
}

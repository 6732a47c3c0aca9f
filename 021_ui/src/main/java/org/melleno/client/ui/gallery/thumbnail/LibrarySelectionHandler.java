/*
 * Handles thumbnail selection for the library gallery. Selection tracking uses the stock
 * ThumbnailPartSelectionProcessor over the gallery's content provider. Opening a thumbnail hands
 * its image handle to the master controller's image viewer.
 */
package org.melleno.client.ui.gallery.thumbnail;

import org.eclipse.ui.IWorkbenchPart;
import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailPartSelectionHandler;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailPartToolkit;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.ThumbnailPartSelectionProcessor;

/**
 * Implements thumbnail selection
 */
public final class LibrarySelectionHandler extends ThumbnailPartSelectionHandler
{
    public LibrarySelectionHandler(ThumbnailPartToolkit toolkit, IWorkbenchPart parentWorkbenchPart)
    {
        super(toolkit, parentWorkbenchPart);
    }

    @Override
    protected ThumbnailPartSelectionProcessor createSelectionProcessor(IGalleryContentProvider contentProvider)
    {
        // Each call returns a new processor bound to the given provider, with no library-specific
        // selection rules.
        return new ThumbnailPartSelectionProcessor(contentProvider);
    }

    @Override
    protected void openImage(IImageHandle image)
    {
        // The image opens through the PGUI singleton, not through the workbench part given to the
        // constructor.
        PGUI.getInstance().getMasterController().openImageViewer(image);
    }
}

package org.melleno.client.ui.strip;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.ui.gallery.thumbnail.LibrarySelectionHandler;
import org.melleno.client.ui.gallery.thumbnail.LibraryWidgetManager;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailCompositeManager;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailPartSelectionHandler;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailPartToolkit;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailWidgetManager;

/**
 * The components of the film strip: library thumbnails and selection, laid out in one row.
 */
final class StripGalleryToolkit extends ThumbnailPartToolkit
{
    StripGalleryToolkit(Composite stripParent, IWorkbenchPart parentWorkbenchPart, IGalleryContentProvider contentProvider)
    {
        super(stripParent, parentWorkbenchPart, contentProvider);
    }

    @Override
    protected ThumbnailCompositeManager createCompositeManager(Composite parentComposite)
    {
        return new StripCompositeManager(this, parentComposite);
    }

    @Override
    protected ThumbnailWidgetManager createWidgetManager()
    {
        return new LibraryWidgetManager(this);
    }

    @Override
    protected ThumbnailPartSelectionHandler createSelectionHandler(IWorkbenchPart parentWorkbenchPart)
    {
        return new LibrarySelectionHandler(this, parentWorkbenchPart);
    }
}

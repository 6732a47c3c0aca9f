/*
 * Supplies the library versions of the thumbnail gallery parts. The base ThumbnailPartToolkit
 * receives the parent, workbench part and content provider. The three overrides return a
 * LibraryCompositeManager, a LibraryWidgetManager and a LibrarySelectionHandler, each built with
 * this toolkit so it can reach the other parts through it.
 */
package org.melleno.client.ui.gallery.thumbnail;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.melleno.client.common.PGAssert;
import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailCompositeManager;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailPartSelectionHandler;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailPartToolkit;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailWidgetManager;

/**
 * A container for all the components necessary to produce a thumbnail gallery view.
 */
public class LibraryGalleryToolkit extends ThumbnailPartToolkit
{
    public LibraryGalleryToolkit(Composite galleryParent, IWorkbenchPart parentWorkbenchPart, IGalleryContentProvider contentProvider)
    {
        super(galleryParent, parentWorkbenchPart, contentProvider);
        // The null check on contentProvider runs only after the base constructor has already been
        // given it.
        PGAssert.assertNotNullParameter("contentProvider", contentProvider);
    }

    @Override
    protected ThumbnailCompositeManager createCompositeManager(Composite parentComposite)
    {
        // The manager keeps this toolkit and passes it on when it builds the
        // VirtualCompositeVertical.
        return new LibraryCompositeManager(this, parentComposite);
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

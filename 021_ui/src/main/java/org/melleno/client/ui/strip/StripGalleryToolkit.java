package org.melleno.client.ui.strip;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.ui.gallery.thumbnail.LibraryGalleryToolkit;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailCompositeManager;

/**
 * The components of the film strip: the gallery's library thumbnails and selection, laid out in one row.
 */
final class StripGalleryToolkit extends LibraryGalleryToolkit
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
}

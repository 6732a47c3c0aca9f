/*
 * Adds no members of its own, so all behaviour comes from the context-menu factory it extends.
 */
package org.melleno.client.ui.gallery.thumbnail;

import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailPartToolkit;
import org.melleno.client.ui.thumbnailmenu.ThumbnailContextMenuFactory;

/**
 * Creates the thumbnail widgets for the library gallery.
 */
public final class LibraryWidgetFactory extends ThumbnailContextMenuFactory
{
    public LibraryWidgetFactory(ThumbnailPartToolkit toolkit)
    {
        // The toolkit passes straight to the superclass, since this class keeps no state of its
        // own.
        super(toolkit);
    }
}
